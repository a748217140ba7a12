/* Stand-in for Minecraft's LevelChunk. */
package net.minecraft.world.level.chunk;

public class LevelChunk {
}
