/*
 * Resolves icon names to PNG textures under the draronor_menus namespace and draws them as scaled
 * squares.
 */
package fr.draronor.unified.ui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/** Icônes du menu unifié : textures PNG 64x64 dessinées par blit. */
public final class Icons {

    private Icons() {
    }

    public static Identifier id(String name) {
        return Identifier.fromNamespaceAndPath("draronor_menus", "textures/gui/icons/" + name + ".png");
    }

    public static void draw(GuiGraphicsExtractor g, String name, int x, int y, int size) {
        // Samples the whole 64x64 texture and scales it into a size-by-size square at (x, y).
        // CardsPanel, for example, draws it at 26 pixels.
        g.blit(RenderPipelines.GUI_TEXTURED, id(name), x, y, 0.0F, 0.0F, size, size, 64, 64, 64, 64);
    }
}
