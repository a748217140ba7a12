/*
 * A self-drawn clickable widget whose layout is written in design units and scaled to the screen.
 * The constructor sizes the hit box as the rounded design size times the scale, and rendering
 * pushes a matrix translated to the widget position and scaled, so every fill uses design
 * coordinates. A background comes first, either classic theme fills or the Skin, then content
 * chosen by style: a centred label with an optional red cross, an icon with a bold label, or a
 * delegated painter. Title, accent, hint, painter and selection can change between frames, and a
 * click runs onPress.
 */
package fr.draronor.jobs.widget;

import fr.draronor.jobs.ui.Skin;
import fr.draronor.jobs.ui.Theme;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;

/**
 * Le bouton custom du panneau, entièrement auto-dessiné (skin ou classique),
 * à n'importe quelle taille design mise à l'échelle.
 */
public final class PanelButton extends AbstractWidget {

    /** Peinture propre du style CUSTOM : appelée sur la matrice du bouton (coordonnées design). */
    @FunctionalInterface
    public interface Painter {
        /**
         * Receives coordinates already translated and scaled, so (0,0) to (designW,designH) covers
         * the button. The selected flag is not passed.
         */
        void paint(GuiGraphicsExtractor g, Font font, int designW, int designH, boolean hover, boolean active);
    }

    public enum Style { FOOTER, CHIP, CUSTOM }

    /**
     * Used both for the hit-box size in the constructor and for the drawing transform, which keeps
     * the two aligned.
     */
    private final float scale;
    private final int designW;
    private final int designH;
    private final Style style;
    private final Identifier icon;
    private final boolean closeStyle;
    private final Runnable onPress;
    /**
     * setTitle changes only the drawn label; the Component given to the superclass keeps the
     * constructor's title.
     */
    private String title;
    private int accent;
    /**
     * Stored and exposed through hint(), but not drawn by this widget.
     */
    private String hint;
    private Painter painter;
    private boolean selected;

    public PanelButton(int x, int y, float scale, int designW, int designH, Style style,
                       Identifier icon, String title, int accent, boolean closeStyle,
                       String hint, Runnable onPress) {
        // Example: designW 120 at scale 0.75 gives a 90 px wide hit box.
        super(x, y, Math.round(designW * scale), Math.round(designH * scale), Component.literal(title));
        this.scale = scale;
        this.designW = designW;
        this.designH = designH;
        this.style = style;
        this.icon = icon;
        this.title = title;
        this.accent = accent;
        this.closeStyle = closeStyle;
        this.hint = hint;
        this.onPress = onPress;
    }

    public String hint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAccent(int accent) {
        this.accent = accent;
    }

    public void setPainter(Painter painter) {
        this.painter = painter;
    }

    /** État « sélectionné » (onglet actif) : bordure et fond de survol, comme le survol. */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Keyboard focus highlights the button just as mouse hover does.
        boolean hot = isHoveredOrFocused();
        boolean on = active;
        Font font = Minecraft.getInstance().font;

        g.pose().pushMatrix();
        // Translating before scaling puts the position in screen pixels and the contents in design
        // units.
        g.pose().translate(getX(), getY());
        g.pose().scale(scale, scale);

        Theme t = Theme.current();
        boolean classic = Skin.classic();
        int text;
        if (classic) {
            // Inactive wins over every other state; otherwise hover or selection picks the hover
            // colours.
            int border = !on ? t.cardBorderOff : (hot || selected) ? t.cardBorderHover : t.cardBorder;
            int fill = !on ? t.cardBgOff : (hot || selected) ? t.cardBgHover : t.cardBg;
            text = on ? t.text : t.dim;
            if (on && (hot || selected)) { // halo du survol — invisible pour un bouton actif au repos
                // Keeps the RGB of the hover border and adds alpha: a fainter ring two units out
                // and a stronger ring one unit out.
                int halo = t.cardBorderHover & 0x00FFFFFF;
                g.fill(-2, -2, designW + 2, designH + 2, halo | 0x30000000);
                g.fill(-1, -1, designW + 1, designH + 1, halo | 0x60000000);
            }
            // A full rectangle in the border colour, then a fill inset by one unit, leaves a
            // one-unit border.
            g.fill(0, 0, designW, designH, border);
            g.fill(1, 1, designW - 1, designH - 1, fill);
            g.fill(1, 1, designW - 1, 2, 0x22FFFFFF); // reflet du haut
            g.fill(1, designH - 2, designW - 1, designH - 1, 0x33000000);
        } else {
            // When closeStyle is set, the Skin gets the same red ARGB value used for the cross;
            // otherwise it gets 0.
            Skin.button(g, designW, designH, t, hot, on, selected, closeStyle ? 0xFFE0443E : 0);
            text = Skin.buttonText(t, on, selected);
        }

        switch (style) {
            case FOOTER -> {
                if (classic) {
                    g.fill(1, 1, 4, designH - 1, on ? accent : t.cardBorderOff); // bande d'accent
                }
                MutableComponent lbl = Component.literal(title);
                // Centres the label horizontally, and (designH - 8) / 2 centres an 8-unit band
                // vertically; designH 20 gives y 6.
                int tx = (designW - font.width(lbl)) / 2;
                g.text(font, lbl, tx, (designH - 8) / 2, text, true);
                if (closeStyle) { // petite croix rouge avant le titre
                    // Each row draws a 2-unit-wide step of both diagonals over seven rows, so the
                    // cross spans 8 units and starts 14 units left of the label, leaving a 6-unit
                    // gap.
                    int xmx = tx - 14;
                    int xmy = (designH - 7) / 2;
                    for (int i = 0; i < 7; i++) {
                        g.fill(xmx + i, xmy + i, xmx + i + 2, xmy + i + 1, 0xFFE0443E);
                        g.fill(xmx + 6 - i, xmy + i, xmx + 8 - i, xmy + i + 1, 0xFFE0443E);
                    }
                }
            }
            case CHIP -> {
                if (classic) {
                    g.fill(1, 1, 4, designH - 1, on ? accent : t.cardBorderOff);
                }
                // The icon is at most 18 units and leaves 3 units above and below; designH 20
                // gives a 14-unit icon. The blit draws the whole 64x64 texture into that square.
                int iconSize = Math.min(18, designH - 6);
                int ix = 8;
                int iy = (designH - iconSize) / 2;
                if (icon != null) {
                    g.blit(RenderPipelines.GUI_TEXTURED, icon, ix, iy, 0.0F, 0.0F, iconSize, iconSize, 64, 64, 64, 64);
                }
                // The label offset always reserves room for the icon, even when icon is null.
                g.text(font, Component.literal(title).withStyle(ChatFormatting.BOLD),
                        ix + iconSize + 6, (designH - 8) / 2, text, true);
            }
            case CUSTOM -> {
                if (painter != null) {
                    painter.paint(g, font, designW, designH, hot, on);
                }
            }
        }
        // Balances the push above; without it, later widgets would draw under this button's
        // transform.
        g.pose().popMatrix();
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // Runs onPress for every click that reaches onClick; the mouse button is not checked here.
        onPress.run();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
