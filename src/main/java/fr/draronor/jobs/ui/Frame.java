/*
 * Draws panel decoration in panel-local coordinates, so callers translate and scale first. `panel`
 * hands off to `Skin` for every style except classic, which it draws itself as nested fills with
 * four corner studs. `crestBox` and `hintPill` are small fills used by the header and the hint
 * line.
 */
package fr.draronor.jobs.ui;

import fr.draronor.unified.ui.Embed;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Décor de panneau : en style classique, double bordure, fond uni et 4
 * encoches aux coins ; sinon dessiné par Skin. Coordonnées locales au panneau.
 */
public final class Frame {

    private Frame() {
    }

    /** Panneau principal selon le style actif. */
    public static void panel(GuiGraphicsExtractor g, int w, int h, Theme t) {
        // Glow externe seulement hors du panneau unifié.
        panel(g, w, h, t, !Embed.panel());
    }

    /** @param glow transmis à Skin.panel ; ignoré par le style classique. */
    public static void panel(GuiGraphicsExtractor g, int w, int h, Theme t, boolean glow) {
        if (!Skin.classic()) {
            Skin.panel(g, w, h, t, glow);
            return;
        }
        // Each fill is inset by one pixel, leaving a two-pixel double border around the
        // background.
        g.fill(0, 0, w, h, t.border);
        g.fill(1, 1, w - 1, h - 1, t.border2);
        g.fill(2, 2, w - 2, h - 2, t.bg);
        // Studs are 3×3 and sit 5 pixels in; w − 8 = w − 5 − 3 mirrors the left inset on the right
        // side.
        clou(g, 5, 5, t);
        clou(g, w - 8, 5, t);
        clou(g, 5, h - 8, t);
        clou(g, w - 8, h - 8, t);
    }

    private static void clou(GuiGraphicsExtractor g, int x, int y, Theme t) {
        g.fill(x, y, x + 3, y + 3, t.accent);
        g.fill(x + 1, y + 1, x + 2, y + 2, t.border2);
    }

    /** Cadre de la boîte à blason du header. */
    public static void crestBox(GuiGraphicsExtractor g, int x, int y, Theme t) {
        // A 32-pixel outer ring and a 30-pixel inner box frame the 26×26 icon drawn at (x, y).
        g.fill(x - 3, y - 3, x + 29, y + 29, t.cardBorder);
        g.fill(x - 2, y - 2, x + 28, y + 28, t.box);
    }

    /** Pastille semi-transparente sous une ligne d'aide. */
    public static void hintPill(GuiGraphicsExtractor g, int cx, int y, int textWidth) {
        // The pill extends 6 pixels past the text on each side and spans y − 2 to y + 10 around an
        // 8-pixel line, in black with alpha 0xB0.
        g.fill(cx - 6, y - 2, cx + textWidth + 6, y + 10, 0xB0000000);
    }
}
