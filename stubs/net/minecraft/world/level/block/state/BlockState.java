/* Stand-in for Minecraft's BlockState; no blocks exist here, so none has a map colour. */
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.material.MapColor;

public class BlockState {
    public MapColor getMapColor(BlockGetter level, BlockPos pos) {
        return MapColor.NONE;
    }
}
