/*
 * Layout helpers shared by the jobs screens. scale fits a design box into the screen, leaving a
 * small margin on every side, then applies the player's interface size from UiSettings; screens
 * call it from init, so a size change shows after a rebuild. GEAR is the settings gear as pixel
 * art, one unit per '#'. The quests Layout reuses fit and GEAR.
 */
package fr.draronor.jobs.ui;

/** Mise à l'échelle des panneaux et dessin de l'engrenage des réglages. */
public final class Layout {

    /** Marge laissée de chaque côté de l'écran, en pixels. */
    private static final int MARGIN = 8;

    /**
     * Engrenage 12×12 dessiné unité par unité ('#' = plein) dans un bouton de 22×22, à 5 unités du
     * bord.
     */
    public static final String[] GEAR = {
        ".....##.....",
        "..#..##..#..",
        ".##########.",
        "..########..",
        "..###..###..",
        "####....####",
        "####....####",
        "..###..###..",
        "..########..",
        ".##########.",
        "..#..##..#..",
        ".....##.....",
    };

    private Layout() {
    }

    /** Échelle du panneau : tient dans l'écran avec une marge, puis taille de l'UI réglée. */
    public static float scale(int screenW, int screenH, int designW, int designH) {
        return fit(screenW, screenH, designW, designH, UiSettings.uiSize());
    }

    /**
     * The smaller of the two axis ratios, so the whole box fits: a 430×298 box on a 960×540
     * screen gives min(944 / 430, 524 / 298) = 1.758, times uiSize.
     */
    public static float fit(int screenW, int screenH, int designW, int designH, double uiSize) {
        float fit = Math.min((screenW - 2f * MARGIN) / designW, (screenH - 2f * MARGIN) / designH);
        return fit * (float) uiSize;
    }
}
