/* Stand-in for Minecraft's ByteBufCodecs. */
package net.minecraft.network.codec;

public class ByteBufCodecs {
}
