/*
 * Holds five fixed colour palettes as immutable Theme objects and picks one per call. of() maps an
 * Id to its palette, and current() chooses between that palette and DARK depending on embedding
 * and skin. Colours are ARGB ints, all fully opaque here. Each palette is built from a flat array
 * whose positions map to fields in the constructor's reading order.
 */
package fr.draronor.quests.ui;

import fr.draronor.unified.ui.Embed;

/**
 * Five color palettes. Switching theme recolors the UI consistently.
 */
public final class Theme {
    public enum Id {
        DARK("Sombre"),
        LIGHT("Clair"),
        GOLD("Doré"),
        NEON("Néon"),
        FOREST("Forêt");

        /**
         * Display name shown on the settings screen's theme swatches.
         */
        public final String label;
        Id(String label) { this.label = label; }
    }

    // Frame
    public final int border, border2, bg;       // outer double border + fill
    // Cards
    public final int cardBorder, cardBg;
    public final int cardBorderHover, cardBgHover;
    public final int cardBorderOff, cardBgOff;
    // Text
    public final int text;      // bright title
    public final int text2;
    public final int sub;
    public final int dim;       // body text
    public final int hint;
    public final int accent;    // section headings / accents
    public final int highlight; // figures and values
    // Meter + small controls
    public final int barBorder, barBg;
    public final int barText;
    public final int box;       // emblem holder fill
    public final int good;
    public final int money;

    /**
     * Reads exactly 22 values in field order: 3 frame, 6 card, 7 text, 3 bar, then box, good and
     * money; a shorter array throws ArrayIndexOutOfBoundsException, and a reordered one silently
     * swaps colours between roles.
     */
    private Theme(int[] v) {
        int i = 0;
        border = v[i++]; border2 = v[i++]; bg = v[i++];
        cardBorder = v[i++]; cardBg = v[i++];
        cardBorderHover = v[i++]; cardBgHover = v[i++];
        cardBorderOff = v[i++]; cardBgOff = v[i++];
        text = v[i++]; text2 = v[i++]; sub = v[i++]; dim = v[i++]; hint = v[i++];
        accent = v[i++]; highlight = v[i++];
        barBorder = v[i++]; barBg = v[i++]; barText = v[i++];
        box = v[i++]; good = v[i++]; money = v[i++];
    }

    /**
     * Each palette lists its colours in the constructor's order; DARK is also the fallback in of()
     * and the palette for the embedded hub panel.
     */
    private static final Theme DARK = new Theme(new int[]{
        0xFF2A3A5C, 0xFF33456B, 0xFF0F1730, 0xFF2E3F62, 0xFF141E36, 0xFF4F8DFF, 0xFF1A2647, 0xFF283654, 0xFF111A30,
        0xFFFFFFFF, 0xFFD9E3F5, 0xFFA9B8D2, 0xFF7C8CAA, 0xFF6B7B99, 0xFF4F8DFF, 0xFF9CC0FF,
        0xFF243354, 0xFF101830, 0xFFFFFFFF, 0xFF0F1830, 0xFF7EE2A8, 0xFFF0C15E});

    private static final Theme LIGHT = new Theme(new int[]{
        0xFF3D8FD6, 0xFF9CC3E8, 0xFFE9EFF8, 0xFF8FA9C8, 0xFFFFFFFF, 0xFF2E7FD0, 0xFFD9E8FA, 0xFFC5CEDA, 0xFFEEF1F5,
        0xFF1B2740, 0xFF33445F, 0xFF4A5C7A, 0xFF8A97AD, 0xFF5A6B88, 0xFFB07A00, 0xFF1F6FC0, 0xFF8FA9C8, 0xFFDCE6F4, 0xFF1B2740,
        0xFFDCE6F4, 0xFF1E8A3A, 0xFFB07A00});

    private static final Theme GOLD = new Theme(new int[]{
        0xFFE0A526, 0xFF7A5410, 0xFF1F1608, 0xFF8A6A25, 0xFF2E2210, 0xFFFFD25A, 0xFF47341A, 0xFF3F3220, 0xFF1A1308,
        0xFFFFF3D6, 0xFFEBD9A8, 0xFFD9BD80, 0xFF9C8556, 0xFFB59B5E, 0xFFFFD25A, 0xFFFFD25A, 0xFF8A6A25, 0xFF150F05, 0xFFFFFFFF,
        0xFF1A1308, 0xFF9CE88A, 0xFFFFD25A});

    private static final Theme NEON = new Theme(new int[]{
        0xFFB04CFF, 0xFF3A1566, 0xFF120A24, 0xFF5B3A9A, 0xFF1E1240, 0xFF2DE2E6, 0xFF2E1A66, 0xFF3A2D5C, 0xFF160E2C,
        0xFFFFFFFF, 0xFFD9CCFF, 0xFFB4A3E6, 0xFF8574B0, 0xFF8E7EC4, 0xFF2DE2E6, 0xFFFF5FD2, 0xFF4A2F85, 0xFF0B0618,
        0xFFFFFFFF, 0xFF160E2C, 0xFF5CFFB0, 0xFFFFD84D});

    private static final Theme FOREST = new Theme(new int[]{
        0xFF3FB37A, 0xFF14452E, 0xFF0D1F17, 0xFF2F6B4C, 0xFF143326, 0xFFE8C65A, 0xFF1F4A37, 0xFF2A4538, 0xFF0F2219,
        0xFFF2FFF6, 0xFFCDE8D8, 0xFFA0C9B3, 0xFF76927F, 0xFF6FA086, 0xFFE8C65A, 0xFF7CFFB2, 0xFF2A5C43, 0xFF07130D,
        0xFFFFFFFF, 0xFF0F2219, 0xFF8CFF9A, 0xFFE8C65A});

    public static Theme of(Id id) {
        // DARK is reached through default; a null id throws NullPointerException from the switch.
        return switch (id) {
            case LIGHT -> LIGHT;
            case GOLD -> GOLD;
            case NEON -> NEON;
            case FOREST -> FOREST;
            default -> DARK;
        };
    }

    /** Theme the menus render with right now. The embedded panel under the hub
     *  style always uses DARK; otherwise the player's chosen theme is used. */
    public static Theme current() {
        if (Embed.panel() && Skin.hub()) return DARK;
        // UiSettings is read on every call with no caching, so a newly chosen theme applies from
        // the next draw.
        return of(UiSettings.theme());
    }
}
