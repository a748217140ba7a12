/* Stand-in for Minecraft's MultiPlayerGameMode. */
package net.minecraft.client.multiplayer;

public class MultiPlayerGameMode {
}
