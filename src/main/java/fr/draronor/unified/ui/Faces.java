/*
 * Helpers for player display. One draws a player head through the vanilla face extractor, skipping
 * a null skin or a non-positive size. The others turn a latency in milliseconds into a colour and
 * a text label.
 */
package fr.draronor.unified.ui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * Têtes de joueur et indicateur de ping façon onglet de jeu : le rendu de tête
 * vient de PlayerFaceExtractor (vanilla).
 */
public final class Faces {

    private Faces() {
    }

    /** Dessine la tête du joueur si la skin est connue et la taille positive. */
    public static void head(GuiGraphicsExtractor g, PlayerSkin skin, int x, int y, int size) {
        if (skin == null || size <= 0) {
            return;
        }
        PlayerFaceExtractor.extractRenderState(g, skin, x, y, size);
    }

    /**
     * Picks one of four colours. A value of 0 or below gets its own colour, then under 90, then 90
     * to 179, then 180 and above. For example, 120 ms takes the third colour.
     */
    public static int ping(int ms) {
        if (ms <= 0) {
            return 0xFF8E83B8;
        }
        if (ms < 90) {
            return 0xFF57D6A0;
        }
        return ms < 180 ? 0xFFFFC24B : 0xFFE0607A;
    }

    /**
     * Uses the same zero-or-below rule as ping(), so the label and the colour always agree.
     */
    public static String pingLabel(int ms) {
        return ms <= 0 ? "hors ligne" : ms + " ms";
    }
}
