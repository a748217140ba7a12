/*
 * Defines the draronor:menus custom payload, whose whole body is one UTF string holding JSON. The
 * codec writes that string and reads it back into a new record, and type() returns the shared TYPE
 * built from the same identifier.
 */
package fr.draronor.menus.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Custom payload carrying a JSON menu hint as a single string.
 */
public record MenuHintPayload(String json) implements CustomPacketPayload {

    public static final Identifier ID = Identifier.fromNamespaceAndPath("draronor", "menus");
    public static final CustomPacketPayload.Type<MenuHintPayload> TYPE = new CustomPacketPayload.Type<>(ID);

    public static final StreamCodec<RegistryFriendlyByteBuf, MenuHintPayload> CODEC = StreamCodec.of(
            (buf, p) -> buf.writeUtf(p.json()),
            buf -> new MenuHintPayload(buf.readUtf()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
