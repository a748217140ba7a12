/*
 * Layout helpers of the quest screens, shared with the jobs module: the same fit with a margin and
 * the same gear, scaled here by the quests' own interface size.
 */
package fr.draronor.quests.ui;

/** Mise à l'échelle des panneaux et engrenage des réglages. */
public final class Layout {
    /** Engrenage 12×12, un '#' par unité, dessiné à 5 unités du coin d'une case de 22×22. */
    public static final String[] GEAR = fr.draronor.jobs.ui.Layout.GEAR;

    private Layout() {}

    /** Échelle à laquelle le panneau tient dans l'écran avec une marge, fois la taille de l'UI. */
    public static float scale(int screenW, int screenH, int designW, int designH) {
        return fr.draronor.jobs.ui.Layout.fit(screenW, screenH, designW, designH, UiSettings.uiSize());
    }
}
