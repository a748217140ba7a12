/*
 * Shows a clickable card whose frame and content are drawn on a fixed design grid, then scaled to
 * the screen. Every render pushes a pose that translates to the widget position and scales, so the
 * frame and the Painter both draw from (0,0) to (designW, designH). Colours are read from Theme's
 * static fields on each frame, so a palette switch shows without rebuilding the card.
 */
package fr.elvilia.menu.ui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Tuile cliquable façon carte : rendu custom sur une grille de conception donnée, mis à l'échelle
 * de {@code scale}. {@code Painter} dessine le contenu à l'échelle logique. {@code frame} contrôle
 * le cadre (bordure + fond + reflet). Respecte {@code active} (grisé, pas de clic) et l'état survolé.
 */
public final class CardButton extends AbstractWidget {

    /**
     * Public and mutable: turning it off skips border, background and reflection, leaving only the
     * Painter's drawing.
     */
    public boolean frame = true;

    @FunctionalInterface
    public interface Painter {
        /** Dessine le contenu à l'échelle logique : hovered = survolé ou focalisé, active = actif. */
        void paint(GuiGraphicsExtractor gg, boolean hovered, boolean active, int designW, int designH);
    }

    private final float scale;
    private final int designW;
    private final int designH;
    private final Painter painter;
    private final Runnable onPress;
    private String hint = "";

    /** Infobulle ; vide si aucune. */
    public String hint() { return hint; }
    /**
     * Null is stored as the empty string, so hint() never returns null.
     */
    public void setHint(String hint) { this.hint = hint == null ? "" : hint; }

    public CardButton(int x, int y, float scale, int designW, int designH, Painter painter, Runnable onPress) {
        // The real bounds are rounded, so designW 18 at scale 1.5 gives a 27-pixel-wide widget;
        // the message stays empty because the Painter draws any label.
        super(x, y, Math.round(designW * scale), Math.round(designH * scale), Component.literal(""));
        this.scale = scale;
        this.designW = designW;
        this.designH = designH;
        this.painter = painter;
        this.onPress = onPress;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor gg, int mouseX, int mouseY, float partial) {
        boolean h = isHoveredOrFocused();
        gg.pose().pushMatrix();
        gg.pose().translate(getX(), getY());
        gg.pose().scale(scale, scale);

        // Inactive takes precedence over hover, so a greyed card never lights up.
        int border = !active ? Theme.CARD_BORDER_OFF : h ? Theme.CARD_BORDER_HOVER : Theme.CARD_BORDER;
        int bg = !active ? Theme.CARD_BG_OFF : h ? Theme.CARD_BG_HOVER : Theme.CARD_BG;
        if (frame) {
            // Two rectangles, each inset one pixel on one axis, leave the four corner pixels empty
            // for a softened outline; the background repeats this one pixel further in.
            if (Theme.verre) {
                gg.fill(1, 0, designW - 1, designH, border);
                gg.fill(0, 1, designW, designH - 1, border);
                gg.fill(2, 1, designW - 2, designH - 1, bg);
                gg.fill(1, 2, designW - 1, designH - 2, bg);
                gg.fill(2, 1, designW - 2, 2, 0x33FFFFFF);
            } else {
                gg.fill(0, 0, designW, designH, border);
                gg.fill(1, 1, designW - 1, designH - 1, bg);
                gg.fill(1, 1, designW - 1, 2, 0x22FFFFFF);
            }
        }

        // Runs after the frame so the content sits on top; popMatrix must follow to restore the
        // caller's transform.
        painter.paint(gg, h, active, designW, designH);
        gg.pose().popMatrix();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {}

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // The button and double-click flag are ignored.
        if (active && onPress != null) onPress.run();
    }
}
