/*
 * Client entry point that starts the merged modules and wires up their shared behaviour. It loads
 * the config, runs each module's own initializer, and applies the shared theme. It then registers
 * a disconnect hook that clears per-session stores, and a tick hook that flushes the HUD, restores
 * the shell screen and handles the open key.
 */
package fr.draronor.unified;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client d'Draronor Unified.
 *
 *  - Initialise les modules fusionnes (Menus / Metiers / Quetes / Competences / Towny) via leurs
 *    vrais onInitializeClient().
 *  - Tient la touche {@code O} : ouvre l'interface Unifie sur la page Joueur.
 *  - Applique le theme/style partage.
 *  - Nettoie a la deconnexion.
 */
public final class UnifiedClient implements ClientModInitializer {
    public static final String MOD_ID = "draronor_unified";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * These static fields register the category and key binding during class initialization,
     * before onInitializeClient runs.
     */
    private static final KeyMapping.Category CATEGORY =
        KeyMapping.Category.register(Identifier.fromNamespaceAndPath(MOD_ID, "controls"));
    /** Touche : ouvre l'interface Unifie (page Joueur). */
    private static final KeyMapping OPEN_HUB = KeyMappingHelper.registerKeyMapping(
        new KeyMapping("key.draronor_unified.open_menu", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_O, CATEGORY));

    @Override
    public void onInitializeClient() {
        UnifiedConfig.load(); // theme + style avant l'initialisation des modules

        // Modules fusionnes : on garde leurs vrais onInitializeClient().
        new fr.draronor.menus.DraronorMenusClient().onInitializeClient();
        new fr.draronor.jobs.DraronorJobsClient().onInitializeClient();
        new fr.draronor.quests.DraronorQuestsClient().onInitializeClient();
        new fr.elvilia.menu.CompetencesMenuClient().onInitializeClient();
        new fr.draronor.towny.DraronorTownyClient().onInitializeClient();

        // Theme + style partages par tous les modules.
        ThemeBridge.apply();
        fr.draronor.unified.notify.Notifications.register();

        // Deconnexion : on purge les donnees client.
        ClientPlayConnectionEvents.DISCONNECT.register((listener, client) -> {
            // Clears session data so nothing from one connection carries into the next.
            fr.draronor.jobs.gain.ProfileStore.clear();
            fr.draronor.jobs.gain.RewardsStore.clear();
            fr.draronor.quests.hud.ActiveQuests.clear();
            fr.draronor.unified.notify.Notifications.clear();
            fr.draronor.towny.TownyClientState.reset();
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // These two calls run on every tick, before key presses are handled.
            fr.draronor.unified.hud.HudTop.flush();
            fr.draronor.unified.ui.UnifiedShellScreen.restore();
            // The loop drains every press queued since the last tick; presses made while a screen
            // is open or no player exists are consumed and discarded, not kept for later.
            while (OPEN_HUB.consumeClick()) {
                if (client.player != null && client.screen == null) {
                    fr.draronor.unified.ui.UnifiedShellScreen.open("joueur");
                }
            }
        });

        LOGGER.info("Draronor Unified charge : Towny, Metiers, Quetes, Competences et Menus dans une seule interface.");
    }
}
