/*
 * A scalable panel button with two layouts. With an icon, it shows a tinted halo, the icon, a
 * centred title and subtitle and an accent bar. With no icon, it shows a vertically centred label,
 * plus a cross when closeStyle is set. Hover or selection switches every colour to the theme's
 * hover set. As in HubButton, drawing happens in design units inside a scaled pose, and the click
 * runs onPress. Right-click handling is only stored and exposed.
 */
package fr.draronor.menus.widget;

import fr.draronor.menus.Theme;
import fr.draronor.unified.ui.Paint;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** Bouton de panneau avec icone, titre et sous-titre, ou simple libelle (avec croix en style fermeture). */
public class PanelButton extends AbstractWidget {
    /**
     * ICON is the drawn icon size in design units; ICON_TEX is the icon texture's size.
     */
    private static final int ICON = 26, ICON_TEX = 64;

    private final float scale;
    private final int designW, designH;
    private final Identifier icon;
    private final String title, subtitle, hint;
    private final int accent;
    private final boolean closeStyle;
    private boolean selected;
    private final Runnable onPress;
    private Runnable rightAction;

    public PanelButton(int x, int y, float scale, int designW, int designH,
                       Identifier icon, String title, String subtitle, int accent, boolean closeStyle, String hint, Runnable onPress) {
        // The bounds are the rounded scaled design size; for example, 90x60 at scale 1.5 gives
        // 135x90.
        super(x, y, Math.round(designW * scale), Math.round(designH * scale), Component.literal(title));
        this.scale = scale;
        this.designW = designW;
        this.designH = designH;
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
        this.accent = accent;
        this.closeStyle = closeStyle;
        this.hint = hint;
        this.onPress = onPress;
    }

    public String hint() { return hint; }

    public PanelButton onRightClick(Runnable r) { this.rightAction = r; return this; }

    public boolean hasRightAction() { return rightAction != null; }

    public void runRightAction() { if (rightAction != null) rightAction.run(); }

    public PanelButton selected(boolean s) { this.selected = s; return this; }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        Theme t = Theme.current();
        boolean hover = isHoveredOrFocused();
        // Selection and hover share one highlighted look; only the subtitle colour tells them
        // apart.
        boolean hi = hover || selected;
        Font font = Minecraft.getInstance().font;
        g.pose().pushMatrix();
        g.pose().translate(getX(), getY());
        g.pose().scale(scale, scale);

        int dw = designW, dh = designH;
        boolean hasIcon = icon != null;
        // The gradient is inset 1 unit so the frame drawn next stays visible. Icon buttons use the
        // tile colours and label-only buttons use the footer colours.
        Ui.gradient(g, 1, 1, dw - 1, dh - 1,
                hi ? t.hoverTop : (hasIcon ? t.tileTop : t.footTop),
                hi ? t.hoverBottom : (hasIcon ? t.tileBottom : t.footBottom));
        Paint.chamferFrame(g, 0, 0, dw, dh, hi ? t.hoverBorder : t.tileBorder, 3);
        // The guard keeps the highlight span from 3 to dw-3, and the row at y 1, non-empty.
        if (dw > 6 && dh > 6) {
            // Liseré haut : pageColor au survol, tileBorderIn plus translucide sinon.
            g.fill(3, 1, dw - 3, 2, Paint.withAlpha(hi ? t.pageColor : t.tileBorderIn, hi ? 70 : 36));
        }

        if (hasIcon) {
            // For example, dw = 80 puts the 26-unit icon at 27 to 53. The halo runs from 25 to 55,
            // y 4 to 32, the title is at y 34 and the subtitle at y 45.
            int ix = (dw - ICON) / 2;
            // accent tinte le halo derriere l'icone (l'icone reste dans sa couleur d'origine partout)
            g.fill(ix - 2, 4, ix + ICON + 2, 32, (accent & 0x00FFFFFF) | 0x33000000);
            g.blit(RenderPipelines.GUI_TEXTURED, icon, ix, 5, 0, 0, ICON, ICON, ICON_TEX, ICON_TEX, ICON_TEX, ICON_TEX);
            g.text(font, title, (dw - font.width(title)) / 2, 34, t.titleText, t.textShadow);
            g.text(font, subtitle, (dw - font.width(subtitle)) / 2, 45,
                    hover ? t.subTextHover : t.subText, t.textShadow);
            // barre d'accent en bas
            g.fill(6, dh - 3, dw - 6, dh - 2, (accent & 0x00FFFFFF) | 0xAA000000);
        } else {
            int tx = (dw - font.width(title)) / 2;
            // (dh - 8) / 2 centres a label treated as 8 units tall; dh = 20 gives y = 6.
            g.text(font, title, tx, (dh - 8) / 2, t.titleText, t.textShadow);
            // The cross is only drawn on label-only buttons; it starts 9 units from the left edge
            // and uses the same 8x7 pattern as HubButton.drawX.
            if (closeStyle) {
                int cx = 9, cy = (dh - 7) / 2;
                for (int i = 0; i < 7; i++) {
                    g.fill(cx + i, cy + i, cx + i + 2, cy + i + 1, 0xFFE0443E);
                    g.fill(cx + 6 - i, cy + i, cx + 8 - i, cy + i + 1, 0xFFE0443E);
                }
            }
        }
        g.pose().popMatrix();
    }

    @Override
    public void onClick(MouseButtonEvent click, boolean doubled) {
        // Runs onPress for any onClick; rightAction is only reached through runRightAction.
        onPress.run();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        this.defaultButtonNarrationText(narrationElementOutput);
    }
}
