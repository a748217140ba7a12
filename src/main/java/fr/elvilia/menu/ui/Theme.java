/*
 * Stores the UI colours as mutable static ARGB ints, read at draw time by widgets and screens,
 * plus the verre flag CardButton uses to pick its frame shape. apply sets the flag and rewrites
 * the frame, card, box and bar-background colours with one of two sets; inside the embedded panel,
 * towny then rewrites a wider set. The initial values hold only until apply or towny first runs.
 */
package fr.elvilia.menu.ui;

import fr.draronor.unified.ui.Embed;

/**
 * Palette de couleurs (ARGB), modifiée selon le mode choisi par {@link #apply(boolean)}.
 */
public final class Theme {

    public static int BORDER = 0xFF3D8FD6;
    public static int BORDER2 = 0xFF173A66;
    public static int BG = 0xFF101B33;
    public static int CARD_BORDER = 0xFF3A5A88;
    public static int CARD_BG = 0xFF1A2A47;
    public static int CARD_BORDER_HOVER = 0xFFF5C542;
    public static int CARD_BG_HOVER = 0xFF2B4B7E;
    public static int CARD_BORDER_OFF = 0xFF2A3A57;
    public static int CARD_BG_OFF = 0xFF131D33;

    public static int TEXT = 0xFFFFFFFF;
    public static int TEXT2 = 0xFFC8D6EE;
    public static int SUB = 0xFF9FB4D6;
    public static int DIM = 0xFF7F8CA6;
    public static int HINT = 0xFF6F86AD;
    public static int ACCENT = 0xFFF5C542;

    public static int HIGHLIGHT = 0xFF55CCFF;

    public static int BAR_BORDER = 0xFF2C4670;
    public static int BAR_BG = 0xFF0A1325;

    /**
     * Neither apply nor towny reassigns BAR_FILL, BAR_FILL_TOP, TOOLTIP_BG or PILL, so these stay
     * the same in every mode.
     */
    public static int BAR_FILL = 0xFF5FD35F;
    public static int BAR_FILL_TOP = 0xFF8BE98B;
    public static int BOX = 0xFF0F1A30;
    public static int GOOD = 0xFF7CFC9A;
    public static int RED = 0xFFE0443E;
    public static int TOOLTIP_BG = 0xFF0A1325;
    public static int PILL = 0xB0000000;
    public static int BG2 = 0xFF0B1124;
    public static int SIDEBAR = 0xFF080D1C;

    // Mode "verre" : cadres des cartes aux coins adoucis et reflet plus marqué.
    public static boolean verre = false;

    /** Bascule entre les deux jeux de couleurs. */
    public static void apply(boolean verre) {
        // Set first; towny may force it back to false below.
        Theme.verre = verre;
        // Both branches assign the same fields; text, accent, highlight, GOOD, RED and BAR_BORDER
        // are left alone and keep their last value.
        if (!verre) {
            BORDER = 0xFF2E6DB4;
            BORDER2 = 0xFF16305A;
            BG = 0xFF0C1226;
            BG2 = 0xFF0C1226;
            SIDEBAR = 0xFF080D1C;
            CARD_BORDER = 0xFF2C3E63;
            CARD_BG = 0xFF16213F;
            CARD_BORDER_HOVER = 0xFFF5C542;
            CARD_BG_HOVER = 0xFF2A4A82;
            CARD_BORDER_OFF = 0xFF222E4A;
            CARD_BG_OFF = 0xFF101830;
            BOX = 0xFF21407A;
            BAR_BG = 0xFF0A1020;
        } else {
            BORDER = 0xFF3B7BC4;
            BORDER2 = 0xFF1C3B6E;
            BG = 0xFF26365C;
            BG2 = 0xFF0F1830;
            SIDEBAR = 0xFF0F1830;
            CARD_BORDER = 0xFF4A6A9E;
            CARD_BG = 0xFF2B4272;
            CARD_BORDER_HOVER = 0xFFF5C542;
            CARD_BG_HOVER = 0xFF3A5C96;
            CARD_BORDER_OFF = 0xFF34476B;
            CARD_BG_OFF = 0xFF1B2744;
            BOX = 0xFF15233F;
            BAR_BG = 0xFF0A1325;
        }
        // Dans le panneau intégré, sa propre palette remplace les deux précédentes.
        if (Embed.panel()) towny();
    }

    /** Couleurs du panneau intégré : aplats opaques, sans le mode verre. */
    public static void towny() {
        // Forcing verre off makes CardButton draw square frames here even after apply(true).
        verre = false;
        BORDER = 0xFF2A3A5C;
        BORDER2 = 0xFF33456B;
        BG = 0xFF0F1730;
        BG2 = 0xFF080C18;
        SIDEBAR = 0xFF0F1830;
        CARD_BORDER = 0xFF2E3F62;
        CARD_BG = 0xFF141E36;
        CARD_BORDER_HOVER = 0xFF4F8DFF;
        CARD_BG_HOVER = 0xFF1A2647;
        CARD_BORDER_OFF = 0xFF283654;
        CARD_BG_OFF = 0xFF111A30;
        // Unlike apply, towny also sets the text and accent colours, and a later apply outside the
        // panel does not reset them.
        TEXT = 0xFFE7EEFC;
        TEXT2 = 0xFFD9E3F5;
        SUB = 0xFFA9B8D2;
        DIM = 0xFF7C8CAA;
        HINT = 0xFF6B7B99;
        ACCENT = 0xFF4F8DFF;
        HIGHLIGHT = 0xFF9CC0FF;
        BAR_BORDER = 0xFF243354;
        BAR_BG = 0xFF101830;
        BOX = 0xFF0F1830;
        GOOD = 0xFF7EE2A8;
        RED = 0xFFFF8D8D;
    }

    private Theme() {}
}
