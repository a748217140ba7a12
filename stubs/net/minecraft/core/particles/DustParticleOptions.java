/* Stand-in for Minecraft's DustParticleOptions (a coloured dust particle). */
package net.minecraft.core.particles;

public record DustParticleOptions(int color, float scale) implements ParticleOptions {
    @Override public String toString() { return "dust"; }
}
