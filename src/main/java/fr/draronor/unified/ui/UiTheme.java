/*
 * Holds two fixed color palettes for the menus, one dark and one light, and picks one from the
 * configured theme number. Screens read its public fields on each draw instead of keeping colors
 * of their own. Any theme value other than 1 yields the dark palette.
 */
package fr.draronor.unified.ui;

import fr.draronor.unified.UnifiedConfig;

/** Dark and light color palettes; {@link #current()} picks one from the config. */
public final class UiTheme {

    /**
     * Arguments are positional and follow the constructor order, window top and bottom first and
     * the shadow flag last. A value in the wrong place silently swaps two roles.
     */
    public static final UiTheme DARK = new UiTheme(0xFF_141E38, 0xFF_080C18, 0xFF_0E1730, 0xFF_0F1830,
            0xFF_121C36, 0xFF_101A32, 0xFF_2A3A5C, 0x33_4F8DFF,
            0xFF_E7EEFC, 0xFF_9AAAC6, 0xFF_7C8CAA, 0xFF_4F8DFF, 0x55_4F8DFF,
            0xFF_F0C15E, 0xFF_7EE2A8, 0xFF_FF8D8D, 0xFF_141E36, 0xFF_1A2647, 0xE6_101A32, true);

    public static final UiTheme LIGHT = new UiTheme(0xFF_F7F9FC, 0xFF_E7EDF4, 0xFF_FFFFFF, 0xFF_FFFFFF,
            0xFF_F2F6FA, 0xFF_FFFFFF, 0xFF_CBD6E2, 0x55_2E6BE0,
            0xFF_16202B, 0xFF_4C5B6B, 0xFF_7C8A9A, 0xFF_2E6BE0, 0x33_2E6BE0,
            0xFF_9A6A08, 0xFF_1F8F63, 0xFF_B03A50, 0xFF_F3F7FB, 0xFF_E9F0F6, 0xF7_FFFFFF, false);

    public final int windowTop, windowBottom, chrome, rail, sidebar, content, border, borderSoft;
    public final int text, textDim, textMuted, accent, accentSoft, gold, good, bad;
    public final int card, cardHover, glassAlpha;
    /**
     * Whether text is drawn with a drop shadow: true for the dark palette, false for the light
     * one.
     */
    public final boolean shadow;

    private UiTheme(int wTop, int wBot, int chrome, int rail, int sidebar, int content, int border, int borderSoft,
                    int text, int textDim, int textMuted, int accent, int accentSoft,
                    int gold, int good, int bad, int card, int cardHover, int glassAlpha, boolean shadow) {
        this.windowTop = wTop;
        this.windowBottom = wBot;
        this.chrome = chrome;
        this.rail = rail;
        this.sidebar = sidebar;
        this.content = content;
        this.border = border;
        this.borderSoft = borderSoft;
        this.text = text;
        this.textDim = textDim;
        this.textMuted = textMuted;
        this.accent = accent;
        this.accentSoft = accentSoft;
        this.gold = gold;
        this.good = good;
        this.bad = bad;
        this.card = card;
        this.cardHover = cardHover;
        this.glassAlpha = glassAlpha;
        this.shadow = shadow;
    }

    public static UiTheme current() {
        return UnifiedConfig.theme() == UnifiedConfig.THEME_LIGHT ? LIGHT : DARK;
    }

    public static boolean light() {
        // A reference check is enough because current only ever returns one of the two constants.
        return current() == LIGHT;
    }
}
