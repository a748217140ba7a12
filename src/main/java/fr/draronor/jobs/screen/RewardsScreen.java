/*
 * Shows one job's rewards per level as a row of five level cards over a progress track, paged four
 * levels at a time so one card stays on screen across pages. init fits the fixed 430x298 design
 * panel to the window (with room for a hub sidebar when not embedded) and stores a scale and
 * origin. Widgets are placed through px/py, and drawing goes through the pose matrix, so all other
 * coordinates stay in design units. The background pass draws the frame, header, card track and a
 * fixed info line, and it records the mouse in design units so drawTrack can find the hovered
 * card. The foreground pass draws widgets, then a hint pill under the panel. The leftmost level
 * (first) is shared state, changed by paging, scrolling and "Mon niveau" and always passed through
 * clampFirst.
 */
package fr.draronor.jobs.screen;

import fr.draronor.jobs.JobsConfig;
import fr.draronor.jobs.gain.RewardsStore;
import fr.draronor.jobs.ui.Frame;
import fr.draronor.jobs.ui.Layout;
import fr.draronor.jobs.ui.Skin;
import fr.draronor.jobs.ui.Theme;
import fr.draronor.jobs.util.LoreParser;
import fr.draronor.jobs.util.Reflect;
import fr.draronor.jobs.widget.PanelButton;
import fr.draronor.quests.util.Actions;
import fr.draronor.unified.ui.Embed;
import fr.draronor.unified.ui.TownySkin;
import fr.draronor.unified.ui.UnifiedShellScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Rewards-per-level screen. Five level cards are shown at a time, starting
 * around the player's current level.
 */
public final class RewardsScreen extends Screen {

    /**
     * Design size of the panel; every drawing coordinate below is in this space and scaled at
     * render time.
     */
    private static final int PANEL_W = 430;
    private static final int PANEL_H = 298;
    private static final int MARGIN = 12;

    /** Number of level cards visible at once. */
    private static final int VISIBLE = 5;
    /**
     * Five 72-wide cards with four 9-wide gaps make a 396-wide track; starting at 17 it ends at
     * 413, leaving 17 on each side of the 430 panel.
     */
    private static final int CARD_W = 72;
    private static final int CARD_GAP = 9;
    private static final int TRACK_X = 17;

    // Top of the level badges (panel coords).
    private static final int BADGE_Y = 56;
    /**
     * Cards span design y 90 to 226, which ends above the info line at 234.
     */
    private static final int CARD_Y = 90;
    private static final int CARD_H = 136;

    // Fixed rect of the description info line (panel coords).
    private static final int INFO_Y = 234;

    /**
     * Kept for onClose, which re-wraps it, and for the sidebar "Métiers" entry, which acts only
     * when it is a JobsScreen.
     */
    private final Screen parent;
    private final String jobName;
    /**
     * Player level, clamped to at least 0 in the constructor; every card's reached, next and
     * progress state is derived from it.
     */
    private final int current;

    /**
     * 0 means not yet chosen, so init only picks a starting page the first time and a later
     * re-init keeps the current page.
     */
    private int first;     // first visible level (1-based), paged by 4
    /**
     * Computed in init and used by px/py and the pose transform; both must agree, or hit tests and
     * drawing drift apart.
     */
    private float scale;
    private int originX;
    private int originY;
    /**
     * Holds the widgets whose hints the foreground pass reads; init clears it first so repeated
     * init calls don't leave stale entries.
     */
    private final List<PanelButton> buttons = new ArrayList<>();

    /** Last mouse position in panel (design) coordinates. */
    private double mdx;
    private double mdy;

    public RewardsScreen(Screen parent, String jobName, int level) {
        super(Component.literal("Récompenses"));
        this.parent = parent;
        this.jobName = jobName;
        this.current = Math.max(0, level);
    }

    /**
     * Read on each call rather than cached, so a theme change shows on the next frame.
     */
    private static Theme th() {
        return Theme.current();
    }

    private static Identifier icon(String name) {
        return Identifier.fromNamespaceAndPath("draronor_jobs",
                "textures/gui/icons/" + name + ".png");
    }

    /**
     * Maps design units to screen pixels; e.g. scale 1.5 and originX 100 turn dx 12 into 118.
     */
    private int px(int dx) { return originX + Math.round(dx * scale); }
    private int py(int dy) { return originY + Math.round(dy * scale); }

    /**
     * Looked up by name on every call and may return null when no data is known for this job.
     */
    private RewardsStore.Job data() {
        return RewardsStore.byName(jobName);
    }

    /**
     * Highest level to show: the larger of the job's max and the last key of its sorted level map;
     * e.g. max 50 with rewards up to 60 gives 60. It is 0 with no data.
     */
    private int total() {
        RewardsStore.Job j = data();
        return j == null ? 0 : Math.max(j.max,
                j.levels.isEmpty() ? 0 : j.levels.lastKey());
    }

    /**
     * Largest first that still fills the track to the last level; e.g. total 50 gives 46, showing
     * 46..50. It never drops below 1, so with fewer than five levels first is 1 and drawTrack
     * stops early.
     */
    private int maxFirst() {
        return Math.max(1, total() - VISIBLE + 1);
    }

    private void clampFirst() {
        first = Math.max(1, Math.min(first, maxFirst()));
    }

    @Override
    protected void init() {
        buttons.clear();
        // When embedded, no sidebar width is reserved and the vanilla background is skipped.
        final boolean panel = Embed.panel();
        int sw = panel ? 0 : Skin.sideW();
        scale = Layout.scale(this.width, this.height, PANEL_W + sw, PANEL_H);
        int scaledW = Math.round((PANEL_W + sw) * scale);
        int scaledH = Math.round(PANEL_H * scale);
        // Centres panel plus sidebar, then shifts right by the scaled sidebar width so the sidebar
        // sits at negative design x; e.g. width 800, scaledW 500, scaled sidebar 70 gives 150 + 70
        // = 220.
        originX = (this.width - scaledW) / 2 + Math.round(sw * scale);
        // Leaves 14 design units below the panel for the hint pill, and keeps the panel at least 2
        // pixels from the top.
        originY = Math.max(2, (this.height - scaledH - Math.round(14 * scale)) / 2);

        // Pre-select the cards around the player's real level.
        if (first == 0) {
            // Puts the level before the player's level in the first slot; e.g. level 12 gives
            // cards 11..15. Level 0 gives -1, which clampFirst raises to 1.
            first = current + 1 - 2;
        }
        clampFirst();

        // Footer paging buttons.
        int btnY = 268;
        int bw = 130;
        int gap = 8;
        addBtn(MARGIN, btnY, bw, "<  Précédents", 0xFF55CCFF, "Niveaux précédents", this::pagePrev);
        addBtn(MARGIN + bw + gap, btnY, bw, "Retour", 0xFFB8C8E4, "Revenir au métier", this::onClose);
        addBtn(MARGIN + (bw + gap) * 2, btnY, bw, "Suivants  >", 0xFF55CCFF, "Niveaux suivants", this::pageNext);

        // Hub sidebar.
        if (Skin.hub() && !panel) {
            addSidebar();
        }

        // "Mon niveau" jumps back to the player's level.
        addBtn(418 - 70, 12, 70, "Mon niveau", 0xFF5FD35F, "Revenir à votre niveau",
                () -> {
                    first = current + 1 - 2;
                    clampFirst();
                });
    }

    /**
     * Each row holds an icon, label, active flag, hint and action. "Gains" is the active entry and
     * does nothing because it is this screen. "Fermer" has no icon, so its painter gets a null
     * texture.
     */
    private void addSidebar() {
        String menuCmd = JobsConfig.command("menus");
        // icon, label, active, hint, action
        Object[][] items = {
            {"pickaxe", "Métiers", false, "Choisir un autre métier",
                (Runnable) () -> { if (parent instanceof JobsScreen js) js.backToList(); }},
            {"trophy", "Gains", true, "Récompenses de chaque niveau",
                (Runnable) () -> {}},
            {"house", "Menu", false, "Ouvre : /" + menuCmd,
                (Runnable) () -> Actions.closeAndRun(menuCmd)},
            {null, "Fermer", false, "Fermer le menu",
                (Runnable) () -> Actions.closeAndRun("")}
        };
        // x -66 lies left of the panel origin, in the strip that init reserved; rows are 52 apart
        // from 62 (62, 114, 166, 218).
        final int sx = -66;
        final int itemW = 60;
        for (int i = 0; i < items.length; i++) {
            final String icon = (String) items[i][0];
            final String caption = (String) items[i][1];
            boolean active = (Boolean) items[i][2];
            String hint = (String) items[i][3];
            Runnable act = (Runnable) items[i][4];
            final int iy = 62 + i * 52;
            PanelButton b = new PanelButton(px(sx), py(iy), scale, itemW, 48,
                    PanelButton.Style.CUSTOM, null, caption, 0xFFB8C8E4, false, hint, act);
            // The painter replaces PanelButton's own style with the hub sidebar look, using the
            // values captured for this row.
            b.setPainter((gg, f, bw, bh, hov, enabled) ->
                    Skin.sidebarItem(gg, f, th(), 0, 0, bw, bh,
                            icon == null ? null : icon(icon), caption, active, hov));
            buttons.add(b);
            addRenderableWidget(b);
        }
    }

    private void addBtn(int x, int y, int bw, String label, int color, String hint, Runnable action) {
        // Top-row buttons (y under 40) get height 20 and footer buttons get 18. Position goes
        // through px/py, while size is passed unscaled with the scale.
        int bh = y < 40 ? 20 : 18;
        PanelButton b = new PanelButton(px(x), py(y), scale, bw, bh,
                PanelButton.Style.FOOTER, null, label, color, false, hint, action);
        buttons.add(b);
        addRenderableWidget(b);
    }

    private void pagePrev() {
        // Moves by four, not five, so the old first card becomes the new last; e.g. first 9
        // becomes 5, showing 5..9.
        first -= VISIBLE - 1;
        clampFirst();
    }

    private void pageNext() {
        first += VISIBLE - 1;
        clampFirst();
    }

    @Override
    public void onClose() {
        // Shared by the "Retour" button; it wraps the parent in the unified shell instead of
        // showing the bare parent screen.
        Minecraft.getInstance().setScreen(UnifiedShellScreen.wrap("metiers", "jobs", parent));
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        if (sy != 0) {
            // Wheel up (sy > 0) moves one level left and wheel down one right, whatever the scroll
            // magnitude. The event is consumed, so super only sees horizontal-only scrolls.
            first -= sy > 0 ? 1 : -1;
            clampFirst();
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    private static int argb(int rgb, int a) {
        // Replaces the alpha byte; e.g. argb(0x14301E, 0xFF) gives 0xFF14301E.
        return (a << 24) | (rgb & 0xFFFFFF);
    }

    private String fmt(double v) {
        // Rounds to one decimal and drops ".0" for whole values: 12.0 gives "12", 12.34 gives
        // "12.3", 12.96 gives "13". Locale.ROOT keeps a dot as the separator.
        double r = Math.round(v * 10) / 10.0;
        return r == Math.floor(r) ? String.format(Locale.ROOT, "%d", (long) r)
                : String.format(Locale.ROOT, "%.1f", r);
    }

    /** Background pass: screen background + scaled panel. */
    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        if (!Embed.panel()) {
            super.extractBackground(g, mouseX, mouseY, a);
        }
        // Design-unit mouse position for drawTrack's hit tests; it must be set before drawTrack
        // runs in this same pass.
        mdx = (mouseX - originX) / scale;
        mdy = (mouseY - originY) / scale;
        Theme t = th();

        // Everything until popMatrix is drawn in design units; the push and pop must stay paired
        // or later rendering inherits the scale.
        g.pose().pushMatrix();
        g.pose().translate(originX, originY);
        g.pose().scale(scale, scale);
        Frame.panel(g, PANEL_W, PANEL_H, t);

        if (Skin.hub() && !Embed.panel()) {
            Skin.sidebarCrest(g, icon("shield"));
        }
        if (Embed.panel() && Skin.hub()) {
            TownySkin.header(g, this.font, MARGIN, 10,
                    "Récompenses • " + jobName, "DRARONOR • Métiers", PANEL_W - 2 * MARGIN - 30);
        } else if (Skin.classic()) {
            Frame.crestBox(g, MARGIN, 10, t);
            g.text(this.font, Component.literal("DRARONOR").withStyle(ChatFormatting.BOLD), 46, 12, t.accent, true);
            g.text(this.font, Component.literal("Récompenses • " + jobName)
                    .withStyle(ChatFormatting.BOLD), 46, 25, t.highlight, true);
        } else {
            Skin.header(g, this.font, t, MARGIN,
                    Skin.hub() ? "DRARONOR • Récompenses" : "DRARONOR",
                    Skin.hub() ? jobName : "Récompenses • " + jobName, 326);
        }

        RewardsStore.Job job = data();
        String hovered = "";
        // Without data or with total 0, a notice replaces the track and hovered stays empty.
        if (job == null || total() == 0) {
            String m1 = "Récompenses indisponibles.";
            String m2 = "Installez le plugin Draronor Jobs Bridge 1.2.0 (ou plus) et reconnectez-vous.";
            g.text(this.font, m1, (PANEL_W - this.font.width(m1)) / 2, 120, t.text, true);
            g.text(this.font, m2, (PANEL_W - this.font.width(m2)) / 2, 136, t.sub, false);
        } else {
            hovered = drawTrack(g, t, job);
        }

        // Description info line: always reserved fixed-height, text truncated.
        g.fill(MARGIN, INFO_Y, PANEL_W - MARGIN, INFO_Y + 26, t.barBorder);
        g.fill(MARGIN + 1, INFO_Y + 1, PANEL_W - MARGIN - 1, INFO_Y + 25, t.barBg);
        // Stays blank without data, because the notice above already explains; otherwise it
        // prompts until a card is hovered, and the text is dimmed while nothing is.
        String desc = hovered.isEmpty()
                ? (job == null ? "" : "Survolez un niveau pour voir le détail des récompenses.")
                : hovered;
        // Truncated to the inner width, 430 - 40 = 390 design units.
        desc = LoreParser.ellipsize(desc, PANEL_W - 2 * (MARGIN + 8), this.font::width);
        g.text(this.font, desc, MARGIN + 8, INFO_Y + 9, hovered.isEmpty() ? t.dim : t.text, false);

        g.pose().popMatrix();
    }

    /** Foreground pass: widgets + hint pill. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        super.extractRenderState(g, mouseX, mouseY, a);

        String hint = "Draronor • récompenses";
        // When several buttons qualify, the last one in the list wins; with none, the default
        // label stays.
        for (PanelButton b : buttons) {
            if (b.isHoveredOrFocused() && !b.hint().isEmpty()) {
                hint = b.hint();
            }
        }
        int hw = this.font.width(hint);
        // Drawn in screen pixels, unscaled, 4 pixels below the scaled panel and centred on the
        // whole window.
        int panelBottom = originY + Math.round(PANEL_H * scale); // juste sous le panneau
        int hx = (this.width - hw) / 2;
        int hy = panelBottom + 4;
        Frame.hintPill(g, hx, hy, hw);
        g.text(this.font, hint, hx, hy, 0xFFB8C8E4, true);
    }

    /** Draws the 5-card slider; returns the hovered card's description. */
    private String drawTrack(GuiGraphicsExtractor g, Theme t, RewardsStore.Job job) {
        int total = total();
        int cardW = CARD_W;
        int gap = CARD_GAP;
        int trackW = VISIBLE * cardW + (VISIBLE - 1) * gap; // 396
        int cy = CARD_Y - 23;                               // 67: dot centreline
        int trackLeft = TRACK_X;

        // Base line.
        g.fill(trackLeft, cy - 1, trackLeft + trackW, cy + 2, t.barBorder);
        // Progress fill up to the player's level dot.
        int progressX = trackLeft;
        // progressX ends at the dot centre of the rightmost visible level the player has reached;
        // e.g. first 11, level 12 gives 17 + 81 + 36 = 134.
        for (int k = 0; k < VISIBLE; k++) {
            int lvl = first + k;
            if (lvl <= current) {
                int dotCx = trackLeft + k * (cardW + gap) + cardW / 2;
                int next = k < VISIBLE - 1 && lvl + 1 <= current ? cardW / 2 + gap : 0;
                progressX = dotCx + next;
            }
        }
        // When the first visible level is above the player's, nothing is reached and no green fill
        // is drawn.
        if (first <= current) {
            g.fill(trackLeft, cy - 1, Math.min(trackLeft + trackW, progressX), cy + 2, 0xFF5FD35F);
        }

        String hovered = "";
        for (int k = 0; k < VISIBLE; k++) {
            int lvl = first + k;
            // Cards past the last level are left out, so near the end or with few levels the track
            // shows fewer than five.
            if (lvl > total) {
                break;
            }
            int cx = trackLeft + k * (cardW + gap);
            // Levels without an entry give null and are drawn as empty cards.
            RewardsStore.Level lv = job.levels.get(lvl);
            boolean was = lvl <= current;
            boolean next = lvl == current + 1;
            boolean special = lv != null && lv.special;
            // The hit area runs from the top of the badge to the bottom of the card; cards don't
            // overlap, so at most one is hovered.
            boolean hov = mdx >= cx && mdx < cx + cardW && mdy >= BADGE_Y && mdy < CARD_Y + CARD_H;

            // ── Level dot above the card ────────────────────────────────
            int dotW = 26;
            int dotH = 22;
            int dotX = cx + cardW / 2 - dotW / 2;
            int dotY = BADGE_Y;
            // Priority is reached, then next, then special (palier), then plain; the same order
            // drives the text colour and the tag.
            int dotColor = was ? 0xFF5FD35F : next ? t.accent : special ? t.money : t.cardBorder;
            g.fill(dotX - 1, dotY - 1, dotX + dotW + 1, dotY + dotH + 1, dotColor);
            g.fill(dotX, dotY, dotX + dotW, dotY + dotH, was ? 0xFF1E5A2A : t.bg);
            String num = Integer.toString(lvl);
            g.text(this.font, Component.literal(num).withStyle(ChatFormatting.BOLD),
                    dotX + (dotW - this.font.width(num)) / 2, dotY + (dotH - 8) / 2,
                    was ? 0xFFFFFFFF : next ? t.accent : t.text, true);

            // ── Card frame ──────────────────────────────────────────────
            int border = hov ? t.cardBorderHover
                    : special ? t.money : next ? t.accent : was ? 0xFF3E8F4F : t.cardBorder;
            int fill = hov ? t.cardBgHover : was ? argb(0x14301E, 0xFF) : t.cardBg;
            // Compared by identity with the LIGHT theme instance, whose reached cards get a light
            // green fill.
            if (was && t == Theme.of(Theme.Id.LIGHT)) {
                fill = 0xFFDDF3E3;
            }
            if (Skin.classic()) {
                // Cadre classique net + bandeau accent sur le palier/prochain.
                g.fill(cx, CARD_Y, cx + cardW, CARD_Y + CARD_H, border);
                g.fill(cx + 1, CARD_Y + 1, cx + cardW - 1, CARD_Y + CARD_H - 1, fill);
                if (special || next) {
                    g.fill(cx + 1, CARD_Y + 1, cx + cardW - 1, CARD_Y + 3, border);
                }
            } else {
                Skin.card(g, cx, CARD_Y, cardW, CARD_H, t, hov, true,
                        was ? 0xFF3FA66B : next ? t.accent : special ? t.money : 0);
            }

            // ── Card content: reward icons directly ─────────────────────
            int y = CARD_Y + 10;
            // A dash marks a level with no money, items or commands, and also one with no entry.
            if (lv == null || (lv.money <= 0 && lv.items.isEmpty() && lv.commands == 0)) {
                String none = "—";
                g.text(this.font, none, cx + (cardW - this.font.width(none)) / 2,
                        CARD_Y + CARD_H / 2 - 4, t.dim, false);
            } else {
                if (lv.money > 0) {
                    String m = "+" + fmt(lv.money) + " $";
                    g.text(this.font, Component.literal(m).withStyle(ChatFormatting.BOLD),
                            cx + (cardW - this.font.width(m)) / 2, y,
                            was ? t.sub : t.money, true);
                    y += 16;
                }
                // Item icons: 2 per row, at most 4.
                int shown = Math.min(4, lv.items.size());
                for (int k2 = 0; k2 < shown; k2++) {
                    RewardsStore.Item it = lv.items.get(k2);
                    int col = k2 % 2;
                    int row = k2 / 2;
                    int ix = cx + 10 + col * 30;
                    int iy = y + row * 22;
                    g.fill(ix - 1, iy - 1, ix + 19, iy + 19, t.barBorder);
                    g.fill(ix, iy, ix + 18, iy + 18, t.barBg);
                    // stackOf returns an empty stack for an unknown id, so a bad id leaves an
                    // empty slot instead of failing.
                    Reflect.drawItem(g, stackOf(it.id()), ix + 1, iy + 1);
                    // Compact amount so multi-count rewards stay readable.
                    if (it.amount() > 1) {
                        String amt = "x" + it.amount();
                        g.text(this.font, amt, ix + 19 - this.font.width(amt),
                                iy + 11, 0xFFFFFFFF, true);
                    }
                }
                if (shown > 0) {
                    // Advances by the number of rows, rounded up; e.g. 3 items take 2 rows, 44 + 2
                    // = 46.
                    y += ((shown + 1) / 2) * 22 + 2;
                }
                if (lv.items.size() > shown) {
                    // Counts items beyond the four slots; e.g. 6 items give "+2 objets".
                    String more = "+" + (lv.items.size() - shown) + " objets";
                    g.text(this.font, more, cx + (cardW - this.font.width(more)) / 2,
                            y, t.sub, false);
                    y += 10;
                }
                if (lv.commands > 0) {
                    String cmdLabel = "+ bonus";
                    g.text(this.font, cmdLabel, cx + (cardW - this.font.width(cmdLabel)) / 2,
                            y, t.highlight, false);
                }
            }

            // ── Etat tag (OBTENU / PROCHAIN / PALIER) ───────────────────
            String tag = was ? "OBTENU" : next ? "PROCHAIN" : special ? "PALIER" : "";
            if (!tag.isEmpty()) {
                int tc = was ? 0xFF5FD35F : next ? t.accent : t.money;
                g.text(this.font, Component.literal(tag).withStyle(ChatFormatting.BOLD),
                        cx + (cardW - this.font.width(tag)) / 2, CARD_Y + CARD_H - 13, tc, true);
            }

            if (hov) {
                hovered = describe(lvl, lv);
            }
        }
        return hovered;
    }

    /** One-line description of a level's rewards, for the info line. */
    private static String describe(int lvl, RewardsStore.Level lv) {
        // A level with no entry still gets a line, so hovering it never leaves the info line
        // blank.
        if (lv == null) {
            return "Niveau " + lvl + " : aucune récompense";
        }
        List<String> parts = new ArrayList<>();
        if (lv.money > 0) {
            double r = Math.round(lv.money * 10) / 10.0;
            // Same rounding as fmt, but String.valueOf prints a fraction as e.g. "12.5"; the line
            // reads like "Niveau 5 : +12 $, 3x …" with any messages after a bullet.
            String ms = r == Math.floor(r) ? String.valueOf((long) r) : String.valueOf(r);
            parts.add("+" + ms + " $");
        }
        for (RewardsStore.Item it : lv.items) {
            parts.add(it.amount() + "x " + it.name());
        }
        if (lv.commands > 0) {
            parts.add("bonus serveur");
        }
        String base = "Niveau " + lvl + " : " + (parts.isEmpty() ? "—" : String.join(", ", parts));
        if (!lv.messages.isEmpty()) {
            base += "  •  " + String.join(" ", lv.messages);
        }
        return base;
    }

    private static ItemStack stackOf(String id) {
        try {
            String norm = id.toLowerCase(Locale.ROOT);
            // Ids are lowercased and default to the minecraft namespace when they have no colon;
            // e.g. "DIAMOND" looks up minecraft:diamond.
            Identifier rl = norm.indexOf(':') >= 0 ? Identifier.parse(norm)
                    : Identifier.fromNamespaceAndPath("minecraft", norm);
            if (BuiltInRegistries.ITEM.containsKey(rl)) {
                Item it = BuiltInRegistries.ITEM.getValue(rl);
                return new ItemStack(it);
            }
        } catch (RuntimeException ignored) {
        }
        // Unknown ids and any RuntimeException, including a null id or one that fails to parse,
        // fall through to an empty stack.
        return ItemStack.EMPTY;
    }

}
