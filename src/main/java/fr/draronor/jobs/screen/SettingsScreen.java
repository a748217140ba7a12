/*
 * Builds a settings menu laid out in a fixed virtual 430×328 space, which `init` maps to screen
 * pixels through the scale `s` and the origin (`ox`, `oy`). `init` creates every button: the theme
 * row, the style row, the ± controls and the footer. Each button writes straight into
 * `UiSettings`, which clamps and saves the value; changes that alter the layout or the button look
 * then call `rebuildWidgets` to run `init` again. Each frame, `extractBackground` first calls
 * `refresh` to match selection and visibility to the stored settings, then draws the panel,
 * header, captions and current values under the same scale transform. `extractRenderState` draws
 * the widgets and then a hint line under the panel.
 */
package fr.draronor.jobs.screen;

import fr.draronor.jobs.JobsConfig;
import fr.draronor.jobs.hud.ClearLagHud;
import fr.draronor.jobs.hud.GainHud;
import fr.draronor.jobs.ui.Frame;
import fr.draronor.jobs.ui.Layout;
import fr.draronor.jobs.ui.Skin;
import fr.draronor.jobs.ui.Theme;
import fr.draronor.jobs.ui.UiSettings;
import fr.draronor.jobs.widget.PanelButton;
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
 * Écran Réglages : thème, style des menus, taille de l'UI (0,6–1,4), échelle
 * des notifications (uniforme ou largeur / hauteur séparées), taille du compte
 * à rebours ClearLag, réinitialiser. Chaque réglage est appliqué et sauvegardé
 * immédiatement (UiSettings).
 */
public final class SettingsScreen extends Screen {

    /**
     * W and H are the virtual panel size, and every vx/vy used here lies inside it before
     * `px`/`py` scale it; CW is the content width between the two margins, 430 − 2 × 12 = 406.
     */
    private static final int W = 430, H = 328;
    private static final int M = 12, CW = 406;

    // Colonnes du bloc contrôles (− valeur +).
    private static final int CTRL_X = 262, CTRL_V = 290, CTRL_VW = 90, CTRL_P = 380, CTRL_H = 18;

    /**
     * Screen restored by `onClose`.
     */
    private final Screen parent;
    /**
     * Scale factor from `Layout.scale`; `ox`/`oy` on the next line are the screen-pixel position
     * of the panel's top-left corner.
     */
    private float s;
    private int ox, oy;
    /**
     * Every button added through `add`, scanned each frame for a hint; `themeBtns` and `styleBtns`
     * hold buttons in the same order as their enum's `values()`, which `refresh` relies on to
     * match index i to the i-th constant.
     */
    private final List<PanelButton> all = new ArrayList<>();
    private final List<PanelButton> themeBtns = new ArrayList<>();
    private final List<PanelButton> styleBtns = new ArrayList<>();
    /**
     * Kept as fields so `refresh` can mark the active mode and hide the height row
     * (`bMinus`/`bPlus`) in uniform mode.
     */
    private PanelButton modeUniform, modeSplit, aMinus, aPlus, bMinus, bPlus;

    public SettingsScreen(Screen parent) {
        super(Component.literal("Réglages"));
        this.parent = parent;
    }

    private static Identifier icon(String name) {
        return Identifier.fromNamespaceAndPath("draronor_jobs", "textures/gui/icons/" + name + ".png");
    }

    private static Theme th() { return Theme.current(); }

    /**
     * Virtual to screen coordinate: with `s` = 1.5 and `ox` = 100, vx = 12 gives 100 + 18 = 118.
     */
    private int px(int vx) { return ox + Math.round(vx * s); }
    private int py(int vy) { return oy + Math.round(vy * s); }

    /**
     * Registers the button both for the hint scan and as a rendered widget, and returns it so
     * callers can keep a reference.
     */
    private PanelButton add(PanelButton b) { all.add(b); this.addRenderableWidget(b); return b; }

    /** Bouton-étiquette (CUSTOM) au texte centré, recoloré selon la sélection. */
    private PanelButton label(int vx, int vy, int vw, int vh, String label, boolean active, Runnable onPress) {
        // Label buttons pass an empty hint, so they never replace the default hint line.
        PanelButton b = new PanelButton(px(vx), py(vy), s, vw, vh, PanelButton.Style.CUSTOM, null, label, 0xFFB8C8E4, false, "", onPress);
        // The painter reads `th()` at paint time, so a theme change recolours these buttons
        // without a rebuild; the label is centred horizontally and placed vertically for 8-pixel
        // text.
        b.setPainter((g, f, w, h, hover, active2) -> {
            int cc = active2 ? th().text : th().dim;
            g.text(f, label, (w - f.width(label)) / 2, (h - 8) / 2, cc, true);
        });
        return add(b);
    }

    @Override
    protected void init() {
        // `init` runs again on every `rebuildWidgets` and resize, so the lists are emptied to hold
        // only this pass's buttons.
        all.clear();
        themeBtns.clear();
        styleBtns.clear();
        // The vertical centring also reserves 14 scaled pixels under the panel for the hint line,
        // and the top is never above 2: at height 400 with `s` = 1, (400 − 328 − 14) / 2 = 29.
        s = Layout.scale(this.width, this.height, W, H);
        ox = (this.width - Math.round(W * s)) / 2;
        oy = Math.max(2, (this.height - Math.round(H * s) - Math.round(14.0F * s)) / 2);

        // === Thème — ligne de boutons-étiquettes, actif recoloré, click → applique + recolore. ===
        int dn = Theme.Id.values().length, dw = (CW - (dn - 1) * 8) / dn;
        // Equal-width buttons with 8-pixel gaps: the five theme ids give (406 − 4 × 8) / 5 = 74
        // (integer division).
        int di = 0;
        for (Theme.Id id : Theme.Id.values()) {
            // Only stores the theme; no rebuild is needed because painters and `refresh` read the
            // current theme every frame.
            PanelButton b = label(M + di * (dw + 8), 66, dw, 20, id.label, true, () -> { UiSettings.setTheme(id); });
            themeBtns.add(b);
            di++;
        }

        // === Style des menus ===
        int sn = Skin.Style.values().length, sw = (CW - (sn - 1) * 8) / sn;
        int si = 0;
        for (Skin.Style st : Skin.Style.values()) {
            PanelButton b = label(M + si * (sw + 8), 104, sw, 20, st.label, true, () -> {
                UiSettings.setStyle(st);
                this.rebuildWidgets(); // reconstruit les boutons dans le nouveau style
            });
            styleBtns.add(b);
            si++;
        }

        // === Taille de l'interface ===
        label(CTRL_X, 146, 28, CTRL_H, "−", false, () -> { UiSettings.setUiSize(UiSettings.uiSize() - UiSettings.UI_STEP); this.rebuildWidgets(); });
        // Size steps are 0.1 and are clamped to 0.6–1.4 by `setUiSize`, e.g. 1.0 → 1.1; like a
        // style change, both buttons rebuild the widgets.
        label(CTRL_P, 146, 28, CTRL_H, "+", false, () -> { UiSettings.setUiSize(UiSettings.uiSize() + UiSettings.UI_STEP); this.rebuildWidgets(); });

        // === Mode + dimensions ===
        modeUniform = label(CTRL_X, 182, 70, CTRL_H, "Uniforme", true, () -> UiSettings.setUniform(true));
        // Mode buttons only flip the flag; on the next frame `refresh` moves the selection and
        // shows or hides the height row.
        modeSplit = label(336, 182, 74, CTRL_H, "Larg. / haut.", true, () -> UiSettings.setUniform(false));
        // Row A goes through `stepA`, which picks the field by mode; row B always edits the stored
        // height.
        aMinus = label(CTRL_X, 206, 28, CTRL_H, "−", false, () -> stepA(-1));
        aPlus = label(CTRL_P, 206, 28, CTRL_H, "+", false, () -> stepA(1));
        bMinus = label(CTRL_X, 230, 28, CTRL_H, "−", false, () -> UiSettings.setNotifH(UiSettings.rawNotifH() - UiSettings.DIM_STEP));
        bPlus = label(CTRL_P, 230, 28, CTRL_H, "+", false, () -> UiSettings.setNotifH(UiSettings.rawNotifH() + UiSettings.DIM_STEP));

        // === Taille du compte à rebours ClearLag. ===
        label(CTRL_X, 278, 28, CTRL_H, "−", false, () -> UiSettings.setClearScale(UiSettings.clearScale() - UiSettings.CLEAR_STEP));
        // ClearLag circle size steps by 0.1 within 0.5–2.0.
        label(CTRL_P, 278, 28, CTRL_H, "+", false, () -> UiSettings.setClearScale(UiSettings.clearScale() + UiSettings.CLEAR_STEP));

        // === Pied : Tester (aperçu) · Réinitialiser (défauts) · Retour (menu). ===
        int fy = 298, fw = 130;
        // Three 130-wide footer buttons with two 8-pixel gaps span 3 × 130 + 16 = 406, exactly CW.
        footer(0, fy, fw, "Tester", 0xFF5FD35F,
                "Affiche une notification et le cercle ClearLag d'exemple", () -> {
                    GainHud.demo();
                    ClearLagHud.demo();
                });
        // Uses the configured notification scale (1.25 if unset) as the reset default, then
        // rebuilds so every row shows the new values.
        footer(1, fy, fw, "Réinitialiser", 0xFFF5C542,
                "Remet les valeurs par défaut", () -> { UiSettings.reset(JobsConfig.num("notif_scale", 1.25)); this.rebuildWidgets(); });
        footer(2, fy, fw, "Retour", 0xFFB8C8E4, "Revenir au menu", this::onClose);
    }

    /**
     * Button i starts at M + i × (fw + 8) in virtual space, e.g. i = 2 gives 12 + 276 = 288, then
     * is scaled by `px`/`py`.
     */
    private void footer(int i, int fy, int fw, String label, int labelColor, String hint, Runnable onPress) {
        add(new PanelButton(px(M + i * (fw + 8)), py(fy), s, fw, 18, PanelButton.Style.FOOTER, null, label, labelColor, false, hint, onPress));
    }

    /** ± sur le mode A : taille (uniforme) ou largeur (découplé). */
    private static void stepA(int dir) {
        // Uniform mode steps `notifScale` by 0.25 within 0.75–2.0 (1.25 → 1.5); split mode steps
        // the stored width by 0.1 within 0.8–2.0.
        if (UiSettings.notifUniform()) UiSettings.setNotifScale(UiSettings.notifScale() + dir * UiSettings.NOTIF_STEP);
        else UiSettings.setNotifW(UiSettings.rawNotifW() + dir * UiSettings.DIM_STEP);
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().setScreen(this.parent);
    }

    /** Recolore les boutons actifs selon l'état courant (AVANT le rendu). */
    private void refresh() {
        Theme.Id t = UiSettings.theme();
        Theme.Id[] ids = Theme.Id.values();
        // Index i matches `ids[i]` only because `init` filled `themeBtns` in `values()` order; the
        // style loop below relies on the same rule.
        for (int i = 0; i < themeBtns.size(); i++) themeBtns.get(i).setSelected(ids[i] == t);
        Skin.Style st = UiSettings.style();
        Skin.Style[] sts = Skin.Style.values();
        for (int i = 0; i < styleBtns.size(); i++) styleBtns.get(i).setSelected(sts[i] == st);
        boolean uniform = UiSettings.notifUniform();
        modeUniform.setSelected(uniform);
        modeSplit.setSelected(!uniform);
        // In uniform mode the height follows `notifScale`, so its ± buttons are hidden rather than
        // removed.
        bMinus.visible = !uniform;
        bPlus.visible = !uniform;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float pt) {
        // Vanilla screen background only when standalone, not inside the unified panel.
        if (!Embed.panel()) super.extractBackground(g, mx, my, pt);
        // Run every frame, so selection and visibility follow `UiSettings` even after a reset or a
        // change made elsewhere.
        refresh();
        Theme t = th();
        // Everything until `popMatrix` is drawn in virtual coordinates; the push and pop must stay
        // paired.
        g.pose().pushMatrix();
        g.pose().translate(ox, oy);
        g.pose().scale(s, s);

        Frame.panel(g, W, H, t, false); // panneau sans glow externe
        // Header : en-tête unifié sous le panneau en style hub, sinon classique ou style courant.
        if (Embed.panel() && Skin.hub()) {
            TownySkin.header(g, this.font, M, 10, "Réglages", "QUILLFORGE • Métiers", CW);
        } else if (Skin.classic()) {
            Frame.crestBox(g, M, 10, t);
            g.blit(RenderPipelines.GUI_TEXTURED, icon("shield"), M, 10, 0, 0, 26, 26, 64, 64, 64, 64);
            g.text(this.font, Component.literal("QUILLFORGE").withStyle(ChatFormatting.BOLD), M + 34, 12, t.accent, true);
            g.text(this.font, Component.literal("Réglages").withStyle(ChatFormatting.BOLD), M + 34, 25, t.highlight, true);
        } else {
            Skin.header(g, this.font, t, M, Skin.hub() ? "QUILLFORGE • Menus" : "QUILLFORGE", "Réglages", CW);
        }

        g.text(this.font, "THÈME", M, 54, t.accent, false);
        g.text(this.font, "STYLE DES MENUS", M, 92, t.accent, false);
        g.text(this.font, "TAILLE DE L'INTERFACE", M, 134, t.accent, false);
        caption(g, 146, "Taille des menus /jobs", t);
        // Shown as a rounded percentage: a stored 1.1 gives 110 %.
        value(g, 146, Math.round(UiSettings.uiSize() * 100) + " %", t);

        g.text(this.font, "NOTIFICATIONS", M, 170, t.accent, false);
        caption(g, 182, "Mode de taille", t);

        boolean uniform = UiSettings.notifUniform();
        caption(g, 206, uniform ? "Taille" : "Largeur", t);
        // The first notification row shows `notifScale` in uniform mode, otherwise the stored
        // width; this matches what `stepA` edits.
        value(g, 206, Math.round((uniform ? UiSettings.notifScale() : UiSettings.rawNotifW()) * 100) + " %", t);
        if (!uniform) {
            caption(g, 230, "Hauteur", t);
            value(g, 230, Math.round(UiSettings.rawNotifH() * 100) + " %", t);
        }

        g.text(this.font, "COMPTE À REBOURS CLEARLAG", M, 266, t.accent, false);
        caption(g, 278, "Taille du cercle", t);
        value(g, 278, Math.round(UiSettings.clearScale() * 100) + " %", t);

        // The limits text follows the mode because uniform scale is bounded to 0.75–2.0 and the
        // separate dimensions to 0.8–2.0.
        String lim = uniform ? "Limites : 75 % – 200 %" : "Limites : 80 % – 200 % (borné à l'écran)";
        g.text(this.font, lim, M, 252, t.dim, false);

        g.pose().popMatrix();
    }

    /** Étiquette d'une ligne de contrôles (colonne gauche). */
    private void caption(GuiGraphicsExtractor g, int vy, String text, Theme t) {
        // `vy` + 5 centres 8-pixel text in an 18-high row: (18 − 8) / 2 = 5.
        g.text(this.font, text, M, vy + 5, t.text, true);
    }

    /** Valeur centrée dans son champ (entre les − et +). */
    private void value(GuiGraphicsExtractor g, int vy, String text, Theme t) {
        // Centred in the 90-wide field starting at 290, between the − button at 262 and the +
        // button at 380.
        g.text(this.font, text, CTRL_V + (CTRL_VW - this.font.width(text)) / 2, vy + 5, t.highlight, true);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        // Widgets are drawn first so the hint is drawn over them.
        super.extractRenderState(g, mx, my, pt);
        String hint = "Quillforge • réglages (enregistrés automatiquement)";
        // The last hovered or focused button with a hint wins; only footer buttons carry one,
        // otherwise the default text stays.
        for (PanelButton b : all) if (b.isHoveredOrFocused() && !b.hint().isEmpty()) hint = b.hint();
        // Drawn in screen pixels, 4 pixels below the scaled panel bottom, inside the strip
        // reserved when `oy` was computed.
        int yy = oy + Math.round(H * s) + 4;
        Frame.hintPill(g, (this.width - this.font.width(hint)) / 2, yy, this.font.width(hint));
        g.text(this.font, hint, (this.width - this.font.width(hint)) / 2, yy, 0xFFB8C8E4, true);
    }
}
