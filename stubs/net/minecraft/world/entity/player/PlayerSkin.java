/* Stand-in for Minecraft's PlayerSkin: here it only names whose skin it is. */
package net.minecraft.world.entity.player;

public record PlayerSkin(String name) {
}
