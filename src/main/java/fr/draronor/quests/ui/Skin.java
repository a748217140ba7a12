/*
 * Draws the non-classic looks of the quest screens in the colours of a quests Theme, shape for
 * shape as the jobs Skin does for the jobs screens (the two Theme classes are distinct types, so
 * only the tints are shared). The style comes from the quests UiSettings on every call. HUB paints
 * opaque gradients with a one-pixel frame, as the unified shell does; GLASS paints translucent
 * veils with chamfered corners. CLASSIC is drawn by the callers themselves, which only reach this
 * class for it through classic(), hub() and sideW(). All coordinates are panel-local design units.
 */
package fr.draronor.quests.ui;

import fr.draronor.unified.ui.Paint;
import fr.draronor.unified.ui.TownySkin;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Styles des menus Quêtes : classique, hub (barre latérale à gauche du panneau) ou verre.
 */
public final class Skin {

    /**
     * The order sets the order of the style buttons in settings; `name()` is what `UiSettings`
     * saves, and an unknown saved name loads as HUB.
     */
    public enum Style {
        CLASSIC("Classique"), HUB("Hub"), GLASS("Verre");

        public final String label;

        Style(String label) {
            this.label = label;
        }
    }

    /** Largeur réservée à gauche du panneau pour la barre latérale du hub (entrées en x −66, 60 de large). */
    private static final int SIDE_W = 72;

    private Skin() {
    }

    public static boolean classic() {
        return UiSettings.style() == Style.CLASSIC;
    }

    public static boolean hub() {
        return UiSettings.style() == Style.HUB;
    }

    private static boolean glass() {
        return UiSettings.style() == Style.GLASS;
    }

    /** Largeur à garder à gauche du panneau : celle de la barre latérale en style hub, sinon 0. */
    public static int sideW() {
        return hub() ? SIDE_W : 0;
    }

    /** Teinte de la carte {@code i} ; 0 (aucune) pour un index négatif. */
    public static int tint(int i) {
        return fr.draronor.jobs.ui.Skin.tint(i);
    }

    /** Panneau principal ; {@code glow} ajoute le halo externe (hub) ou l'ombre portée (verre). */
    public static void panel(GuiGraphicsExtractor g, int w, int h, Theme t, boolean glow) {
        if (glass()) {
            if (glow) {
                g.fill(3, 5, w + 3, h + 5, 0x22000000);
                g.fill(2, 3, w + 2, h + 3, 0x22000000);
            }
            Paint.chamferGradient(g, 0, 0, w, h, Paint.withAlpha(Paint.lerp(t.bg, t.border2, 0.3f), 0xCD),
                    Paint.withAlpha(t.bg, 0xE1), 4);
            Paint.chamferFrame(g, 0, 0, w, h, Paint.withAlpha(t.border, 0xB0), 4);
            g.fill(4, 1, w - 4, 2, 0x1AFFFFFF);
            return;
        }
        if (glow) {
            TownySkin.glow(g, 0, 0, w, h, t.accent, 0x1C);
        }
        body(g, 0, 0, w, h, Paint.lerp(t.bg, t.border2, 0.3f), t.bg, t.border);
    }

    /** En-tête : marque sur la première ligne, titre en gras dessous, filet de séparation. */
    public static void header(GuiGraphicsExtractor g, Font font, Theme t, int x, String brand, String title, int w) {
        // Same rows as TownySkin.header: text at y 10 and 23, the rule 25 below the top.
        int y = 10;
        g.text(font, Paint.cut(font, brand, w), x, y, t.accent, true);
        g.text(font, Component.literal(Paint.cut(font, title, w)).withStyle(ChatFormatting.BOLD), x, y + 13, t.text, true);
        if (glass()) {
            Paint.fadeX(g, x, y + 25, x + w, y + 26, Paint.withAlpha(t.accent, 0xC0), 8);
        } else {
            g.fill(x, y + 25, x + w, y + 26, t.border);
        }
    }

    /** Écusson en tête de la barre latérale du hub, au-dessus des entrées. */
    public static void sidebarCrest(GuiGraphicsExtractor g, Identifier icon) {
        Theme t = Theme.current();
        // Centred over the 60-wide entries at x −66: 52 wide from x −62, the icon 10 units inside.
        badge(g, -62, 4, 52, t, t.accent);
        g.blit(RenderPipelines.GUI_TEXTURED, icon, -52, 14, 0.0F, 0.0F, 32, 32, 64, 64, 64, 64);
    }

    /** Entrée de la barre latérale : icône (ou croix de fermeture si null) et libellé centrés. */
    public static void sidebarItem(GuiGraphicsExtractor g, Font font, Theme t, int x, int y, int w, int h,
                                   Identifier icon, String label, boolean active, boolean hover) {
        card(g, x, y, w, h, t, hover || active, true, active ? t.accent : 0);
        if (icon != null) {
            g.blit(RenderPipelines.GUI_TEXTURED, icon, x + (w - 20) / 2, y + 7, 0.0F, 0.0F, 20, 20, 64, 64, 64, 64);
        } else {
            cross(g, x + (w - 8) / 2, y + 13);
        }
        String s = Paint.cut(font, label, w - 4);
        g.text(font, s, x + (w - font.width(s)) / 2, y + h - 15, active ? t.highlight : hover ? t.text : t.sub, true);
    }

    /**
     * Carte : fond, cadre et reflet ; {@code tint} non nul colore le cadre et une barre à gauche.
     * Inactive, elle prend les couleurs « off » et ignore le survol.
     */
    public static void card(GuiGraphicsExtractor g, int x, int y, int w, int h, Theme t,
                            boolean hover, boolean active, int tint) {
        if (w <= 0 || h <= 0) {
            return;
        }
        boolean hot = active && hover;
        int bg = !active ? t.cardBgOff : hot ? t.cardBgHover : t.cardBg;
        int line = !active ? t.cardBorderOff : hot ? t.cardBorderHover
                : tint != 0 ? Paint.lerp(t.cardBorder, tint, 0.6f) : t.cardBorder;
        if (glass()) {
            Paint.chamferGradient(g, x, y, x + w, y + h, Paint.withAlpha(bg, hot ? 0xD0 : 0xA0),
                    Paint.withAlpha(bg, hot ? 0xB0 : 0x78), 3);
            Paint.chamferFrame(g, x, y, x + w, y + h, Paint.withAlpha(line, 0xD0), 3);
        } else {
            body(g, x, y, w, h, tint != 0 && active ? Paint.lerp(bg, tint, 0.12f) : bg, bg, line);
            if (w > 4) {
                g.fill(x + 2, y + 1, x + w - 2, y + 2, hot ? 0x50FFFFFF : 0x18FFFFFF);
            }
        }
        // Barre d'accent de 2 unités à gauche, 4 unités en retrait du haut et du bas.
        if (active && (tint != 0 || hot) && w > 6 && h > 10) {
            g.fill(x + 1, y + 4, x + 3, y + h - 4, hot ? t.cardBorderHover : tint);
        }
    }

    /** Écrin carré d'une icône ; {@code tint} 0 = cadre de carte. */
    public static void badge(GuiGraphicsExtractor g, int x, int y, int size, Theme t, int tint) {
        if (size <= 0) {
            return;
        }
        int c = tint != 0 ? tint : t.cardBorder;
        if (glass()) {
            Paint.chamferGradient(g, x, y, x + size, y + size, Paint.withAlpha(Paint.lerp(t.box, c, 0.35f), 0xC0),
                    Paint.withAlpha(t.box, 0xA0), 3);
            Paint.chamferFrame(g, x, y, x + size, y + size, c, 3);
            return;
        }
        body(g, x, y, size, size, Paint.lerp(t.box, c, 0.35f), t.box, c);
    }

    /** Encadré d'information (bandeaux, jauges). */
    public static void infoBox(GuiGraphicsExtractor g, int x, int y, int w, int h, Theme t) {
        if (w <= 0 || h <= 0) {
            return;
        }
        if (glass()) {
            Paint.chamferGradient(g, x, y, x + w, y + h, Paint.withAlpha(t.cardBg, 0x90), Paint.withAlpha(t.box, 0x70), 3);
            Paint.chamferFrame(g, x, y, x + w, y + h, Paint.withAlpha(t.cardBorder, 0xB0), 3);
            return;
        }
        body(g, x, y, w, h, t.cardBg, t.box, t.cardBorder);
        if (w > 4) {
            g.fill(x + 2, y + 1, x + w - 2, y + 2, 0x18FFFFFF);
        }
    }

    /**
     * Fond d'un bouton de {@code w}×{@code h} à l'origine locale ; {@code danger} non nul colore le
     * cadre au survol (bouton de fermeture).
     */
    public static void button(GuiGraphicsExtractor g, int w, int h, Theme t, boolean hover, boolean on,
                              boolean selected, int danger) {
        if (w <= 0 || h <= 0) {
            return;
        }
        boolean hot = on && (hover || selected);
        int bg = !on ? t.cardBgOff : hot ? t.cardBgHover : t.cardBg;
        int line = !on ? t.cardBorderOff : hover && danger != 0 ? danger : hot ? t.cardBorderHover : t.cardBorder;
        if (glass()) {
            Paint.chamferGradient(g, 0, 0, w, h, Paint.withAlpha(bg, hot ? 0xD0 : 0x90),
                    Paint.withAlpha(bg, hot ? 0xB0 : 0x70), 3);
            Paint.chamferFrame(g, 0, 0, w, h, Paint.withAlpha(line, hot ? 0xFF : 0xA0), 3);
        } else {
            body(g, 0, 0, w, h, hot ? Paint.lerp(bg, t.accent, 0.12f) : bg, bg, line);
            if (w > 4) {
                g.fill(2, 1, w - 2, 2, hot ? 0x40FFFFFF : 0x21FFFFFF);
            }
        }
        // Sélectionné : soulignement d'accent 2 unités au-dessus du bas.
        if (on && selected && w > 6 && h > 3) {
            g.fill(3, h - 2, w - 3, h - 1, Paint.withAlpha(t.accent, 0xC0));
        }
    }

    /** Couleur du libellé d'un bouton dessiné par {@link #button}. */
    public static int buttonText(Theme t, boolean on, boolean selected) {
        return !on ? t.dim : selected ? t.highlight : t.text;
    }

    /** Dégradé vertical et cadre d'un pixel aux coins ouverts. */
    private static void body(GuiGraphicsExtractor g, int x, int y, int w, int h, int top, int bottom, int line) {
        g.fillGradient(x, y, x + w, y + h, top, bottom);
        Paint.frame(g, x, y, x + w, y + h, line);
    }

    /** Croix rouge de 8×7 unités, deux diagonales de 2 unités de large. */
    private static void cross(GuiGraphicsExtractor g, int x, int y) {
        for (int i = 0; i < 7; i++) {
            g.fill(x + i, y + i, x + i + 2, y + i + 1, 0xFFE0443E);
            g.fill(x + 6 - i, y + i, x + 8 - i, y + i + 1, 0xFFE0443E);
        }
    }
}
