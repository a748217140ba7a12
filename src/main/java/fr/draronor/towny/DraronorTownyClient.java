/*
 * Connects the Towny client to the server and to player input. It registers one custom payload
 * type for both directions and sends every incoming payload onto the client thread, into
 * TownyClientState. On each end of client tick it handles the two key mappings and then drives
 * TownyHud. Outgoing messages are JSON objects carrying "v" 1, a "kind" of request or action, and
 * an "action" name, wrapped in a TownyPayload by send. Opening the menu shows the "ville" tab of
 * the unified shell and at once asks for a snapshot.
 */
package fr.draronor.towny;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.InputConstants;

import fr.draronor.unified.ui.UnifiedShellScreen;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

public final class DraronorTownyClient implements ClientModInitializer {
    private static final KeyMapping.Category CATEGORY =
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath("hostarenatowny", "controls"));
    /**
     * Bound to InputConstants.UNKNOWN by default, so the menu key does nothing until the player
     * assigns one in the controls screen.
     */
    private static final KeyMapping OPEN_MENU = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.hostarenatowny.open_menu", InputConstants.Type.KEYSYM, InputConstants.UNKNOWN.getValue(), CATEGORY));
    // Raccourci HUD : claim rapide (G)
    private static final KeyMapping CLAIM_HERE = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.hostarenatowny.claim_here", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, CATEGORY));
    /**
     * Static and not persisted, so the J check below runs once per game session, on the first
     * tick.
     */
    private static boolean keyMigrated = false;

    @Override public void onInitializeClient() {
        TownyHud.register();
        // The same TYPE and CODEC are registered both ways because one payload id carries both
        // requests and replies.
        PayloadTypeRegistry.serverboundPlay().register(TownyPayload.TYPE, TownyPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(TownyPayload.TYPE, TownyPayload.CODEC);

        // execute schedules TownyClientState.accept on the client thread, so state changes happen
        // there whichever thread the receiver is called on.
        ClientPlayNetworking.registerGlobalReceiver(TownyPayload.TYPE, (payload, context) ->
                Minecraft.getInstance().execute(() -> TownyClientState.accept(payload.json())));

        ClientTickEvents.END_CLIENT_TICK.register(minecraft -> {
            // Migration unique : retire l'ancienne liaison de la touche Towny sur J.
            if (!keyMigrated) {
                // Set before the check, so the check never runs again even if the key was not on
                // J.
                keyMigrated = true;
                // Only a stored binding of exactly J is cleared; any other key the player chose is
                // kept.
                if ("key.keyboard.j".equals(OPEN_MENU.saveString())) {
                    OPEN_MENU.setKey(InputConstants.UNKNOWN);
                    // Saving the options writes the cleared binding to disk, so it stays unbound
                    // after a restart.
                    minecraft.options.save();
                }
            }

            // Claim rapide en jeu, seulement sans écran ouvert.
            while (CLAIM_HERE.consumeClick()) {
                // The while loop drains every queued press; presses made with a screen open or
                // without a player are thrown away, not replayed later.
                if (minecraft.player != null && minecraft.screen == null) actionFromHud("town_claim");
            }
            // Runs every tick after the claim key; TownyHud in turn calls TownyBorders.
            TownyHud.tick(minecraft);
            while (OPEN_MENU.consumeClick()) {
                // Garde-fou : ne jamais ouvrir le menu si la touche est encore sur J.
                if (isBoundToJ()) continue;
                openMenu(minecraft);
            }
        });
    }

    /**
     * Entry point for other UI code that has no Minecraft reference at hand.
     */
    public static void openMenu() {
        openMenu(Minecraft.getInstance());
    }

    // Ouverture du hub Ville dans le shell unifié, puis demande d'un instantané.
    private static void openMenu(Minecraft minecraft) {
        // Without a player or a level, for example on the title screen, nothing opens and no
        // request is sent.
        if (minecraft.player == null || minecraft.level == null) return;
        UnifiedShellScreen.open("ville");
        // The reply arrives later through accept; until then the screen shows whatever
        // TownyClientState already holds.
        requestSnapshot();
    }

    // Garde-fou : vrai si la touche Towny est encore sur J.
    private static boolean isBoundToJ() {
        return "key.keyboard.j".equals(OPEN_MENU.saveString());
    }

    // ============================= API publique =============================

    public static void requestSnapshot() {
        JsonObject request = new JsonObject();
        request.addProperty("v", 1);
        request.addProperty("kind", "request");
        request.addProperty("action", "snapshot");
        send(request);
    }

    /**
     * Sends no cx or cz, which leaves the centre of the map to the server. TownyHud uses this form
     * with radius 8.
     */
    public static void requestMap(int radius) {
        JsonObject request = new JsonObject();
        request.addProperty("v", 1);
        request.addProperty("kind", "request");
        request.addProperty("action", "map");
        request.addProperty("radius", radius);
        send(request);
    }

    /**
     * The cx and cz values are chunk coordinates, matching the ones TownyBorders reads back from
     * the map reply.
     */
    public static void requestMap(int radius, int cx, int cz) {
        JsonObject request = new JsonObject();
        request.addProperty("v", 1);
        request.addProperty("kind", "request");
        request.addProperty("action", "map");
        request.addProperty("radius", radius);
        request.addProperty("cx", cx);
        request.addProperty("cz", cz);
        send(request);
    }

    public static void requestBuilds() {
        JsonObject request = new JsonObject();
        request.addProperty("v", 1);
        request.addProperty("kind", "request");
        request.addProperty("action", "builds");
        send(request);
    }

    public static void requestWorld() {
        JsonObject request = new JsonObject();
        request.addProperty("v", 1);
        request.addProperty("kind", "request");
        request.addProperty("action", "world");
        send(request);
    }

    // Signale la fermeture du menu au serveur.
    public static void notifyClosed() {
        JsonObject request = new JsonObject();
        request.addProperty("v", 1);
        request.addProperty("kind", "request");
        request.addProperty("action", "closed");
        send(request);
    }

    public static void action(String action, String value) {
        JsonObject payload = new JsonObject();
        payload.addProperty("v", 1);
        payload.addProperty("kind", "action");
        payload.addProperty("action", action);
        // A null value is sent as an empty string, so "value" is always present as a string.
        payload.addProperty("value", value == null ? "" : value);
        send(payload);
    }

    /**
     * Same envelope as action, but "value" is always empty and "source" is "hud"; the claim key
     * uses it with "town_claim".
     */
    public static void actionFromHud(String action) {
        JsonObject payload = new JsonObject();
        payload.addProperty("v", 1);
        payload.addProperty("kind", "action");
        payload.addProperty("action", action);
        payload.addProperty("value", "");
        payload.addProperty("source", "hud");
        send(payload);
    }

    private static void send(JsonObject value) {
        // With no connection, for example outside a world, the message is dropped without an error
        // and is not queued.
        if (Minecraft.getInstance().getConnection() != null) ClientPlayNetworking.send(new TownyPayload(value.toString()));
    }
}
