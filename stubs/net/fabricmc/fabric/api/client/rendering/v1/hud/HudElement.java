/* Stand-in for Minecraft's HudElement. */
package net.fabricmc.fabric.api.client.rendering.v1.hud;

public class HudElement {
}
