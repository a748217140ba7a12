/*
 * Global static flag that drawing code checks to know whether it is rendering inside a panel of
 * the unified menu. Calls to begin() and end() bracket such drawing, and an open
 * UnifiedShellScreen also counts as a panel.
 */
package fr.draronor.unified.ui;

import net.minecraft.client.Minecraft;

/** Drapeau de rendu : indique qu'un dessin a lieu dans un panneau du menu unifié. */
public final class Embed {

    private static boolean panel;

    private Embed() {
    }

    /** Vrai entre begin() et end(), ou quand le menu unifié est ouvert. */
    public static boolean panel() {
        return panel || Minecraft.getInstance().screen instanceof UnifiedShellScreen;
    }

    public static void begin() {
        panel = true;
    }

    public static void end() {
        panel = false;
    }
}
