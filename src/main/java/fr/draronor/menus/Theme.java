/*
 * Defines named color palettes and selects the one that menu rendering draws with. Each palette
 * constant passes a flat array of packed color ints, which the constructor unpacks by position
 * into named fields. byId resolves a configured theme id and falls back to DARK. use and current
 * keep a single static active palette that overrides the configured main theme while it is set.
 */
package fr.draronor.menus;

/** Palette de couleurs d'un thème de menu. */
public final class Theme {
    /**
     * byId compares against this case-insensitively. label is the human-readable name.
     */
    public final String id;
    public final String label;

    /**
     * Packed ARGB ints, all filled from the constructor array in exactly the order the fields are
     * declared here.
     */
    public final int frameOuter, frameTopEnd, frameDark1, frameDark2, bgTop, bgBottom, rivet, rivetHi;
    public final int headerBoxOuter, headerBoxInner, titleColor, subtitleColor, pageColor;
    public final int bannerTop, bannerBottom, bannerBorder, bannerText;
    public final int tileTop, tileBottom, tileBorder, tileBorderIn;
    public final int hoverTop, hoverBottom, hoverBorder, hoverBorderIn;
    public final int footTop, footBottom, titleText, subText, subTextHover, hintColor;
    /**
     * Passed separately from the color array: true for DARK and GOLD, false for LIGHT.
     */
    public final boolean textShadow;
    public final int cellEmpty, cellBorder, priceBuy, priceSell;

    /**
     * The grouping comments document the positional order that the constructor reads. Each theme
     * must supply 35 values in this same order.
     */
    public static final Theme DARK = new Theme("dark", "Sombre", new int[]{
            // frameOuter, frameTopEnd, frameDark1, frameDark2, bgTop, bgBottom, rivet, rivetHi
            0xFF080C18, 0xFF1E2A4C, 0xFF0E1730, 0xFF121C36, 0xFF141E38, 0xFF0B1224, 0xFF2E3F62, 0xFF9CC0FF,
            // headerBoxOuter, headerBoxInner, titleColor, subtitleColor, pageColor
            0xFF2A3A5C, 0xFF141E36, 0xFFE7EEFC, 0xFF9AAAC6, 0xFF4F8DFF,
            // bannerTop/Bottom/border/text
            0xFF1E2A4C, 0xFF141E36, 0xFF4F8DFF, 0xFFE7EEFC,
            // tileTop/Bottom/border/borderIn
            0xFF18233F, 0xFF111A30, 0xFF2E3F62, 0xFF243354,
            // hoverTop/Bottom/border/borderIn
            0xFF1E2A4C, 0xFF172140, 0xFF4F8DFF, 0xFF9CC0FF,
            // footTop/Bottom, titleText, subText, subTextHover, hintColor
            0xFF16213E, 0xFF0F1830, 0xFFE7EEFC, 0xFFA9B8D2, 0xFFD9E3F5, 0xFF4F8DFF,
            // cellEmpty, cellBorder, priceBuy, priceSell
            0xFF101830, 0xFF243354, 0xFF7EE2A8, 0xFFF0C15E}, true);

    /**
     * Uses the same 35-value order without grouping comments. Unlike the others, the cellEmpty
     * entry here has a high byte below FF.
     */
    public static final Theme LIGHT = new Theme("light", "Clair", new int[]{
            0xFF3A78B8, 0xFFC8A94A, 0xFF9FB4D0, 0xFFB9CAE2, 0xFFE9EFF8, 0xFFCFDBEC, 0xFFB08D3C, 0xFFF0D98C,
            0xFF8FA6C6, 0xFFD9DEE8, 0xFFA66A00, 0xFF1F6FB5, 0xFF4B5F82, 0xFFF6F9FD, 0xFFE6EDF7, 0xFF9FB4D0,
            0xFF8A5C00, 0xFFF7FAFE, 0xFFE8EFF9, 0xFF8FA6C6,
            0xFFC9D6EA, 0xFFFFF4D6, 0xFFFFE8AD, 0xFFE0A020,
            0xFFF2D58A, 0xFFEAF0F9, 0xFFDCE6F4, 0xFF1B2A44, 0xFF4B5F82, 0xFF2B3E5E,
            0xFFFFFFFF,
            0x55A8B8D0, 0xFF9FB4D0, 0xFF1E8A4A, 0xFFA66A00}, false);

    /**
     * The values are packed several groups per line, but the sequence still follows the
     * constructor's reading order, ending with cellEmpty, cellBorder, priceBuy and priceSell.
     */
    public static final Theme GOLD = new Theme("gold", "Doré", new int[]{
            0xFFD9A62E, 0xFFFFE08A, 0xFF3A2A10, 0xFF6B4D18, 0xFF2C1F0E, 0xFF140D05, 0xFFE0B040, 0xFFFFE9A8,
            0xFF5A4318, 0xFF2B2014, 0xFFFFD166, 0xFFFFF1C2, 0xFFC9A55A, 0xFF241907, 0xFF190F04, 0xFF8A6A22,
            0xFFFFD166, 0xFF2B1E0E, 0xFF382812, 0xFF9A7428, 0xFF4A3412, 0xFF5A4214, 0xFF4A3510, 0xFFFFE08A,
            0xFFB88A24, 0xFF3A2A12, 0xFF2A1D0B, 0xFFFFF1C9, 0xFFC4A262, 0xFFFFE8B0, 0xFFFFE9B0,
            0x66120A02, 0xFF6B4D18, 0xFFB5E86A, 0xFFFFD166}, true);

    /** Tous les thèmes disponibles. */
    public static final Theme[] ALL = {DARK, LIGHT, GOLD};

    /**
     * The array is read sequentially through i. A shorter array throws
     * ArrayIndexOutOfBoundsException, and any values beyond the 35th are ignored.
     */
    private Theme(String id, String label, int[] c, boolean textShadow) {
        this.id = id;
        this.label = label;
        int i = 0;
        frameOuter = c[i++]; frameTopEnd = c[i++]; frameDark1 = c[i++]; frameDark2 = c[i++];
        bgTop = c[i++]; bgBottom = c[i++]; rivet = c[i++]; rivetHi = c[i++];
        headerBoxOuter = c[i++]; headerBoxInner = c[i++]; titleColor = c[i++]; subtitleColor = c[i++]; pageColor = c[i++];
        bannerTop = c[i++]; bannerBottom = c[i++]; bannerBorder = c[i++]; bannerText = c[i++];
        tileTop = c[i++]; tileBottom = c[i++]; tileBorder = c[i++]; tileBorderIn = c[i++];
        hoverTop = c[i++]; hoverBottom = c[i++]; hoverBorder = c[i++]; hoverBorderIn = c[i++];
        footTop = c[i++]; footBottom = c[i++]; titleText = c[i++]; subText = c[i++]; subTextHover = c[i++]; hintColor = c[i++];
        cellEmpty = c[i++]; cellBorder = c[i++]; priceBuy = c[i++]; priceSell = c[i++];
        this.textShadow = textShadow;
    }

    /** Retrouve un theme par id (sinon DARK). */
    public static Theme byId(String id) {
        // A null id is treated as the empty string, and other ids are trimmed. So " GOLD "
        // resolves to GOLD, while an unknown id such as "blue" falls through to DARK.
        for (Theme t : ALL) if (t.id.equalsIgnoreCase(id == null ? "" : id.trim())) return t;
        return DARK;
    }

    /** Theme du menu principal. */
    public static Theme main() { return byId(MenuConfig.themeId()); }

    /** Theme configuré pour une portée donnée. */
    public static Theme forScope(String scope) { return byId(MenuConfig.themeId(scope)); }

    // Palette active pour le rendu des menus ; à défaut, le theme principal.
    private static Theme active;
    /**
     * Passing null clears the override, so current returns to the configured main theme.
     */
    public static void use(Theme t) { active = t; }
    /**
     * With no override set, the configured theme is resolved again through MenuConfig on every
     * call.
     */
    public static Theme current() { return active != null ? active : main(); }

    
}
