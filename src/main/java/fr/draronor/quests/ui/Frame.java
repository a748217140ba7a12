/*
 * Draws the shared panel chrome in a theme's colours. panel() either hands off to Skin or, for the
 * classic skin, draws a double border with a stud in each corner. crestBox frames a 26×26 emblem,
 * and hintPill backs the hint text.
 */
package fr.draronor.quests.ui;

import fr.draronor.unified.ui.Embed;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Shared drawing primitives for screens : the outer panel (double border,
 * corner studs) and the emblem-like crest box. Colors come from {@link Theme}
 * so a change of theme recolors the panels consistently.
 */
public final class Frame {
    private Frame() {}

    /** Panel outline; filled unless shown embedded. Non-classic skins delegate to {@link Skin}. */
    public static void panel(GuiGraphicsExtractor g, int w, int h, Theme t) {
        // Fill defaults to true, except when the panel is shown embedded.
        panel(g, w, h, t, !Embed.panel());
    }

    public static void panel(GuiGraphicsExtractor g, int w, int h, Theme t, boolean fill) {
        if (!Skin.classic()) {
            Skin.panel(g, w, h, t, fill);
            return;
        }
        // Three nested fills, each inset 1 px, leave a 1 px border ring and a 1 px border2 ring
        // around the bg area.
        g.fill(0, 0, w, h, t.border);
        g.fill(1, 1, w - 1, h - 1, t.border2);
        g.fill(2, 2, w - 2, h - 2, t.bg);
        // Studs sit 5 px in from each corner; w − 8 puts the 3 px stud's far edge 5 px from the
        // right.
        stud(g, 5, 5, t);
        stud(g, w - 8, 5, t);
        stud(g, 5, h - 8, t);
        stud(g, w - 8, h - 8, t);
    }

    private static void stud(GuiGraphicsExtractor g, int x, int y, Theme t) {
        // A 3×3 accent square with a 1 px border2 centre.
        g.fill(x, y, x + 3, y + 3, t.accent);
        g.fill(x + 1, y + 1, x + 2, y + 2, t.border2);
    }

    /** The frame around a 26x26 emblem. */
    public static void crestBox(GuiGraphicsExtractor g, int x, int y, Theme t) {
        // The 32×32 outer square leaves 3 px around the emblem; the inner box is inset 1 px,
        // leaving a 1 px cardBorder edge.
        g.fill(x - 3, y - 3, x + 29, y + 29, t.cardBorder);
        g.fill(x - 2, y - 2, x + 28, y + 28, t.box);
    }

    /** A dark translucent strip behind the hint line, readable on any background. */
    public static void hintPill(GuiGraphicsExtractor g, int cx, int y, int textW) {
        // 6 px of padding on each side; y − 2 to y + 10 covers an 8 px text line, with alpha 0xB0.
        g.fill(cx - 6, y - 2, cx + textW + 6, y + 10, 0xB0000000);
    }
}
