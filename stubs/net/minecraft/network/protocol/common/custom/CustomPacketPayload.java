/* Stand-in for Minecraft's CustomPacketPayload. */
package net.minecraft.network.protocol.common.custom;

public class CustomPacketPayload {
}
