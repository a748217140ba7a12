/* Stand-in for Minecraft's LevelChunk (the world holds none: no chunk is ever loaded). */
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public abstract class LevelChunk {
    public abstract int getHeight(Heightmap.Types type, int x, int z);

    public abstract BlockState getBlockState(BlockPos pos);
}
