/*
 * Sets up the client: loads QuestsConfig first, because the notif_scale value read from it is the
 * default handed to UiSettings.load. After that it registers networking and the quest HUD.
 */
package fr.draronor.quests;

import fr.draronor.quests.hud.QuestHud;
import fr.draronor.quests.net.QuestsNet;
import fr.draronor.quests.ui.UiSettings;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Point d'entrée client : charge la configuration et les réglages d'interface,
 * puis enregistre le réseau et le HUD des quêtes. */
public final class DraronorQuestsClient implements ClientModInitializer {
    public static final String MOD_ID = "draronor_quests";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitializeClient() {
        QuestsConfig.load();
        // The interface settings live in their own properties file, separate from the main config
        // file.
        UiSettings.load(FabricLoader.getInstance().getConfigDir().resolve("draronor_quests_ui.properties"),
                QuestsConfig.num("notif_scale", 1.0));
        QuestsNet.register();
        QuestHud.register();
    }
}
