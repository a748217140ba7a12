/*
 * Draws a panel button in design units. The pose is moved to the widget position and scaled, so
 * all drawing uses coordinates from 0 to designW and 0 to designH, while the hit box is the
 * rounded scaled size. The frame comes from the theme's card colours when Skin.classic() is true,
 * and from Skin.button otherwise. The style then adds the content: a chip with an icon and a bold
 * title, a painter supplied by the caller, or a centred label with an optional cross. Title,
 * accent, hint, painter and selection can change and are read on every frame.
 */
package fr.draronor.quests.widget;

import fr.draronor.quests.ui.Skin;
import fr.draronor.quests.ui.Theme;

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
 * Bouton cliquable du panneau, dessiné à l'échelle donnée à partir de ses dimensions de conception.
 * Libellé, accent, bulle d'aide et dessin libre se mettent à jour en place.
 */
public final class PanelButton extends AbstractWidget {
    /**
     * FOOTER has no case of its own and uses the default centred-label branch.
     */
    public enum Style { FOOTER, CHIP, CUSTOM }

    /** Dessin libre dans le repère du bouton (designW × designH). */
    @FunctionalInterface
    public interface Painter {
        void paint(GuiGraphicsExtractor g, Font font, int w, int h, boolean hovered, boolean active);
    }

    private final float scale;
    private final int designW;
    private final int designH;
    private final Style style;
    private final Identifier texture;
    private final boolean closeStyle;
    private final Runnable onPress;

    /**
     * Stored and returned to callers only; this class never draws it.
     */
    private String hint;
    private String title;
    private int accent;
    private Painter painter;
    /**
     * Selected state. It draws like hover but does not change clicking.
     */
    private boolean selected;

    public PanelButton(int x, int y, float scale, int designW, int designH, Style style, Identifier texture,
            String title, int accent, boolean closeStyle, String hint, Runnable onPress) {
        // The size is fixed here: designW 120 at scale 1.5 gives a width of 180 pixels.
        super(x, y, Math.round(designW * scale), Math.round(designH * scale), Component.literal(title));
        this.scale = scale;
        this.designW = designW;
        this.designH = designH;
        this.style = style;
        this.texture = texture;
        // setTitle changes only this drawn text, not the widget message given to super.
        this.title = title;
        this.accent = accent;
        this.closeStyle = closeStyle;
        this.hint = hint;
        this.onPress = onPress;
    }

    public String hint() { return hint; }

    public void setHint(String hint) { this.hint = hint; }

    public void setTitle(String title) { this.title = title; }

    public void setAccent(int accent) { this.accent = accent; }

    public void setPainter(Painter painter) { this.painter = painter; }

    /** Affiche le bouton comme sélectionné, indépendamment du survol. */
    public void setSelected(boolean selected) { this.selected = selected; }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        boolean over = isHoveredOrFocused();
        // A disabled button is still drawn, in the off colours.
        boolean on = active;
        Font font = Minecraft.getInstance().font;
        int border, bg, text;

        g.pose().pushMatrix();
        g.pose().translate(getX(), getY());
        g.pose().scale(scale, scale);

        Theme t = Theme.current();
        boolean classic = Skin.classic();
        if (classic) {
            border = !on ? t.cardBorderOff : ((over || selected) ? t.cardBorderHover : t.cardBorder);
            bg = !on ? t.cardBgOff : ((over || selected) ? t.cardBgHover : t.cardBg);
            text = on ? t.text : t.dim;
            if (on && (over || selected)) {
                // Keeps the hover colour's RGB and sets new alpha values to draw two translucent
                // halo rings, 2 and 1 units outside the frame.
                int glow = t.cardBorderHover & 0xFFFFFF;
                g.fill(-2, -2, designW + 2, designH + 2, glow | 0x30000000);
                g.fill(-1, -1, designW + 1, designH + 1, glow | 0x60000000);
            }
            // cadre, fond, reflet haut et ombre basse
            g.fill(0, 0, designW, designH, border);
            g.fill(1, 1, designW - 1, designH - 1, bg);
            g.fill(1, 1, designW - 1, 2, 0x22FFFFFF);
            g.fill(1, designH - 2, designW - 1, designH - 1, 0x33000000);
        } else {
            // Close buttons pass the same colour as the cross below; other buttons pass 0.
            Skin.button(g, designW, designH, t, over, on, selected, closeStyle ? 0xFFE0443E : 0);
            text = Skin.buttonText(t, on, selected);
        }

        switch (style) {
            case CHIP -> {
                // Accent strip 3 units wide along the left edge, drawn only in the classic skin
                // and greyed when inactive.
                if (classic) g.fill(1, 1, 4, designH - 1, on ? accent : t.cardBorderOff);
                // The icon is at most 18 units and leaves at least 3 above and below: designH 20
                // gives 14, placed at iy 3.
                int dim = Math.min(18, designH - 6);
                int ix = 8;
                int iy = (designH - dim) / 2;
                if (texture != null) {
                    // Draws the whole 64×64 texture scaled down to dim by dim.
                    g.blit(RenderPipelines.GUI_TEXTURED, texture, ix, iy, 0f, 0f, dim, dim, 64, 64, 64, 64);
                }
                g.text(font, Component.literal(title).withStyle(ChatFormatting.BOLD),
                        ix + dim + 6, (designH - 8) / 2, text, true);
            }
            case CUSTOM -> {
                if (painter != null) painter.paint(g, font, designW, designH, over, on);
            }
            default -> {
                if (classic) g.fill(1, 1, 4, designH - 1, on ? accent : t.cardBorderOff);
                MutableComponent label = Component.literal(title);
                // A label wider than the button gives a negative lx and spills over both sides.
                int lx = (designW - font.width(label)) / 2;
                g.text(font, label, lx, (designH - 8) / 2, text, true);
                if (closeStyle) {
                    // croix rouge à gauche du libellé
                    int cx = lx - 14;
                    int cy = (designH - 7) / 2;
                    int xc = 0xFFE0443E;
                    for (int i = 0; i < 7; i++) {
                        // On row i two 2×1 pieces sit on opposite diagonals, and seven rows form
                        // the X.
                        g.fill(cx + i, cy + i, cx + i + 2, cy + i + 1, xc);
                        g.fill(cx + 6 - i, cy + i, cx + 8 - i, cy + i + 1, xc);
                    }
                }
            }
        }
        // Undoes the translate and scale so later widgets draw in screen coordinates.
        g.pose().popMatrix();
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        onPress.run();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
