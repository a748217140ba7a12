/* Stand-in for Minecraft's ClientLevel: an overworld with no blocks; a particle made is printed. */
package net.minecraft.client.multiplayer;

import java.util.Locale;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.dimension.DimensionType;

public class ClientLevel implements BlockGetter {
    private final DimensionType dimensionType = new DimensionType(false);
    private final ClientChunkCache chunkSource = new ClientChunkCache();

    public DimensionType dimensionType() { return dimensionType; }

    public ClientChunkCache getChunkSource() { return chunkSource; }

    public int getMinY() { return -64; }

    /**
     * Prints the particle instead of spawning it, unlike Minecraft's ClientLevel.
     */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xd, double yd, double zd) {
        System.out.println(String.format(Locale.ROOT, "[particle] %s %.1f %.1f %.1f", particle, x, y, z));
    }
}
