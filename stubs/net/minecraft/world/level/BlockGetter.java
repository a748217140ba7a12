/* Stand-in for Minecraft's BlockGetter (a world blocks can be read from). */
package net.minecraft.world.level;

public interface BlockGetter {
}
