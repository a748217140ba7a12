/*
 * Receives the server's quest events on the draronor:quests channel. The payload's whole body is
 * one UTF string holding a JSON object; the receiver moves each message onto the client thread,
 * where it goes to ActiveQuests (the list of quests in progress) and then to QuestHud (the
 * notifications and the tracker). Both dispatch on "type" themselves. A message that is not JSON,
 * or that either reader cannot read, is logged and dropped.
 */
package fr.draronor.quests.net;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.draronor.quests.DraronorQuestsClient;
import fr.draronor.quests.hud.ActiveQuests;
import fr.draronor.quests.hud.QuestHud;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Canal serveur→client des quêtes : vue des quêtes en cours et événements de quête. */
public final class QuestsNet {

    /** Paquet draronor:quests : un seul texte JSON. */
    public record Payload(String json) implements CustomPacketPayload {
        public static final Identifier ID = Identifier.fromNamespaceAndPath("draronor", "quests");
        public static final CustomPacketPayload.Type<Payload> TYPE = new CustomPacketPayload.Type<>(ID);
        public static final StreamCodec<RegistryFriendlyByteBuf, Payload> CODEC = StreamCodec.of(
                (buf, p) -> buf.writeUtf(p.json()),
                buf -> new Payload(buf.readUtf()));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    private QuestsNet() {}

    public static void register() {
        PayloadTypeRegistry.clientboundPlay().register(Payload.TYPE, Payload.CODEC);
        // Screens and the HUD read ActiveQuests while drawing, so it is only written on the
        // client thread.
        ClientPlayNetworking.registerGlobalReceiver(Payload.TYPE,
                (payload, context) -> context.client().execute(() -> accept(payload.json())));
    }

    static void accept(String json) {
        try {
            JsonObject msg = JsonParser.parseString(json).getAsJsonObject();
            ActiveQuests.onMessage(msg);
            QuestHud.onMessage(msg);
        } catch (RuntimeException e) {
            // Message illisible : ignoré, sans planter le client.
            DraronorQuestsClient.LOGGER.warn("Message de quête illisible : {}", json, e);
        }
    }
}
