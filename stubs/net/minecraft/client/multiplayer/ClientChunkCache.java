/* Stand-in for Minecraft's ClientChunkCache: the world holds no blocks, no chunk is loaded. */
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.chunk.LevelChunk;

public class ClientChunkCache {
    public LevelChunk getChunkNow(int x, int z) {
        return null;
    }
}
