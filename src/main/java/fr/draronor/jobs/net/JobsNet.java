/*
 * Receives the server jobs plugin's messages on the draronor:jobs channel. The payload's whole
 * body is one UTF string holding a JSON object; the receiver moves each message onto the client
 * thread, where accept reads its "type" and hands the object to the store or HUD that owns that
 * kind of data. A message that is not JSON, or that its handler cannot read, is logged and dropped.
 */
package fr.draronor.jobs.net;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.draronor.jobs.DraronorJobsClient;
import fr.draronor.jobs.gain.ProfileStore;
import fr.draronor.jobs.gain.RewardsStore;
import fr.draronor.jobs.hud.ClearLagHud;
import fr.draronor.jobs.hud.GainHud;
import fr.draronor.jobs.hud.LevelUpHud;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Canal serveur→client du plugin « Draronor Jobs Bridge » : profil, récompenses, gains,
 * montées de niveau et compte à rebours ClearLag.
 */
public final class JobsNet {

    /** Paquet draronor:jobs : un seul texte JSON. */
    public record Payload(String json) implements CustomPacketPayload {
        public static final Identifier ID = Identifier.fromNamespaceAndPath("draronor", "jobs");
        public static final CustomPacketPayload.Type<Payload> TYPE = new CustomPacketPayload.Type<>(ID);
        public static final StreamCodec<RegistryFriendlyByteBuf, Payload> CODEC = StreamCodec.of(
                (buf, p) -> buf.writeUtf(p.json()),
                buf -> new Payload(buf.readUtf()));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    private JobsNet() {
    }

    public static void register() {
        PayloadTypeRegistry.clientboundPlay().register(Payload.TYPE, Payload.CODEC);
        // The stores and HUDs are read while drawing, so they are only written on the client
        // thread.
        ClientPlayNetworking.registerGlobalReceiver(Payload.TYPE,
                (payload, context) -> context.client().execute(() -> accept(payload.json())));
    }

    /** Aiguille un message selon son « type » ; un type inconnu est ignoré. */
    static void accept(String json) {
        try {
            JsonObject msg = JsonParser.parseString(json).getAsJsonObject();
            String type = msg.has("type") ? msg.get("type").getAsString() : "";
            switch (type) {
                case "profile" -> ProfileStore.onMessage(msg);
                case "rewards" -> RewardsStore.onMessage(msg);
                case "gain" -> GainHud.onGain(msg);
                case "levelup" -> LevelUpHud.onLevelUp(msg);
                case "clearlag" -> ClearLagHud.onMessage(msg);
                default -> {
                }
            }
        } catch (RuntimeException e) {
            // Message illisible : ignoré, sans planter le client.
            DraronorJobsClient.LOGGER.warn("Message Métiers illisible : {}", json, e);
        }
    }
}
