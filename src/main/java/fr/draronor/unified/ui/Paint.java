/*
 * Colour math on packed ARGB ints, plus drawing helpers built only from fill and text calls.
 * Shaped elements are made of one-pixel rows or lines: chamferGradient fills row by row with
 * interpolated colours, and chamferFrame draws shortened edges joined by diagonal pixels.
 * panelCard combines these with lerp to draw the shared card style, and cut truncates text for
 * every screen.
 */
package fr.draronor.unified.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Primitives de dessin (à base de fill) partagées par les écrans Draronor.
 */
public final class Paint {

    private Paint() {
    }

    /**
     * Scales the existing alpha instead of replacing it, with the fraction clamped to 0..1. For
     * example, alpha 255 with a fraction of 0.5 rounds to 128.
     */
    public static int alpha(int color, float fraction) {
        int a = Math.round(((color >>> 24) & 0xFF) * Math.max(0.0F, Math.min(1.0F, fraction)));
        return (a << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Replaces the alpha and keeps only the low 8 bits of a, so 300 becomes 44.
     */
    public static int withAlpha(int color, int a) {
        return ((a & 0xFF) << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Interpolates each channel separately with t clamped to 0..1, and the int casts truncate. For
     * example, channels 0 and 255 at t = 0.5 give 127.
     */
    public static int lerp(int a, int b, float t) {
        float k = Math.max(0.0F, Math.min(1.0F, t));
        int aa = (a >>> 24) & 0xFF;
        int ba = (b >>> 24) & 0xFF;
        int ar = (a >> 16) & 0xFF;
        int br = (b >> 16) & 0xFF;
        int ag = (a >> 8) & 0xFF;
        int bg = (b >> 8) & 0xFF;
        int ab = a & 0xFF;
        int bb = b & 0xFF;
        return (int) (aa + (ba - aa) * k) << 24
                | (int) (ar + (br - ar) * k) << 16
                | (int) (ag + (bg - ag) * k) << 8
                | (int) (ab + (bb - ab) * k);
    }

    public static void gradient(GuiGraphicsExtractor g, int x, int y, int x2, int y2, int top, int bottom) {
        // The minimum of 1 avoids division by zero. Rows run from y to y2 - 1, so the last row
        // gets t = (h - 1) / h and never reaches the exact bottom colour.
        int h = Math.max(1, y2 - y);
        for (int row = y; row < y2; row++) {
            g.fill(x, row, x2, row + 1, lerp(top, bottom, (row - y) / (float) h));
        }
    }

    /** Dégradé vertical avec coins chanfreinés symétriques. */
    public static void chamferGradient(GuiGraphicsExtractor g, int x, int y, int x2, int y2, int top, int bottom, int chamfer) {
        int h = Math.max(1, y2 - y);
        for (int row = y; row < y2; row++) {
            // The inset shrinks with the distance to the nearer horizontal edge. With chamfer 3
            // the rows are inset 3, 2, 1 and then 0, mirrored at the bottom. The divisor h - 1
            // makes the last row reach the bottom colour.
            int ins = Math.max(0, chamfer - Math.min(row - y, (y2 - 1) - row));
            g.fill(x + ins, row, x2 - ins, row + 1, lerp(top, bottom, (row - y) / (float) Math.max(1, h - 1)));
        }
    }

    public static void frame(GuiGraphicsExtractor g, int x, int y, int x2, int y2, int color) {
        // Each edge stops one pixel short of each corner, so the corner pixels stay empty.
        g.fill(x + 1, y, x2 - 1, y + 1, color);
        g.fill(x + 1, y2 - 1, x2 - 1, y2, color);
        g.fill(x, y + 1, x + 1, y2 - 1, color);
        g.fill(x2 - 1, y + 1, x2, y2 - 1, color);
    }

    /** Contour à coins chanfreinés. */
    public static void chamferFrame(GuiGraphicsExtractor g, int x, int y, int x2, int y2, int color, int chamfer) {
        // Straight edges are shortened by the chamfer at both ends. With chamfer 3 the loop adds
        // pixels at offsets 2 and 1, which joins the edges diagonally.
        g.fill(x + chamfer, y, x2 - chamfer, y + 1, color);
        g.fill(x + chamfer, y2 - 1, x2 - chamfer, y2, color);
        g.fill(x, y + chamfer, x + 1, y2 - chamfer, color);
        g.fill(x2 - 1, y + chamfer, x2, y2 - chamfer, color);
        for (int i = 1; i < chamfer; i++) {
            int c = chamfer - i;
            g.fill(x + c, y + i, x + c + 1, y + i + 1, color);
            g.fill(x2 - c - 1, y + i, x2 - c, y + i + 1, color);
            g.fill(x + c, y2 - 1 - i, x + c + 1, y2 - i, color);
            g.fill(x2 - c - 1, y2 - 1 - i, x2 - c, y2 - i, color);
        }
    }

    /** Carte standard : fond plein + contour. */
    public static void card(GuiGraphicsExtractor g, int x, int y, int w, int h, int background, int border) {
        g.fill(x, y, x + w, y + h, background);
        frame(g, x, y, x + w, y + h, border);
    }

    /** Carte cliquable : dégradé teinté par l'accent, contour et liseré ; barre d'accent au survol. */
    public static void panelCard(UiTheme theme, GuiGraphicsExtractor g, int x, int y, int w, int h, int accent, boolean hovered) {
        // Tints toward the accent: the top colour by 16% when hovered and 7% otherwise, the bottom
        // colour by 6% or 2%.
        int top = lerp(hovered ? theme.cardHover : theme.card, accent, hovered ? 0.16F : 0.07F);
        int bottom = lerp(theme.windowBottom, accent, hovered ? 0.06F : 0.02F);
        chamferGradient(g, x, y, x + w, y + h, top, bottom, 3);
        chamferFrame(g, x, y, x + w, y + h, hovered ? withAlpha(accent, 210) : withAlpha(theme.border, 170), 3);
        // One-pixel highlight just below the top edge, stronger when hovered.
        g.fill(x + 2, y + 1, x + w - 2, y + 2, withAlpha(accent, hovered ? 70 : 46));
        if (hovered) {
            // On hover, draws a 2-pixel accent bar on the left, inset 5 pixels from the top and
            // bottom.
            g.fill(x + 1, y + 5, x + 3, y + h - 5, accent);
        }
    }

    /** Voile horizontal dont l'opacité décroît de gauche à droite. */
    public static void fadeX(GuiGraphicsExtractor g, int x, int y, int x2, int y2, int color, int steps) {
        // At least one step is used. An empty or inverted rectangle draws nothing.
        int n = Math.max(1, steps);
        int span = x2 - x;
        if (span <= 0 || y2 <= y) {
            return;
        }
        int baseAlpha = (color >>> 24) & 0xFF;
        for (int s = 0; s < n; s++) {
            // Slice bounds use integer division so the slices cover the span exactly. The alpha
            // falls by base / n per slice: with base 200 and 4 steps the slices get 200, 150, 100
            // and 50.
            int sx = x + (span * s) / n;
            int ex = x + (span * (s + 1)) / n;
            int alpha = (int) (baseAlpha * (n - s) / (float) n);
            g.fill(sx, y, ex, y2, withAlpha(color, alpha));
        }
    }

    /** Tronque le texte avec une ellipse pour tenir dans la largeur donnée. */
    public static String cut(Font font, String value, int maxWidth) {
        // A null value becomes an empty string, so callers can pass fields that may be null.
        if (value == null) {
            return "";
        }
        if (font.width(value) <= maxWidth) {
            return value;
        }
        String cut = value;
        // Drops one character at a time until the text plus the ellipsis fits. It never goes below
        // one character, so for a very small maxWidth the result can still be wider.
        while (cut.length() > 1 && font.width(cut + "…") > maxWidth) {
            cut = cut.substring(0, cut.length() - 1);
        }
        return cut + "…";
    }

    public static void right(GuiGraphicsExtractor g, Font font, Component text, int right, int y, int color, boolean shadow) {
        // Places the text so that its right edge sits at the right coordinate.
        g.text(font, text, right - font.width(text), y, color, shadow);
    }

    public static void right(GuiGraphicsExtractor g, Font font, String text, int right, int y, int color, boolean shadow) {
        g.text(font, text, right - font.width(text), y, color, shadow);
    }

    public static void centered(GuiGraphicsExtractor g, Font font, String text, int centerX, int y, int color, boolean shadow) {
        // Centres on centerX. The halved width is rounded down by integer division.
        g.text(font, text, centerX - font.width(text) / 2, y, color, shadow);
    }
}
