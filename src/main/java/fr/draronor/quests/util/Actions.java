/*
 * Closes the open container, then sends a chat command after a configured pause. A daemon thread
 * does the waiting and hands the send back to the client thread, so the game never blocks. Nothing
 * happens without a player, and a blank command only closes the screen.
 */
package fr.draronor.quests.util;

import fr.draronor.quests.QuestsConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

public final class Actions {
    private Actions() {}

    /** Ferme l'écran courant puis exécute la commande après un délai configurable. */
    public static void closeAndRun(String command) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) return;
        player.closeContainer();
        if (command == null || command.isBlank()) return;
        // With this, "/spawn" and "spawn" both send "spawn".
        String cmd = command.startsWith("/") ? command.substring(1) : command;
        // The delay is in milliseconds, defaults to 350, and a negative value is clamped to zero
        // before sleeping.
        final long delay = (long) QuestsConfig.num("command_delay_ms", 350.0);
        Thread thread = new Thread(() -> {
            try {
                Thread.sleep(Math.max(0L, delay));
            } catch (InterruptedException e) {
                // An interrupt only shortens the wait: the command is still sent, with the
                // interrupt flag restored.
                Thread.currentThread().interrupt();
            }
            mc.execute(() -> {
                // The player is checked again on the client thread, since it may have left during
                // the wait.
                if (mc.player != null) {
                    mc.player.connection.sendCommand(cmd);
                }
            });
        }, "draronor-quests-cmd");
        thread.setDaemon(true);
        thread.start();
    }
}
