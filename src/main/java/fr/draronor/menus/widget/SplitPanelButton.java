/*
 * A panel button split vertically into two halves, each with its own icon, title, subtitle,
 * accent, hint and action. Rendering records which half the mouse is over in hoverHalf, and hint()
 * reads that value. A click picks the action by comparing the click x with the widget's on-screen
 * midpoint. The parent's drawing is fully replaced, so the parent only supplies bounds, scale
 * handling and the narration message.
 */
package fr.draronor.menus.widget;

import fr.draronor.menus.Theme;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/** Onglet scindé en deux moitiés, chacune avec sa propre icône/titre/couleur/action. */
public final class SplitPanelButton extends PanelButton {
    /**
     * A smaller 22-unit icon so that it fits within half the width.
     */
    private static final int ICON = 22, ICON_TEX = 64;

    private final float scale;
    private final int designW, designH;
    private final Identifier iconL, iconR;
    private final String titleL, subL, titleR, subR;
    private final int accentL, accentR;
    private final String hintL, hintR;
    private final Runnable actionL, actionR;
    /**
     * 0 means left and 1 means right. The value is kept between frames, so it stays on the last
     * hovered half and starts on the left.
     */
    private int hoverHalf = 0;

    public SplitPanelButton(int x, int y, float scale, int designW, int designH,
                            Identifier iconL, String titleL, String subL, int accentL, String hintL, Runnable actionL,
                            Identifier iconR, String titleR, String subR, int accentR, String hintR, Runnable actionR) {
        // The parent is built with the left-half values. Its fields are private, so this class
        // keeps its own copies of the scale, the sizes and both halves.
        super(x, y, scale, designW, designH, iconL, titleL, subL, accentL, false, hintL, actionL);
        this.scale = scale;
        this.designW = designW;
        this.designH = designH;
        this.iconL = iconL;
        this.iconR = iconR;
        this.titleL = titleL;
        this.subL = subL;
        this.titleR = titleR;
        this.subR = subR;
        this.accentL = accentL;
        this.accentR = accentR;
        this.hintL = hintL;
        this.hintR = hintR;
        this.actionL = actionL;
        this.actionR = actionR;
    }

    @Override
    public String hint() {
        // Reports the left or right hint from the half recorded during the last render.
        return hoverHalf == 0 ? hintL : hintR;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        Theme t = Theme.current();
        Font font = Minecraft.getInstance().font;
        boolean hover = isHoveredOrFocused();
        if (hover && mx >= getX()) {
            // The mouse offset is converted to design units before comparing. For example, at
            // scale 0.5 with designW 200, an offset of 60 becomes 120, which is at least 100 and
            // so selects the right half.
            double local = (mx - getX()) / scale;
            hoverHalf = local < designW / 2.0 ? 0 : 1;
        }

        g.pose().pushMatrix();
        g.pose().translate(getX(), getY());
        g.pose().scale(scale, scale);

        int mid = designW / 2;
        int dh = designH;
        for (int side = 0; side < 2; side++) {
            // The left half covers 0 to mid and the right half covers mid to designW. With an odd
            // width, the right half gets the extra unit.
            int x0 = side == 0 ? 0 : mid, x1 = side == 0 ? mid : designW;
            // Only the half under the mouse highlights; the other half keeps the tile colours even
            // while the widget is hovered.
            boolean hot = hover && hoverHalf == side;
            Ui.gradient(g, x0 + 1, 1, x1 - 1, dh - 1, hot ? t.hoverTop : t.tileTop, hot ? t.hoverBottom : t.tileBottom);
            Ui.frame(g, x0, 0, x1, dh, hot ? t.hoverBorder : t.tileBorder);
            Ui.frame(g, x0 + 1, 1, x1 - 1, dh - 1, hot ? t.hoverBorderIn : t.tileBorderIn);

            int cx = (x0 + x1) / 2;
            int accent = side == 0 ? accentL : accentR;
            // The halo spans cx-13 to cx+13 and y 4 to 28 around the icon drawn at y 5. Masking
            // keeps the accent's RGB and sets the alpha byte to 0x33.
            g.fill(cx - ICON / 2 - 2, 4, cx + ICON / 2 + 2, 28, (accent & 0x00FFFFFF) | 0x33000000);
            g.blit(RenderPipelines.GUI_TEXTURED, side == 0 ? iconL : iconR,
                    cx - ICON / 2, 5, 0, 0, ICON, ICON, ICON_TEX, ICON_TEX, ICON_TEX, ICON_TEX);
            // Le titre et le sous-titre sont réduits pour tenir dans la moitié.
            fitText(g, font, side == 0 ? titleL : titleR, cx, 31, mid - 8, t.titleText, t.textShadow);
            fitText(g, font, side == 0 ? subL : subR, cx, 42, mid - 8,
                    hot ? t.subTextHover : t.subText, t.textShadow);
            g.fill(x0 + 5, dh - 3, x1 - 5, dh - 2, (accent & 0x00FFFFFF) | 0xAA000000);
        }
        // Losanges sur la séparation, en haut et en bas.
        for (int y : new int[]{5, dh - 6}) {
            g.fill(mid - 1, y - 3, mid + 1, y + 3, t.hoverBorder);
            g.fill(mid - 2, y - 2, mid + 2, y + 2, t.hoverBorder);
        }
        g.pose().popMatrix();
    }

    /** Dessine {@code s} centré en {@code cx} ; rétréci uniquement s'il dépasse {@code maxW}. */
    private static void fitText(GuiGraphicsExtractor g, Font font, String s, int cx, int y, int maxW, int color, boolean shadow) {
        int tw = font.width(s);
        // Text is only shrunk, never enlarged. For example, a width of 80 with maxW 60 gives k =
        // 0.75, and the translate puts the left edge at cx - 30 so the scaled text stays centred.
        float k = tw <= maxW ? 1.0f : maxW / (float) tw;
        g.pose().pushMatrix();
        g.pose().translate(cx - tw * k / 2f, y);
        g.pose().scale(k, k);
        g.text(font, s, 0, 0, color, shadow);
        g.pose().popMatrix();
    }

    @Override
    public void onClick(MouseButtonEvent click, boolean doubled) {
        // The split is tested in screen pixels using the scaled width. selected and rightAction
        // play no part in the split click.
        if (click.x() < getX() + getWidth() / 2.0) actionL.run();
        else actionR.run();
    }
}
