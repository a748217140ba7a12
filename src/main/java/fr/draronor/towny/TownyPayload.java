/*
 * Defines the single packet type, draronor:towny, used in both directions; its codec writes and
 * reads only one UTF-8 JSON string, so every message shape lives in that text.
 */
package fr.draronor.towny;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record TownyPayload(String json) implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("draronor", "towny");
    public static final CustomPacketPayload.Type<TownyPayload> TYPE = new CustomPacketPayload.Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, TownyPayload> CODEC =
            StreamCodec.composite(ByteBufCodecs.STRING_UTF8, TownyPayload::json, TownyPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
