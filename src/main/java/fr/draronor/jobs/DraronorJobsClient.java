/*
 * Client initializer run once at startup: it loads the properties configuration, then UI settings
 * whose default scale comes from that configuration, then calls the register methods of the
 * network, HUD and chat filter classes in a fixed sequence.
 */
package fr.draronor.jobs;

import fr.draronor.jobs.hud.ClearLagHud;
import fr.draronor.jobs.hud.GainHud;
import fr.draronor.jobs.hud.LevelUpHud;
import fr.draronor.jobs.net.ChatFilter;
import fr.draronor.jobs.net.JobsNet;
import fr.draronor.jobs.ui.UiSettings;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Point d'entrée du client. La configuration, le réseau, les HUD de gain, de level-up
 * et ClearLag ainsi que le filtre de chat sont enregistrés ici.
 */
public final class DraronorJobsClient implements ClientModInitializer {

    public static final String MOD_ID = "draronor_jobs";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitializeClient() {
        // Runs first so that the notif_scale value read just below reflects the user's file rather
        // than only the built-in default.
        JobsConfig.load();

        // Préférences d'UI persistées ; l'échelle par défaut vient de la config.
        UiSettings.load(FabricLoader.getInstance().getConfigDir().resolve(MOD_ID + "_ui.properties"),
                JobsConfig.num("notif_scale", 1.25));

        JobsNet.register();
        GainHud.register();
        LevelUpHud.register();
        ClearLagHud.register();
        ChatFilter.register();
    }
}
