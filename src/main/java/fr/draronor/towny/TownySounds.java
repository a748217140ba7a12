/*
 * Plays non-positional interface sounds for clicks, confirmations, prompts and errors. All of them
 * go through one play method, which drops any sound while sounds are disabled or within 60 ms of
 * the last played one.
 */
package fr.draronor.towny;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

// Sons d'interface via SoundManager, avec rate-limit anti-spam.
// Une interaction = un son. Désactivable (persisté ailleurs).
public final class TownySounds {
    private static boolean enabled = true;
    /**
     * Wall-clock time of the last sound let through the gate, shared by all four sound kinds.
     */
    private static long lastPlay = 0L;

    private TownySounds() {}

    public static boolean enabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    // Clic standard (navigation, bouton).
    public static void click() {
        play(SoundEvents.UI_BUTTON_CLICK, 1.0F);
    }

    // Confirmation positive (action serveur acceptée).
    public static void confirm() {
        play(SoundEvents.NOTE_BLOCK_CHIME, 1.6F);
    }

    // Saisie demandée (prompt chat).
    public static void prompt() {
        play(SoundEvents.NOTE_BLOCK_CHIME, 1.1F);
    }

    // Erreur / action refusée.
    public static void error() {
        play(SoundEvents.NOTE_BLOCK_BASS, 0.7F);
    }

    private static void play(Holder<SoundEvent> sound, float pitch) {
        long now = System.currentTimeMillis();
        if (!enabled || now - lastPlay < 60L) return; // rate-limit ~60 ms
        // Updated before playing, so a sound that then fails still blocks the next 60 ms. A click
        // at 0 ms followed by a confirm at 40 ms plays only the click.
        lastPlay = now;
        try {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft == null || minecraft.getSoundManager() == null) return;
            // forUI : son d'interface, joué sans position dans le monde.
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch));
        } catch (RuntimeException ignored) {
            // Tolérant : un son ne doit jamais faire planter l'interface.
        }
    }
}
