/*
 * Lists the player's quests in progress, as ActiveQuests holds them. Nothing is cached: every
 * frame re-reads ActiveQuests.list(), so the instance the unified shell keeps follows each server
 * message. init() only computes the scale and builds the two footer buttons; extractBackground
 * draws the rows under the panel transform and remembers which quests it drew, and mouseClicked
 * maps a click back onto those rows. Clicking a row opens that quest on the server: the tracked
 * quest through cmd.details_tracked, any other by walking the quest menus (details_navigate, see
 * QuestScreen.startNav) or else through cmd.details_other.
 */
package fr.draronor.quests.screen;

import fr.draronor.quests.QuestsConfig;
import fr.draronor.quests.hud.ActiveQuests;
import fr.draronor.quests.ui.Frame;
import fr.draronor.quests.ui.Layout;
import fr.draronor.quests.ui.Skin;
import fr.draronor.quests.ui.Theme;
import fr.draronor.quests.util.Actions;
import fr.draronor.quests.util.LoreParser;
import fr.draronor.quests.widget.PanelButton;
import fr.draronor.unified.ui.Embed;
import fr.draronor.unified.ui.Paint;
import fr.draronor.unified.ui.TownySkin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * « Mes quêtes » : les quêtes en cours du joueur (étape, progression, suivie, en pause, en
 * attente). Un clic ouvre la quête sur le serveur.
 */
public final class MyQuestsScreen extends Screen {
    /** Panel size in design units; INNER = 430 − 2 × 12 = 406. */
    private static final int PANEL_W = 430, PANEL_H = 296, M = 12, INNER = PANEL_W - 2 * M;
    /**
     * Rows 34 high every 38 units from y 56: five rows end at 56 + 4 × 38 + 34 = 242, above the
     * footer at 266. More quests scroll.
     */
    private static final int ROW_Y = 56, ROW_H = 34, ROW_STEP = 38, ROWS = 5;
    /** Progress bar, right-aligned in the row. */
    private static final int BAR_W = 110;

    private final Screen parent;
    private float gs;
    private int ox, oy;
    /** Mouse in panel units, updated at the start of each frame. */
    private double mdx, mdy;
    /** Index of the first visible quest; clamped when drawn, since the list changes size. */
    private int first;
    private final List<PanelButton> all = new ArrayList<>();
    /** Quests drawn in the last frame, row i at ROW_Y + i × ROW_STEP. */
    private final List<ActiveQuests.Quest> shown = new ArrayList<>();

    public MyQuestsScreen(Screen parent) { super(Component.literal("Mes quêtes")); this.parent = parent; }

    private static Identifier icon(String n) { return Identifier.fromNamespaceAndPath("draronor_quests", "textures/gui/icons/" + n + ".png"); }
    private static Theme th() { return Theme.current(); }
    private int p(int v) { return ox + Math.round(v * gs); }
    private int y(int v) { return oy + Math.round(v * gs); }

    @Override
    protected void init() {
        all.clear();
        gs = Layout.scale(this.width, this.height, PANEL_W, PANEL_H);
        ox = (this.width - Math.round(PANEL_W * gs)) / 2;
        // Leaves 14 units under the panel for the hint line, as the other quest screens do.
        oy = Math.max(2, (this.height - Math.round(PANEL_H * gs) - Math.round(14 * gs)) / 2);
        String cmdQ = QuestsConfig.command("quests");
        // Two 199-wide buttons: (406 − 8) / 2.
        footer(0, "Toutes les quêtes", 0xFF55CCFF, "Ouvre : /" + cmdQ, () -> Actions.closeAndRun(cmdQ));
        footer(1, "Retour", 0xFFB8C8E4, "Revenir au menu", this::onClose);
    }

    private void footer(int col, String label, int color, String hint, Runnable action) {
        PanelButton b = new PanelButton(p(M + col * 207), y(PANEL_H - 30), gs, 199, 18, PanelButton.Style.FOOTER, null, label, color, false, hint, action);
        all.add(b);
        addRenderableWidget(b);
    }

    @Override public void onClose() { Minecraft.getInstance().setScreen(parent); }

    /** Ouvre la quête sur le serveur. */
    private static void open(ActiveQuests.Quest q) {
        if (q.tracked) {
            // The tracked quest has its own details command.
            Actions.closeAndRun(QuestsConfig.command("details_tracked"));
        } else if (QuestsConfig.bool("details_navigate")) {
            // Opens the quest menu; QuestScreen then clicks the quest's type, then the quest.
            QuestScreen.startNav(q.typeName.isEmpty() ? q.type : q.typeName, q.name);
            Actions.closeAndRun(QuestsConfig.command("quests"));
        } else {
            var player = Minecraft.getInstance().player;
            Actions.closeAndRun(QuestsConfig.command("details_other").replace("{id}", q.id)
                    .replace("{player}", player == null ? "" : player.getName().getString()));
        }
    }

    private boolean over(int x, int y, int w, int h) {
        return mdx >= x && mdx < x + w && mdy >= y && mdy < y + h;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float pt) {
        if (!Embed.panel()) super.extractBackground(g, mx, my, pt);
        mdx = (mx - ox) / gs;
        mdy = (my - oy) / gs;
        Theme th = th();
        g.pose().pushMatrix();
        g.pose().translate(ox, oy);
        g.pose().scale(gs, gs);

        Frame.panel(g, PANEL_W, PANEL_H, th);
        if (Embed.panel() && Skin.hub()) {
            TownySkin.header(g, font, M, 10, "Mes quêtes", "DRARONOR • Quêtes", INNER);
        } else if (Skin.classic()) {
            Frame.crestBox(g, M, 10, th);
            g.blit(RenderPipelines.GUI_TEXTURED, icon("scroll"), M, 10, 0.0F, 0.0F, 26, 26, 64, 64, 64, 64);
            g.text(font, Component.literal("DRARONOR").withStyle(ChatFormatting.BOLD), 46, 12, th.accent, true);
            g.text(font, Component.literal("Mes quêtes").withStyle(ChatFormatting.BOLD), 46, 25, th.highlight, true);
        } else {
            Skin.header(g, font, th, M, Skin.hub() ? "DRARONOR • Quêtes" : "DRARONOR", "Mes quêtes", INNER);
        }

        shown.clear();
        List<ActiveQuests.Quest> quests = ActiveQuests.list();
        if (!ActiveQuests.available()) {
            centred(g, "Rien reçu du serveur pour l'instant.", 120, th.text);
            centred(g, "La liste arrive à la connexion, puis à chaque changement de quête.", 136, th.sub);
        } else if (quests.isEmpty()) {
            centred(g, "Aucune quête en cours.", 120, th.text);
            centred(g, "Acceptez une quête depuis le menu Quêtes.", 136, th.sub);
        } else {
            first = Math.max(0, Math.min(first, quests.size() - ROWS));
            for (int i = first; i < Math.min(quests.size(), first + ROWS); i++) {
                row(g, th, quests.get(i), ROW_Y + shown.size() * ROW_STEP, i);
                shown.add(quests.get(i));
            }
            // Position in the list, once it no longer fits: "1–5 / 8".
            if (quests.size() > ROWS) {
                Paint.right(g, font, (first + 1) + "–" + (first + shown.size()) + " / " + quests.size(), M + INNER, 42, th.dim, false);
            }
        }
        g.pose().popMatrix();
    }

    private void centred(GuiGraphicsExtractor g, String s, int y, int color) {
        g.text(font, s, (PANEL_W - font.width(s)) / 2, y, color, false);
    }

    /** Une quête : nom et état sur la première ligne, type et étape dessous, progression à droite. */
    private void row(GuiGraphicsExtractor g, Theme th, ActiveQuests.Quest q, int y, int idx) {
        boolean hov = over(M, y, INNER, ROW_H);
        int accent = q.tracked ? th.good : Skin.tint(idx);
        if (Skin.classic()) {
            g.fill(M, y, M + INNER, y + ROW_H, hov ? th.cardBorderHover : th.cardBorder);
            g.fill(M + 1, y + 1, M + INNER - 1, y + ROW_H - 1, hov ? th.cardBgHover : th.cardBg);
            g.fill(M + 1, y + 1, M + 4, y + ROW_H - 1, q.tracked ? th.good : th.accent);
        } else {
            Skin.card(g, M, y, INNER, ROW_H, th, hov, true, accent);
        }
        int right = M + INNER - 8;
        // Paused wins over pending, pending over tracked.
        String state = q.paused ? "En pause" : q.pending ? "En attente" : q.tracked ? "★ Suivie" : "";
        int stateW = state.isEmpty() ? 0 : font.width(state) + 8;
        if (!state.isEmpty()) Paint.right(g, font, state, right, y + 6, q.paused ? th.dim : q.pending ? th.money : th.good, true);
        g.text(font, Component.literal(LoreParser.ellipsize(q.name, right - M - 10 - stateW, font::width)).withStyle(ChatFormatting.BOLD),
                M + 10, y + 6, q.paused ? th.dim : th.text, true);

        // A numeric goal (max > 0) gets a bar and "progress / max" left of it.
        int textEnd = right;
        if (q.max > 0) {
            int bx = right - BAR_W, by = y + 21;
            g.fill(bx, by, right, by + 6, th.barBorder);
            g.fill(bx + 1, by + 1, right - 1, by + 5, th.barBg);
            int fill = Math.round((BAR_W - 2) * Math.min(1f, Math.max(0, q.progress) / (float) q.max));
            if (fill > 0) g.fill(bx + 1, by + 1, bx + 1 + fill, by + 5, 0xFF5FD35F);
            String count = q.progress + " / " + q.max;
            Paint.right(g, font, count, bx - 6, y + 20, th.highlight, false);
            textEnd = bx - 12 - font.width(count);
        }
        String sub = (q.typeName.isEmpty() ? "" : q.typeName + "  •  ") + "Étape " + q.stage + "/" + q.stages;
        g.text(font, LoreParser.ellipsize(sub, textEnd - M - 10, font::width), M + 10, y + 20, th.sub, false);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) return true;
        if (event.button() != 0) return false;
        double mx = (event.x() - ox) / gs, my = (event.y() - oy) / gs;
        for (int i = 0; i < shown.size(); i++) {
            int ry = ROW_Y + i * ROW_STEP;
            if (mx >= M && mx < M + INNER && my >= ry && my < ry + ROW_H) {
                open(shown.get(i));
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double x, double y, double sx, double sy) {
        // One row per notch, wheel up towards the top; the lower bound is applied when drawing.
        if (sy != 0) {
            first = Math.max(0, first + (sy > 0 ? -1 : 1));
            return true;
        }
        return super.mouseScrolled(x, y, sx, sy);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        super.extractRenderState(g, mx, my, pt);
        String hint = "Draronor • mes quêtes";
        for (int i = 0; i < shown.size(); i++) {
            if (over(M, ROW_Y + i * ROW_STEP, INNER, ROW_H)) hint = "Ouvrir : " + shown.get(i).name;
        }
        for (PanelButton b : all) if (b.isHoveredOrFocused() && !b.hint().isEmpty()) hint = b.hint();
        int hintY = oy + Math.round(PANEL_H * gs) + 4;
        hint = LoreParser.ellipsize(hint, this.width - 16, font::width);
        Frame.hintPill(g, (this.width - font.width(hint)) / 2, hintY, font.width(hint));
        g.text(font, hint, (this.width - font.width(hint)) / 2, hintY, 0xFFB8C8E4, true);
    }
}
