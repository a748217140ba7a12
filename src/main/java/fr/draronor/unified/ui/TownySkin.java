/*
 * Paints the framed look of the menus: panels, headers, cards, buttons, info boxes and badges are
 * built from a few shared primitives. Every shape ends in grad for its body and border for its
 * frame, and both send their colors through map. The palette constants are therefore given in
 * their dark form and recolored for the active theme on every call. Fills written directly with
 * literal alpha colors do not go through map and keep the same color in every theme; these are the
 * drop shadows, the glow and the hover accents. Shapes with zero or negative width or height draw
 * nothing.
 */
package fr.draronor.unified.ui;

import fr.draronor.towny.TownyTheme;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Custom-paint primitives. Most colors passed to {@link GuiGraphicsExtractor#fill} /
 * {@code fillGradient} are routed through {@link TownyTheme#map} so the paint adapts
 * to the active theme.
 */
public final class TownySkin {

    // Base dark palette; painted through {@link #map}.
    public static final int FRAME_TOP = 0xE6_0F1830;
    public static final int FRAME_BOTTOM = 0xE6_080C18;
    public static final int FRAME_LINE = 0xFF_2A3A5C;
    public static final int CARD_TOP = 0xFF_18233F;
    public static final int CARD_BOTTOM = 0xFF_111A30;
    public static final int CARD_LINE = 0xFF_2E3F62;
    public static final int CARD_HOVER_TOP = 0xFF_1E2A4C;
    public static final int CARD_HOVER_BOTTOM = 0xFF_172140;
    public static final int CARD_OFF = 0xFF_111A30;
    public static final int CARD_OFF_LINE = 0xFF_283654;
    public static final int BTN_TOP = 0xFF_16203A;
    public static final int BTN_BOTTOM = 0xFF_101830;
    public static final int BTN_LINE = 0xFF_33456B;
    public static final int BTN_HOVER_TOP = 0xFF_1E2C52;
    public static final int BTN_HOVER_BOTTOM = 0xFF_172142;
    public static final int INFO_TOP = 0xFF_16213E;
    public static final int INFO_BOTTOM = 0xFF_0F1830;
    public static final int TEXT = 0xFF_E7EEFC;
    public static final int TEXT_MUTED = 0xFF_8FA0BD;
    public static final int TEXT_DIM = 0xFF_7C8CAA;
    public static final int GOLD = 0xFF_F0C15E;
    public static final int CYAN = 0xFF_4F8DFF;
    public static final int GOOD = 0xFF_7EE2A8;
    public static final int BAD = 0xFF_FF8D8D;

    private TownySkin() {
    }

    /** Adapt a canonical dark color to the active theme. */
    private static int map(int argb) {
        return TownyTheme.map(argb, false);
    }

    public static void panel(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        // Four black shadow rectangles, each one pixel wider on every side than the last, with the
        // top edge moved 3 pixels down so the shadow falls mostly below the panel. Their alphas
        // are 0x14, 0x12, 0x10 and 0x0E for i = 1 to 4. They overlap, so the shadow is darkest
        // next to the panel, and the body drawn afterwards covers their inner part.
        for (int i = 1; i <= 4; i++) {
            int alpha = 0x16 - i * 0x02;
            g.fill(x - i, y - i + 3, x + w + i, y + h + i, (alpha << 24));
        }
        grad(g, x, y, w, h, FRAME_TOP, FRAME_BOTTOM);
        border(g, x, y, w, h, FRAME_LINE);
    }

    public static void header(GuiGraphicsExtractor g, Font font, int x, int y, String title, String subtitle, int w) {
        // A null title is painted as empty text, and both lines are cut to w so long text stays
        // inside the header. The divider always sits 25 pixels below y, so the layout is the same
        // with or without a subtitle.
        g.text(font, Component.literal(Paint.cut(font, title == null ? "" : title, w)).withStyle(ChatFormatting.BOLD), x, y, map(GOLD), true);
        if (subtitle != null && !subtitle.isEmpty()) {
            g.text(font, Paint.cut(font, subtitle, w), x, y + 13, map(CYAN), true);
        }
        line(g, x, y + 25, w);
    }

    public static void line(GuiGraphicsExtractor g, int x, int y, int w) {
        if (w > 0) {
            g.fill(x, y, x + w, y + 1, map(FRAME_LINE));
        }
    }

    public static void card(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean hover, boolean active) {
        if (w <= 0 || h <= 0) {
            return;
        }
        // Disabled cards use one flat color and ignore hover, so the highlight and the accent bar
        // never show on them.
        if (!active) {
            grad(g, x, y, w, h, CARD_OFF, CARD_OFF);
            border(g, x, y, w, h, CARD_OFF_LINE);
            return;
        }
        grad(g, x, y, w, h, hover ? CARD_HOVER_TOP : CARD_TOP, hover ? CARD_HOVER_BOTTOM : CARD_BOTTOM);
        border(g, x, y, w, h, hover ? CYAN : CARD_LINE);
        // One-pixel highlight just under the top border, inset 2 pixels on each side; w > 4 keeps
        // its width positive, and it is brighter on hover.
        if (w > 4) {
            g.fill(x + 2, y + 1, x + w - 2, y + 2, hover ? 0x50_FFFFFF : 0x18_FFFFFF);
        }
        // Cyan accent bar 2 pixels wide along the left edge, running from 4 pixels below the top
        // to 4 above the bottom; h > 10 leaves at least 3 pixels of bar.
        if (hover && w > 6 && h > 10) {
            g.fill(x + 1, y + 4, x + 3, y + h - 4, CYAN);
        }
    }

    public static void button(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean primary, boolean active) {
        if (w <= 0 || h <= 0) {
            return;
        }
        if (!active) {
            grad(g, x, y, w, h, CARD_OFF, CARD_OFF);
            border(g, x, y, w, h, CARD_OFF_LINE);
            return;
        }
        // Primary buttons always look hovered. The glow is drawn first so the body and cyan frame
        // paint over its inner part, then an underline is added 2 pixels above the bottom edge.
        if (primary) {
            glow(g, x, y, w, h, CYAN, 0x1C);
            grad(g, x, y, w, h, BTN_HOVER_TOP, BTN_HOVER_BOTTOM);
            border(g, x, y, w, h, CYAN);
            if (w > 6 && h > 3) {
                g.fill(x + 3, y + h - 2, x + w - 3, y + h - 1, Paint.withAlpha(CYAN, 0xC0));
            }
            return;
        }
        grad(g, x, y, w, h, BTN_TOP, BTN_BOTTOM);
        border(g, x, y, w, h, BTN_LINE);
        if (w > 4) {
            g.fill(x + 2, y + 1, x + w - 2, y + 2, 0x21_FFFFFF);
        }
    }

    public static void infoBox(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        grad(g, x, y, w, h, INFO_TOP, INFO_BOTTOM);
        border(g, x, y, w, h, CARD_LINE);
        if (w > 4) {
            g.fill(x + 2, y + 1, x + w - 2, y + 2, 0x18_FFFFFF);
        }
    }

    public static void badge(GuiGraphicsExtractor g, int x, int y, int size, int color) {
        if (size <= 0) {
            return;
        }
        // A color of 0 falls back to CARD_LINE. The top of the badge gradient is 35 % of the way
        // from FRAME_BOTTOM toward that color, fading to FRAME_BOTTOM at the bottom.
        int c = color != 0 ? color : CARD_LINE;
        grad(g, x, y, size, size, Paint.lerp(FRAME_BOTTOM, c, 0.35f), FRAME_BOTTOM);
        border(g, x, y, size, size, c);
    }

    public static void glow(GuiGraphicsExtractor g, int x, int y, int w, int h, int color, int alpha) {
        // Four nested rectangles, each growing one pixel per step. The alpha drops by alpha / 5
        // per step and never falls below 2; for alpha 0x1C (28) the steps are 23, 18, 13 and 8.
        // Overlapping fills stack toward the shape.
        for (int i = 1; i <= 4; i++) {
            g.fill(x - i, y - i, x + w + i, y + h + i,
                    Paint.withAlpha(color, Math.max(2, alpha - i * (alpha / 5))));
        }
    }

    public static void grad(GuiGraphicsExtractor g, int x, int y, int w, int h, int top, int bottom) {
        if (w <= 0 || h <= 0) {
            return;
        }
        // Shapes under 3 pixels wide get a plain gradient; wider ones keep the gradient one pixel
        // in from each side.
        if (w < 3) {
            g.fillGradient(x, y, x + w, y + h, map(top), map(bottom));
            return;
        }
        g.fillGradient(x + 1, y, x + w - 1, y + h, map(top), map(bottom));
        // The side columns use the midpoint of the unmapped top and bottom colors and skip the
        // first and last row, so the four corner pixels stay unpainted. At h <= 2 the columns are
        // skipped entirely.
        int edge = map(Paint.lerp(top, bottom, 0.5f));
        if (h > 2) {
            g.fill(x, y + 1, x + 1, y + h - 1, edge);
            g.fill(x + w - 1, y + 1, x + w, y + h - 1, edge);
        }
    }

    public static void border(GuiGraphicsExtractor g, int x, int y, int w, int h, int color) {
        if (w <= 0 || h <= 0) {
            return;
        }
        // Four one-pixel strips for top, bottom, left and right, all kept inside the w by h box.
        int c = map(color);
        g.fill(x, y, x + w, y + 1, c);
        g.fill(x, y + h - 1, x + w, y + h, c);
        g.fill(x, y, x + 1, y + h, c);
        g.fill(x + w - 1, y, x + w, y + h, c);
    }
}
