/*
 * Holds immutable colour palettes as packed ARGB ints, one static instance per `Id`, each built
 * from an array read in a fixed order. `of` maps an id to its instance, and `current` picks the
 * palette to render from `UiSettings.theme()` and the embed/hub state. Callers read the public
 * fields each time they draw, so a theme change shows without rebuilding anything.
 */
package fr.draronor.jobs.ui;

import fr.draronor.unified.ui.Embed;

/**
 * Thèmes de couleur de l'interface Jobs — 22 couleurs par thème. Sous le
 * panneau unifié en style hub, le thème sombre est imposé ; sinon c'est le
 * thème choisi dans les réglages.
 */
public final class Theme {

    /**
     * The order of the constants sets the order of the theme buttons in settings; `name()` is what
     * `UiSettings` saves, and an unknown saved name loads as DARK.
     */
    public enum Id {
        DARK("Sombre"), LIGHT("Clair"), GOLD("Doré"), NEON("Néon"), FOREST("Forêt");

        public final String label;

        Id(String label) {
            this.label = label;
        }
    }

    /** border, border2, bg, cardBorder, cardBg, cardBorderHover, cardBgHover, cardBorderOff, cardBgOff,
     *  text, text2, sub, dim, hint, accent, highlight,
     *  barBorder, barBg, barText, box, good, money */
    public final int border, border2, bg;
    public final int cardBorder, cardBg, cardBorderHover, cardBgHover, cardBorderOff, cardBgOff;
    public final int text, text2, sub, dim, hint, accent, highlight;
    public final int barBorder, barBg, barText, box;
    public final int good, money;

    /**
     * Reads the array strictly in the order of the field list above; it needs at least 22 entries,
     * or class initialisation fails with `ArrayIndexOutOfBoundsException`.
     */
    private Theme(int[] c) {
        int i = 0;
        border = c[i++];
        border2 = c[i++];
        bg = c[i++];
        cardBorder = c[i++];
        cardBg = c[i++];
        cardBorderHover = c[i++];
        cardBgHover = c[i++];
        cardBorderOff = c[i++];
        cardBgOff = c[i++];
        text = c[i++];
        text2 = c[i++];
        sub = c[i++];
        dim = c[i++];
        hint = c[i++];
        accent = c[i++];
        highlight = c[i++];
        barBorder = c[i++];
        barBg = c[i++];
        barText = c[i++];
        box = c[i++];
        good = c[i++];
        money = c[i];
    }

    // Sombre (défaut).
    private static final Theme DARK = new Theme(new int[]{
            -14009764, -13417109, -15788240, // border, border2, bg
            -13746334, -15458762, -11563521, -15063481, -14141868, -15656400, // cards
            -1, -2497547, -5654318, -8614742, -9733223, // text, text2, sub, dim, hint
            -11563521, -6504193, // accent, highlight
            -14404780, -15722448, -1, // barBorder, barBg, barText
            -15787984, // box
            -8461656, -999074 // good, money
    });
    // Clair
    private static final Theme LIGHT = new Theme(new int[]{
            -12742698, -6503448, -1445896, // border, border2, bg
            -7362104, -1, -13729840, -2496262, -3813670, -1117707, // cards
            -14997696, -13417377, -11903878, -7694419, -10851448, // text, text2, sub, dim, hint
            -5211648, -14716992, // accent, highlight
            -7362104, -2300172, -14997696, // barBorder, barBg, barText
            -2300172, // box
            -14775750, -5211648 // good, money
    });
    // Doré
    private static final Theme GOLD = new Theme(new int[]{
            -2054874, -8760304, -14739960, -7706075, -13753840, -11686, -12110822, -12635616, -15068408,
            -3114, -1320536, -2507392, -6519466, -4875426,
            -11686, -11686,
            -7706075, -15397115, -1,
            -15068408,
            -6494070, -11686
    });
    // Néon
    private static final Theme NEON = new Theme(new int[]{
            -5223169, -12970650, -15594972, -10798438, -14806464, -13770010, -13755802, -12964516, -15331796,
            -1, -2503425, -4938778, -8031056, -7438652,
            -13770010, -41006,
            -11915387, -16054760, -1,
            -15331796,
            -10682448, -10163
    });
    // Forêt
    private static final Theme FOREST = new Theme(new int[]{
            -12602502, -15448786, -15917289, -13669556, -15453402, -1522086, -14726601, -14006984, -15785447,
            -851978, -3282728, -6239821, -9006465, -9461626,
            -1522086, -8585294,
            -14001085, -16313587, -1,
            -15785447,
            -7536742, -1522086
    });

    /**
     * DARK is also returned through `default`; a null id throws `NullPointerException` from the
     * switch.
     */
    public static Theme of(Id id) {
        switch (id) {
            case LIGHT:
                return LIGHT;
            case GOLD:
                return GOLD;
            case NEON:
                return NEON;
            case FOREST:
                return FOREST;
            case DARK:
            default:
                return DARK;
        }
    }

    /**
     * Thème rendu : sombre sous le panneau unifié en style hub ; sinon le
     * thème choisi dans les réglages.
     */
    public static Theme current() {
        // Called every frame, so switching style or embed state changes the palette on the next
        // frame.
        if (Embed.panel() && Skin.hub()) {
            return DARK;
        }
        return of(UiSettings.theme());
    }
}
