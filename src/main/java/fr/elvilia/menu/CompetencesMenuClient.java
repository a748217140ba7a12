/*
 * Sets up the client side at startup. It loads the configuration first, then sends every
 * action-bar game message to the XP toast and drops the ones the toast takes over.
 */
package fr.elvilia.menu;

import fr.elvilia.menu.notify.XpToast;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Mod client leger : theme l'ecran d'inventaire des competences (titres connus). */
public final class CompetencesMenuClient implements ClientModInitializer {
	public static final Logger LOGGER = LoggerFactory.getLogger("competences_menu");

	@Override
	public void onInitializeClient() {
		// Runs before anything else reads MenuConfig; until then get() only sees the built-in
		// defaults.
		MenuConfig.load();
		XpToast.register();
		// Seuls les messages overlay (barre d'action) sont proposes au toast. offer() retourne
		// true si ce gain a ete affiche en toast : le message est alors annule pour eviter le double.
		ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> !overlay || !XpToast.offer(message));
		LOGGER.info("Competences Menu charge (titre principal = '{}')", MenuConfig.get("title_main"));
	}
}
