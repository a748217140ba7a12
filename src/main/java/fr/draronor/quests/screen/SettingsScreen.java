/*
 * Builds and draws the in-game settings panel. init() lays out buttons in fixed 430×292 panel
 * units, turned into screen pixels by the scale gs and the offset ox/oy. Each button's click
 * writes straight into UiSettings, which saves at once. The screen keeps no copy of any setting:
 * extractBackground calls refresh() every frame to re-read UiSettings, then draws the panel,
 * headings and current values under a translate-and-scale transform. Clicks that change the layout
 * call rebuildWidgets(), which re-runs init().
 */
package fr.draronor.quests.screen;

import fr.draronor.quests.QuestsConfig;
import fr.draronor.quests.hud.QuestHud;
import fr.draronor.quests.ui.Frame;
import fr.draronor.quests.ui.Layout;
import fr.draronor.quests.ui.Skin;
import fr.draronor.quests.ui.Theme;
import fr.draronor.quests.ui.UiSettings;
import fr.draronor.quests.widget.PanelButton;
import fr.draronor.unified.ui.Embed;
import fr.draronor.unified.ui.TownySkin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Settings screen. Every change is saved and applied immediately.
 *
 *   THÈME                       5 colour sets for the quest menus
 *   STYLE DES MENUS             visual style of the menus
 *   TAILLE DE L'INTERFACE       size of the menus to fit the screen
 *   NOTIFICATIONS               size of the quest pop-up — uniform (one size for
 *                               both axes) or width / height set independently
 */
public final class SettingsScreen extends Screen {

    /**
     * Panel size in unscaled panel units; every x/y below is in these units and is scaled by gs
     * when a button is placed or a frame is drawn.
     */
    private static final int PANEL_W = 430, PANEL_H = 292, MARGIN = 12;
    /**
     * Control column of a row: the minus button spans 262–290, the value slot spans 290–380 where
     * value() centres the number, and the plus button spans 380–408.
     */
    private static final int CTRL_MINUS_X = 262, CTRL_VALUE_X = 290, CTRL_VALUE_W = 90, CTRL_PLUS_X = 380, BTN = 28;
    /**
     * Top y of each adjustable row; ROW_B holds the height controls, which are only visible in
     * split mode.
     */
    private static final int ROW_UI = 146, ROW_MODE = 182, ROW_A = 206, ROW_B = 230;

    private final Screen parent;
    /**
     * Scale from panel units to screen pixels, recomputed in init() by Layout.scale from the
     * screen and panel sizes; ox/oy is the panel's top-left corner in screen pixels.
     */
    private float gs;
    private int ox, oy;
    /**
     * Every added button, scanned for hover hints; themeBtns and styleBtns keep creation order so
     * that index j matches values()[j] in refresh().
     */
    private final List<PanelButton> all = new ArrayList<>();
    private final List<PanelButton> themeBtns = new ArrayList<>();
    private final List<PanelButton> styleBtns = new ArrayList<>();
    private PanelButton modeUniform, modeSplit, aMinus, aPlus, bMinus, bPlus;

    public SettingsScreen(Screen parent) { super(Component.literal("Réglages")); this.parent = parent; }

    private static Identifier icon(String n) { return Identifier.fromNamespaceAndPath("draronor_quests", "textures/gui/icons/" + n + ".png"); }
    private static Theme th() { return Theme.current(); }
    /**
     * Converts a panel coordinate to screen pixels, e.g. with gs = 1.5 and ox = 100, panel x 12
     * becomes 100 + 18 = 118.
     */
    private int p(int v) { return ox + Math.round(v * gs); }
    private int y(int v) { return oy + Math.round(v * gs); }

    /**
     * Registers the button both as a renderable widget and in all, so that extractRenderState sees
     * its hint.
     */
    private PanelButton add(PanelButton b) { all.add(b); addRenderableWidget(b); return b; }

    /**
     * Makes a text button whose painter centres s and reads the theme at paint time, so a theme
     * change recolours it on the next frame without a rebuild; selected buttons use the bright
     * text colour, the others the dim one.
     */
    private PanelButton label(int x, int y, int w, int h, String s, boolean active, Runnable onClick) {
        PanelButton b = new PanelButton(p(x), y(y), gs, w, h, PanelButton.Style.CUSTOM, null, s, 0xFFB8C8E4, false, "", onClick);
        b.setPainter((g, f, bw, bh, hov, enabled) -> g.text(f, s, (bw - f.width(s)) / 2, (bh - 8) / 2,
                enabled ? th().text : th().dim, true));
        return add(b);
    }

    @Override
    protected void init() {
        // rebuildWidgets() runs init() again, so the lists are emptied first; otherwise old
        // buttons would stay in them and shift refresh()'s indexes.
        all.clear(); themeBtns.clear(); styleBtns.clear();
        gs = Layout.scale(this.width, this.height, PANEL_W, PANEL_H);
        ox = (this.width - Math.round(PANEL_W * gs)) / 2;
        // Centres the panel plus a 14-unit gap below it, which holds the hint line, but never
        // places it higher than y = 2.
        oy = Math.max(2, (this.height - Math.round(PANEL_H * gs) - Math.round(14 * gs)) / 2);

        // Theme swatches
        int count = Theme.Id.values().length, sw = (PANEL_W - 2 * MARGIN - 8 * (count - 1)) / count;
        int i = 0;
        // Swatches share the width between 12-unit margins with 8-unit gaps: for five themes, sw =
        // (430 − 24 − 32) / 5 = 74, so swatch i starts at 12 + i × 82 and the last one ends at
        // 414.
        for (Theme.Id t : Theme.Id.values()) {
            int x = MARGIN + i * (sw + 8);
            // A theme click only stores the choice; refresh() moves the selection mark on the next
            // frame.
            PanelButton b = label(x, 66, sw, 20, t.label, true, () -> UiSettings.setTheme(t));
            themeBtns.add(b); i++;
        }

        // UI style swatches
        int scnt = Skin.Style.values().length, scw = (PANEL_W - 2 * MARGIN - 8 * (scnt - 1)) / scnt;
        int si = 0;
        for (Skin.Style st : Skin.Style.values()) {
            int x = MARGIN + si * (scw + 8);
            // A style click also rebuilds all widgets, so init() runs again with the new style
            // set.
            PanelButton b = label(x, 104, scw, 20, st.label, true, () -> { UiSettings.setStyle(st); rebuildWidgets(); });
            styleBtns.add(b); si++;
        }

        // Interface size
        label(CTRL_MINUS_X, ROW_UI, BTN, 18, "−", false, () -> { UiSettings.setUiSize(UiSettings.uiSize() - UiSettings.UI_STEP); rebuildWidgets(); });
        // The interface size moves by UI_STEP within 0.6–1.4, and the screen is rebuilt so the
        // layout is recomputed; at a limit the clamp holds the value, e.g. 1.4 + 0.1 stays 1.4.
        label(CTRL_PLUS_X, ROW_UI, BTN, 18, "+", false, () -> { UiSettings.setUiSize(UiSettings.uiSize() + UiSettings.UI_STEP); rebuildWidgets(); });

        // Notifications — mode + adjustable rows
        modeUniform = label(CTRL_MINUS_X, ROW_MODE, 70, 18, "Uniforme", true, () -> UiSettings.setUniform(true));
        modeSplit = label(CTRL_MINUS_X + 74, ROW_MODE, 74, 18, "Larg. / haut.", true, () -> UiSettings.setUniform(false));
        // Row A steps either the uniform size or the width, depending on the mode at click time;
        // see stepA.
        aMinus = label(CTRL_MINUS_X, ROW_A, BTN, 18, "−", false, () -> stepA(-1));
        aPlus = label(CTRL_PLUS_X, ROW_A, BTN, 18, "+", false, () -> stepA(1));
        // Row B always changes the stored height; refresh() hides it while uniform mode is on.
        bMinus = label(CTRL_MINUS_X, ROW_B, BTN, 18, "−", false, () -> UiSettings.setNotifH(UiSettings.rawNotifH() - UiSettings.DIM_STEP));
        bPlus = label(CTRL_PLUS_X, ROW_B, BTN, 18, "+", false, () -> UiSettings.setNotifH(UiSettings.rawNotifH() + UiSettings.DIM_STEP));

        // Footer
        int fy = 262, fw = 130;
        // Footer buttons sit in three 130-wide columns at x 12, 150 and 288; only these buttons
        // carry a non-empty hint.
        footer(0, fy, fw, "Tester", 0xFF5FD35F, "Affiche des notifications de quête d'exemple", QuestHud::demo);
        // Reset takes the config's notif_scale, or 1.0 when unset, as the notification size, then
        // rebuilds the widgets as after a style change, since the style returns to HUB.
        footer(1, fy, fw, "Réinitialiser", 0xFFF5C542, "Remet les valeurs par défaut", () -> { UiSettings.reset(QuestsConfig.num("notif_scale", 1.0)); rebuildWidgets(); });
        footer(2, fy, fw, "Retour", 0xFFB8C8E4, "Revenir au menu", this::onClose);
    }

    private void footer(int col, int y, int w, String label, int color, String hint, Runnable action) {
        add(new PanelButton(p(MARGIN + col * (w + 8)), y(y), gs, w, 18, PanelButton.Style.FOOTER, null, label, color, false, hint, action));
    }

    /**
     * In uniform mode one step is NOTIF_STEP, e.g. 1.25 becomes 1.5, clamped to 0.75–2.0; in split
     * mode the stored width moves by DIM_STEP, e.g. 1.25 becomes 1.35, clamped to 0.8–2.0.
     */
    private static void stepA(int dir) {
        if (UiSettings.notifUniform()) UiSettings.setNotifScale(UiSettings.notifScale() + dir * UiSettings.NOTIF_STEP);
        else UiSettings.setNotifW(UiSettings.rawNotifW() + dir * UiSettings.DIM_STEP);
    }

    @Override public void onClose() { Minecraft.getInstance().setScreen(parent); }

    /**
     * Syncs selection marks and row visibility with UiSettings; extractBackground calls it every
     * frame, so a change from any button shows without a rebuild.
     */
    private void refresh() {
        Theme.Id now = UiSettings.theme();
        Theme.Id[] themes = Theme.Id.values();
        for (int j = 0; j < themeBtns.size(); j++) themeBtns.get(j).setSelected(themes[j] == now);
        Skin.Style[] styles = Skin.Style.values();
        for (int j = 0; j < styleBtns.size(); j++) styleBtns.get(j).setSelected(styles[j] == UiSettings.style());
        boolean uni = UiSettings.notifUniform();
        modeUniform.setSelected(uni);
        modeSplit.setSelected(!uni);
        bMinus.visible = !uni; bPlus.visible = !uni; // height row only when split
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float pt) {
        // The vanilla background is skipped when the screen is shown embedded.
        if (!Embed.panel()) super.extractBackground(g, mx, my, pt);
        refresh();
        Theme th = th();

        // From here on, drawing uses panel units: the pose is translated to ox/oy and scaled by
        // gs, and the popMatrix at the end undoes both.
        g.pose().pushMatrix();
        g.pose().translate(ox, oy);
        g.pose().scale(gs, gs);

        // Passes fill = false explicitly instead of the default overload, whose fill depends on
        // Embed.panel().
        Frame.panel(g, PANEL_W, PANEL_H, th, false);

        // The header takes one of three forms: the embedded hub header, the classic crest with the
        // shield icon, or the skin's own header.
        if (Embed.panel() && Skin.hub()) {
            TownySkin.header(g, font, MARGIN, 10, "Réglages", "DRARONOR • Quêtes", PANEL_W - 2 * MARGIN);
        } else if (Skin.classic()) {
            Frame.crestBox(g, MARGIN, 10, th);
            // Draws the whole 64×64 shield texture scaled into the 26×26 crest box drawn just
            // before.
            g.blit(RenderPipelines.GUI_TEXTURED, icon("shield"), MARGIN, 10, 0.0F, 0.0F, 26, 26, 64, 64, 64, 64);
            g.text(font, Component.literal("DRARONOR").withStyle(ChatFormatting.BOLD), 46, 12, th.accent, true);
            g.text(font, Component.literal("Réglages").withStyle(ChatFormatting.BOLD), 46, 25, th.highlight, true);
        } else {
            Skin.header(g, font, th, MARGIN, Skin.hub() ? "DRARONOR • Menus" : "DRARONOR",
                        "Réglages", PANEL_W - 2 * MARGIN);
        }

        g.text(font, "THÈME", MARGIN, 54, th.accent, false);
        g.text(font, "STYLE DES MENUS", MARGIN, 92, th.accent, false);
        g.text(font, "TAILLE DE L'INTERFACE", MARGIN, 134, th.accent, false);
        caption(g, ROW_UI, "Taille des menus Quêtes", th);
        value(g, ROW_UI, Math.round(UiSettings.uiSize() * 100) + " %", th);

        g.text(font, "NOTIFICATIONS", MARGIN, 170, th.accent, false);
        caption(g, ROW_MODE, "Mode de taille", th);
        boolean uni = UiSettings.notifUniform();
        caption(g, ROW_A, uni ? "Taille" : "Largeur", th);
        // Row A shows the uniform scale or the raw width as a rounded percentage, e.g. 1.25 shows
        // as "125 %".
        value(g, ROW_A, Math.round(uni ? UiSettings.notifScale() * 100 : UiSettings.rawNotifW() * 100) + " %", th);
        if (!uni) { caption(g, ROW_B, "Hauteur", th); value(g, ROW_B, Math.round(UiSettings.rawNotifH() * 100) + " %", th); }
        // The limits line follows the active mode: 75 % – 200 % in uniform mode, 80 % – 200 % in
        // split mode.
        String limit = uni
                ? "Limites : " + Math.round(UiSettings.NOTIF_MIN * 100) + " % – " + Math.round(UiSettings.NOTIF_MAX * 100) + " %"
                : "Limites : " + Math.round(UiSettings.DIM_MIN * 100) + " % – " + Math.round(UiSettings.DIM_MAX * 100) + " % (borné à l'écran)";
        g.text(font, limit, MARGIN, 252, th.dim, false);

        g.pose().popMatrix();
    }

    private void caption(GuiGraphicsExtractor g, int rowY, String text, Theme th) {
        g.text(font, text, MARGIN, rowY + 5, th.text, true);
    }

    private void value(GuiGraphicsExtractor g, int rowY, String text, Theme th) {
        // Centres the text in the 90-unit slot between the minus and plus buttons.
        g.text(font, text, CTRL_VALUE_X + (CTRL_VALUE_W - font.width(text)) / 2, rowY + 5, th.highlight, true);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        // super draws the widgets first; the hint is drawn afterwards, in screen pixels, outside
        // the scaled transform.
        super.extractRenderState(g, mx, my, pt);
        String hint = "Draronor • réglages (enregistrés automatiquement)";
        // Starts from the default line; if several buttons are hovered or focused, the last one in
        // all with a non-empty hint wins.
        for (PanelButton b : all) if (b.isHoveredOrFocused() && !b.hint().isEmpty()) hint = b.hint();
        // Placed 4 px below the scaled panel, in the gap that oy reserves under it.
        int hintY = oy + Math.round(PANEL_H * gs) + 4;
        Frame.hintPill(g, (this.width - font.width(hint)) / 2, hintY, font.width(hint));
        g.text(font, hint, (this.width - font.width(hint)) / 2, hintY, 0xFFB8C8E4, true);
    }
}
