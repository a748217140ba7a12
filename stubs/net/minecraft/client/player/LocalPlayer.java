/* Stand-in for Minecraft's LocalPlayer. */
package net.minecraft.client.player;

public class LocalPlayer {
}
