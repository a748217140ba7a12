/*
 * Handles clicks on hub entries. run closes the open screen, then either shows the entry's help
 * message or schedules, after the configured tick delay, the opening of a unified panel or the
 * sending of a configured command. hint and chip build an entry's description and corner label
 * from the same data (message, key, rightKey, configured command), so they should stay in step
 * with run.
 */
package fr.draronor.menus;

import fr.draronor.unified.ui.UnifiedShellScreen;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Actions des clics sur la page d'accueil, et déclenchement des commandes
 * après un délai en ticks.
 */
public final class MenuActions {

    private MenuActions() {
    }

    /** Ferme l'écran puis exécute l'action liée à la clé d'entrée. */
    public static void run(String key, String message) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }

        // The screen is closed for every non-null player, even when nothing else follows, such as
        // a key with an empty command.
        mc.player.closeContainer();

        // A message stops here: it is shown locally in yellow, and no panel or command is
        // scheduled.
        if (message != null) {
            mc.player.sendSystemMessage(Component.literal(message).withStyle(ChatFormatting.YELLOW));
            return;
        }

        // The delay is always at least 1, so the scheduled action runs on a later tick than the
        // close.
        int delay = MenuConfig.delayTicks();
        // Four keys open panels, and the panel id can differ from the key: "jobs" opens "metiers",
        // and "competence" opens "competences".
        if ("ville".equals(key)) {
            DelayedActions.later(delay, () -> UnifiedShellScreen.open("ville"));
        } else if ("jobs".equals(key)) {
            // Ouvre le panneau unifié Métiers.
            DelayedActions.later(delay, () -> UnifiedShellScreen.open("metiers"));
        } else if ("quetes".equals(key)) {
            // Ouvre le panneau unifié Quêtes.
            DelayedActions.later(delay, () -> UnifiedShellScreen.open("quetes"));
        } else if ("competence".equals(key)) {
            // Ouvre le panneau unifié Compétences.
            DelayedActions.later(delay, () -> UnifiedShellScreen.open("competences"));
        } else {
            // Any other key reads cmd.<key>; an empty value sends nothing. One leading slash is
            // removed, so "/spawn" is sent as "spawn".
            String command = MenuConfig.command(key);
            if (!command.isEmpty()) {
                String toSend = command.startsWith("/") ? command.substring(1) : command;
                DelayedActions.later(delay, () -> {
                    // The player is checked again when the delay has elapsed, because it can be
                    // gone by then.
                    if (mc.player != null) {
                        mc.player.connection.sendCommand(toSend);
                    }
                });
            }
        }
    }

    /** Description affichée pour une entrée. */
    public static String hint(MenuDefs.Entry entry) {
        // The checks run in a different order than in chip. For an entry with both a message and a
        // rightKey, hint returns the chat-help text while chip returns "clic droit".
        if (entry.message() != null) {
            return "Affiche l'aide de la commande dans le chat";
        }
        if ("ville".equals(entry.key())) {
            return "Ouvre le panneau Towny";
        }
        if (entry.rightKey() != null) {
            return "Clic gauche : se téléporter  |  Clic droit : téléportation sécurisée";
        }
        String command = MenuConfig.command(entry.key());
        return command.isEmpty() ? "Fermer le menu" : "Ouvre : /" + command;
    }

    /** Étiquette courte (coin) indiquant via quoi l'entrée est déclenchée. */
    public static String chip(MenuDefs.Entry entry) {
        if (entry.rightKey() != null) {
            return "clic droit";
        }
        if (entry.message() != null) {
            return "aide chat";
        }
        if ("ville".equals(entry.key())) {
            return "touche J";
        }
        // An empty command gives an empty label here, while hint shows "Fermer le menu" for the
        // same entry.
        String command = MenuConfig.command(entry.key());
        return command.isEmpty() ? "" : "/" + command;
    }
}
