/* Stand-in for Minecraft's PlayerSkin. */
package net.minecraft.world.entity.player;

public class PlayerSkin {
}
