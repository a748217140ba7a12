/*
 * A configurable menu button that draws itself in one of several styles from the Look enum and
 * runs a callback when clicked. The constructor fixes the on-screen size as the design size times
 * scale. Each frame, extractWidgetRenderState scales the pose and sends drawing to one draw method
 * per look. Those methods work in unscaled design units and share the leftText, blitIcon, veil and
 * drawX helpers. The selected, withCloseX and onRightClick setters return the same instance, so
 * they can be chained after construction.
 */
package fr.draronor.menus.widget;

import fr.draronor.menus.Theme;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Bouton parametrable pour les onglets et le hub, dessine selon un style {@link Look} :
 * rail vertical, onglet, cartes (titre + sous-titre + pastille), barre plate, verre, or et fermeture.
 */
public final class HubButton extends AbstractWidget {

    /**
     * Icon textures are taken to be 64x64. The value is passed both as the region size and as the
     * texture size, so the whole texture is scaled into whatever square is drawn.
     */
    private static final int ICON_TEX = 64;

    /**
     * Each constant picks one draw method in extractWidgetRenderState. CLOSE_B reuses drawGlass,
     * with a centred cross in place of the label.
     */
    public enum Look { RAIL, TAB, CARD_A, CARD_B, FLAT_A, GLASS_B, GOLD_B, CLOSE_B }

    private final float scale;
    /**
     * The design width and height used by every draw method, in units before scaling; the
     * clickable bounds are these sizes multiplied by scale.
     */
    private final int w, h;
    private final Look look;
    private final Identifier icon;
    private final String title, subtitle, chip, hint;
    private final int accent;
    private final Runnable onPress;
    /**
     * Optional second action; null means none. hasRightAction and runRightAction let the owning
     * code query it and trigger it.
     */
    private Runnable rightAction;
    private boolean selected;
    private boolean closeX;

    public HubButton(int x, int y, float scale, int w, int h, Look look, Identifier icon,
                     String title, String subtitle, String chip, int accent, String hint, Runnable onPress) {
        // The widget's real size is the rounded scaled size; for example w = 120 at scale 0.75
        // gives 90 px. The title also becomes the narrated message.
        super(x, y, Math.round(w * scale), Math.round(h * scale), Component.literal(title));
        this.scale = scale;
        this.w = w;
        this.h = h;
        this.look = look;
        this.icon = icon;
        this.title = title;
        // A null subtitle or chip is stored as "", so the isEmpty check and the Component.literal
        // calls in the card looks always get a string. Title and hint are kept as given.
        this.subtitle = subtitle == null ? "" : subtitle;
        this.chip = chip == null ? "" : chip;
        this.accent = accent;
        this.hint = hint;
        this.onPress = onPress;
    }

    public String hint() { return hint; }

    /**
     * Only drawRail and drawTab read selected; the other looks ignore it.
     */
    public HubButton selected(boolean s) { this.selected = s; return this; }

    /** Affiche une petite croix a gauche du libelle (style barre plate). */
    public HubButton withCloseX() { this.closeX = true; return this; }

    /** Action du clic droit. */
    public HubButton onRightClick(Runnable r) { this.rightAction = r; return this; }

    public boolean hasRightAction() { return rightAction != null; }

    public void runRightAction() { if (rightAction != null) rightAction.run(); }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        Theme t = Theme.current();
        Font font = Minecraft.getInstance().font;
        // True for keyboard focus as well as mouse hover, so focused buttons are drawn
        // highlighted.
        boolean hover = isHoveredOrFocused();
        // Everything drawn after this is in design units from (0,0). The push must be paired with
        // the popMatrix after the switch, or the scale would leak into later widgets.
        g.pose().pushMatrix();
        g.pose().translate(getX(), getY());
        g.pose().scale(scale, scale);
        switch (look) {
            case RAIL -> drawRail(g, t, font, hover);
            case TAB -> drawTab(g, t, font, hover);
            case CARD_A -> drawCardA(g, t, font, hover);
            case CARD_B -> drawCardB(g, t, font, hover);
            case FLAT_A -> drawFlat(g, t, font, hover);
            case GLASS_B -> drawGlass(g, t, font, hover, false);
            case GOLD_B -> drawGold(g, t, font, hover);
            case CLOSE_B -> drawGlass(g, t, font, hover, true);
        }
        g.pose().popMatrix();
    }

    /** Teinte du voile translucide : blanc si le theme ombre le texte, noir sinon. */
    private static int veil(Theme t) { return t.textShadow ? 0xFFFFFF : 0x000000; }

    private void blitIcon(GuiGraphicsExtractor g, int sx, int sy, int size) {
        g.blit(RenderPipelines.GUI_TEXTURED, icon, sx, sy, 0, 0, size, size, ICON_TEX, ICON_TEX, ICON_TEX, ICON_TEX);
    }

    /**
     * Dessine un texte aligne a gauche ancre en y, reduit (seulement si besoin) pour tenir dans
     * maxW, sans depasser l'echelle maxS.
     */
    private static void leftText(GuiGraphicsExtractor g, Font font, Component c, int x, int y,
                                 int maxW, float maxS, int color, boolean shadow) {
        int tw = font.width(c);
        // The text is only shrunk, never enlarged past maxS. For example, with maxW 100 and a
        // width of 150, s = min(1.0, 0.667) = 0.667; with a width of 50, 100/50 = 2, which is
        // capped at 1.0. An empty text (width 0) avoids the division and uses maxS.
        float s = Math.min(maxS, tw == 0 ? maxS : (float) maxW / tw);
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(s, s);
        g.text(font, c, 0, 0, color, shadow);
        g.pose().popMatrix();
    }

    // Rail vertical (onglet) : icone + label reduit, barre a gauche si selectionne
    private void drawRail(GuiGraphicsExtractor g, Theme t, Font font, boolean hover) {
        // Selection takes priority: a selected rail item never gets the hover colours.
        boolean hot = hover && !selected;
        if (selected) {
            Ui.chamferGradient(g, 0, 0, w, h, t.hoverTop, t.hoverBottom, 2);
            Ui.chamferFrame(g, 0, 0, w, h, t.hoverBorder, 2);
            // A 2-px strip on the left edge, inset 3 px from the top and bottom, marks the
            // selected item.
            g.fill(0, 3, 2, h - 3, t.hoverBorder);
        } else {
            Ui.chamferGradient(g, 0, 0, w, h, hot ? t.hoverTop : t.tileTop, hot ? t.hoverBottom : t.tileBottom, 2);
            Ui.chamferFrame(g, 0, 0, w, h, hot ? t.hoverBorder : t.tileBorderIn, 2);
        }
        // An 18-px icon is centred horizontally 3 px from the top, and the label sits 9 px above
        // the bottom at no more than 0.7 scale.
        blitIcon(g, (w - 18) / 2, 3, 18);
        Ui.fitText(g, font, title, w / 2, h - 9, w - 4, 0.7f, selected ? t.titleText : t.subText, t.textShadow);
    }

    // Carte a icone dans une pastille d'accent : titre + sous-titre + pastille de details, barre d'accent
    private void drawCardA(GuiGraphicsExtractor g, Theme t, Font font, boolean hover) {
        Ui.chamferGradient(g, 0, 0, w, h, hover ? t.hoverTop : t.tileTop, hover ? t.hoverBottom : t.tileBottom, 2);
        Ui.chamferFrame(g, 0, 0, w, h, hover ? t.hoverBorder : t.tileBorder, 2);
        g.fill(9, 9, 43, 43, Ui.withAlpha(accent, 60)); // pastille d'icone
        blitIcon(g, 12, 12, 28);
        leftText(g, font, Component.literal(title).withStyle(ChatFormatting.BOLD), 50, 13, w - 56, 1.0f, t.titleText, t.textShadow);
        leftText(g, font, Component.literal(subtitle), 50, 27, w - 56, 0.9f,
                hover ? t.subTextHover : t.subText, t.textShadow);
        if (!chip.isEmpty()) {
            // pastille monochrome (fond bgBottom, bord tileBorderIn)
            int cw = Math.min(w - 18, (int) (font.width(chip) * 0.75f) + 10);
            Ui.chamferGradient(g, 9, 54, 9 + cw, 67, t.bgBottom, t.bgBottom, 1);
            Ui.chamferFrame(g, 9, 54, 9 + cw, 67, t.tileBorderIn, 1);
            // The text starts 5 px inside the pill and gets cw - 8 of room, so long chips shrink
            // instead of overflowing.
            leftText(g, font, Component.literal(chip), 14, 57, cw - 8, 0.75f, t.subText, false);
        }
        g.fill(6, h - 3, w - 6, h - 2, Ui.withAlpha(accent, 190)); // barre d'accent en bas
    }

    // Barre plate, libelle centre. Avec closeX, une petite croix est dessinee a gauche du libelle.
    private void drawFlat(GuiGraphicsExtractor g, Theme t, Font font, boolean hover) {
        Ui.chamferGradient(g, 0, 0, w, h, hover ? t.hoverTop : t.footTop, hover ? t.hoverBottom : t.footBottom, 2);
        Ui.chamferFrame(g, 0, 0, w, h, hover ? t.hoverBorder : t.tileBorder, 2);
        // Centre sur la barre, decale de 5 px a droite si la croix est dessinee.
        int lx = (w - font.width(title)) / 2;
        g.text(font, title, lx + (closeX ? 5 : 0), (h - 8) / 2, t.titleText, t.textShadow);
        if (closeX) drawX(g, lx - 7, (h - 7) / 2);
    }

    // Onglet : selectionne plein accent, sinon pilule aux tons neutres
    private void drawTab(GuiGraphicsExtractor g, Theme t, Font font, boolean hover) {
        int tx = (w - font.width(title)) / 2;
        if (selected) {
            // On a selected tab the fill takes its colours from hoverBorder at alpha 238, with no
            // frame; the label uses a fixed colour with no shadow.
            int bd = Ui.lerp(t.hoverBorder, 0xFF000000, 0.18f);
            Ui.chamferGradient(g, 0, 0, w, h, Ui.withAlpha(t.hoverBorder, 238), Ui.withAlpha(bd, 238), 3);
            // Texte sombre sans ombre sur l'accent plein.
            g.text(font, title, tx, (h - 8) / 2, 0xFF2B1A05, false);
        } else {
            // The theme's veil tint gives the unselected shading; hover raises the alpha from
            // 22/12 to 48/32, top and bottom.
            int v = veil(t);
            Ui.chamferGradient(g, 0, 0, w, h, Ui.withAlpha(v, hover ? 48 : 22), Ui.withAlpha(v, hover ? 32 : 12), 3);
            Ui.chamferFrame(g, 0, 0, w, h, hover ? t.hoverBorder : Ui.withAlpha(v, 80), 3);
            g.text(font, title, tx, (h - 8) / 2, hover ? t.titleText : t.subText, t.textShadow);
        }
    }

    // Carte teintee d'accent : icone dans un disque, gros titre, sous-titre, filet d'accent, pastille
    private void drawCardB(GuiGraphicsExtractor g, Theme t, Font font, boolean hover) {
        int v = veil(t);
        // The top of the gradient is the accent at alpha 70, or 105 on hover. OR-ing 0xFF000000
        // into accent forces a fully opaque frame on hover.
        Ui.chamferGradient(g, 0, 0, w, h, Ui.withAlpha(accent, hover ? 105 : 70), Ui.withAlpha(t.bgBottom, 235), 4);
        Ui.chamferFrame(g, 0, 0, w, h, hover ? (0xFF000000 | accent) : Ui.withAlpha(v, 60), 4);
        // Both discs share the centre (26,26). The 22-px icon blitted from 15 to 37 is centred on
        // the same point.
        Ui.disc(g, 26, 26, 16, 0xFF000000 | accent);
        Ui.disc(g, 26, 26, 15, Ui.lerp(t.bgBottom, 0xFF000000 | accent, 0.35f));
        g.blit(RenderPipelines.GUI_TEXTURED, icon, 15, 15, 0, 0, 22, 22, ICON_TEX, ICON_TEX, ICON_TEX, ICON_TEX);
        leftText(g, font, Component.literal(title).withStyle(ChatFormatting.BOLD),
                52, 14, w - 58, 1.0f, t.titleText, t.textShadow);
        leftText(g, font, Component.literal(subtitle), 52, 28, w - 58, 0.9f,
                hover ? t.subTextHover : t.subText, t.textShadow);
        // A 1-px accent rule sits 14 px above the bottom, with the chip text (if any) 4 px below
        // it, inset 10 px on each side.
        g.fill(10, h - 14, w - 10, h - 13, Ui.withAlpha(accent, 150)); // filet d'accent
        if (!chip.isEmpty()) leftText(g, font, Component.literal(chip), 10, h - 10, w - 20, 0.75f, t.subText, false);
    }

    /**
     * Carte de verre : un voile translucide renforce au survol, avec une croix centree si
     * {@code closeCross} (bouton de fermeture), sinon le libelle centre.
     */
    private void drawGlass(GuiGraphicsExtractor g, Theme t, Font font, boolean hover, boolean closeCross) {
        int v = veil(t);
        // The same veil shading as an unselected tab, with a larger chamfer.
        Ui.chamferGradient(g, 0, 0, w, h, Ui.withAlpha(v, hover ? 48 : 26), Ui.withAlpha(v, hover ? 32 : 14), 4);
        Ui.chamferFrame(g, 0, 0, w, h, hover ? t.hoverBorder : Ui.withAlpha(v, 80), 4);
        // (w - 7) / 2 and (h - 7) / 2 centre the cross using its 7-row height.
        if (closeCross) drawX(g, (w - 7) / 2, (h - 7) / 2); // fermeture = croix
        else g.text(font, title, (w - font.width(title)) / 2, (h - 8) / 2, t.titleText, t.textShadow);
    }

    private void drawGold(GuiGraphicsExtractor g, Theme t, Font font, boolean hover) {
        int al = Ui.lerp(t.hoverBorder, 0xFF000000, 0.15f);
        // Gold is fully opaque on hover and alpha 220 otherwise; there is no frame.
        int a = hover ? 255 : 220;
        Ui.chamferGradient(g, 0, 0, w, h, Ui.withAlpha(t.hoverBorder, a), Ui.withAlpha(al, a), 4);
        // Libelle centre en sombre sur l'or.
        g.text(font, title, (w - font.width(title)) / 2, (h - 8) / 2, 0xFF2B1A05, false);
    }

    /**
     * Draws two diagonals over 7 rows, each row 2 px wide, so the cross spans 8x7 px from (x, y).
     */
    private static void drawX(GuiGraphicsExtractor g, int x, int y) {
        for (int i = 0; i < 7; i++) {
            g.fill(x + i, y + i, x + i + 2, y + i + 1, 0xFFE0443E);
            g.fill(x + 6 - i, y + i, x + 8 - i, y + i + 1, 0xFFE0443E);
        }
    }

    @Override
    public void onClick(MouseButtonEvent click, boolean doubled) {
        // Runs onPress every time onClick is called; rightAction is never run here, only through
        // runRightAction.
        onPress.run();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        // Narrates the widget's message, which is the title set in the constructor.
        this.defaultButtonNarrationText(narrationElementOutput);
    }
}
