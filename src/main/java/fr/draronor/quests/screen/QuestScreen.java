/*
 * Draws a custom quest interface over a server-driven container menu and turns clicks into clicks
 * on that menu's own slots. Each frame, extractRenderState resolves the screen kind, runs any
 * pending automatic navigation, measures the panel, then scales and centres it. It then draws the
 * header, the optional sidebar, one kind-specific section and the footer. Each drawing helper
 * registers a Hit for its area as it draws, so the hits list always mirrors the last drawn frame,
 * and mouseClicked tests it in reverse. The measuring code (panelHeight and its helpers) and the
 * drawing code must use the same slots, widths and line limits, or content spills past the panel.
 */
package fr.draronor.quests.screen;

import fr.draronor.quests.QuestsConfig;
import fr.draronor.quests.ui.Frame;
import fr.draronor.quests.ui.Layout;
import fr.draronor.quests.ui.Skin;
import fr.draronor.quests.ui.Theme;
import fr.draronor.quests.util.Actions;
import fr.draronor.quests.util.LoreParser;
import fr.draronor.quests.util.Reflect;
import fr.draronor.quests.util.Stacks;
import fr.draronor.quests.util.Txt;
import fr.draronor.unified.ui.Embed;
import fr.draronor.unified.ui.TownySkin;
import fr.draronor.unified.ui.UnifiedShellScreen;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The Quests screen, redrawn over the server's container menu. Only the
 * rendering and the routing of clicks are done here; every action still goes
 * through the server's slots.
 *
 * <p>Guard: a layout that can't be recognised falls back to the original
 * vanilla screen ({@link #bypass}) rather than showing an incomplete design.
 */
public final class QuestScreen extends Screen {

    /**
     * Panel width in unscaled design units; everything below is drawn in this space and scaled as
     * one block. INNER is the usable width between the margins: 430 - 2 * 12 = 406.
     */
    private static final int PANEL_W = 430;
    private static final int M = 12;                 // side/top margin
    private static final int INNER = PANEL_W - M * 2;
    private static final int GAP = 6;
    private static final int HEADER_H = 56;
    private static final int FOOT_H = 30;
    private static final int FOOT_BTN_H = 18;

    /** Loop guard: while the fallback opens the vanilla screen, don't re-intercept. */
    public static boolean bypass;

    /**
     * Automatic navigation: when the main menu (then an offer list) opens,
     * the target is clicked on its own.
     */
    private static String navType;
    /**
     * These fields are static so a request outlives this instance: each menu the server opens gets
     * a new QuestScreen, and that screen carries on the same navigation.
     */
    private static String navQuest;
    /**
     * Wall-clock deadline in milliseconds; after it, navigation is abandoned.
     */
    private static long navUntil;
    /**
     * 0 while the type entry on the main menu is still to be clicked, 1 while the quest entry on
     * an offer list is still to be clicked.
     */
    private static int navStep;

    /**
     * Arms navigation for six seconds; the next main menu or list screen that gets drawn picks it
     * up in autoNav.
     */
    public static void startNav(String type, String quest) {
        navType = type;
        navQuest = quest;
        navStep = 0;
        navUntil = System.currentTimeMillis() + 6_000L;
    }

    /** Comparison form for automatic navigation: accent-/case-insensitive. */
    private static String norm(String s) {
        // Decomposes accented letters with NFD and strips the combining marks, removes § or &
        // formatting codes, then lowercases, so "Quêtes" and "quetes" compare equal. Matching uses
        // contains, so the needle may be any part of an item name.
        return Normalizer.normalize(Txt.clean(s),
                        Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .replaceAll("(?i)[§&][0-9a-fk-orx]", "").toLowerCase(Locale.ROOT).trim();
    }

    /** Clicks, on each opened screen, the requested item. */
    private void autoNav() {
        // Called once per frame, so a screen whose items are still arriving is simply retried on
        // the next frame.
        if (navType == null) return;
        // Past the deadline the request is cleared for good, even if no click ever happened.
        if (System.currentTimeMillis() > navUntil) {
            navType = null;
            return;
        }
        if (kind == QuestsConfig.Kind.DETAILS || kind == QuestsConfig.Kind.DIALOGUE
                || kind == QuestsConfig.Kind.TRANSFER || kind == QuestsConfig.Kind.TOP) {
            // Not a screen to navigate through: stop — never click blindly.
            navType = null;
            return;
        }
        // Each step acts only on its own kind of screen: step 0 on the main menu, step 1 on an
        // offer list. Any other pairing just waits for a later frame or screen.
        boolean clickType = kind == QuestsConfig.Kind.MAIN && navStep == 0;
        boolean clickQuest = kind == QuestsConfig.Kind.LIST && navStep == 1;
        if (!clickType && !clickQuest) return;
        String needle = norm(clickType ? navType : navQuest);
        // Scans every container slot above the footer row; with 6 rows that is slots 0 to 44.
        // Empty slots and fillers are skipped.
        for (int i = 0; i < (rows - 1) * 9; i++) {
            ItemStack s = stack(i);
            if (!Stacks.has(s) || isFiller(s)) continue;
            if (norm(name(s)).contains(needle)) {
                // The step advances before the click, so the same entry isn't clicked again on the
                // next frame while the server opens the next screen.
                navStep++;
                if (clickQuest) navType = null; // everything is done
                Reflect.clickSlot(menu, i);
                return;
            }
        }
        // A list that still shows no matching quest 800 ms after opening ends navigation instead
        // of waiting for the full timeout; the delay leaves time for the items to arrive.
        if (clickQuest && System.currentTimeMillis() - openedAt > 800L) navType = null;
    }
    private final AbstractContainerScreen<?> original; // vanilla screen restored on fallback
    private final long openedAt = System.currentTimeMillis(); // opening grace before a possible fallback
    /**
     * Set once the vanilla screen has been requested, so later frames don't queue the switch
     * again.
     */
    private boolean fallbackScheduled;

    /**
     * Not final: UNKNOWN is replaced by the detected kind in resolveKind and then stays.
     */
    private QuestsConfig.Kind kind;
    private final AbstractContainerMenu menu;
    private final Component fullTitle;
    /**
     * Container rows only, excluding the 36 player inventory slots.
     */
    private final int rows;

    /** Drop cells, server slot indices. */
    private final int[] inputSlots;

    // layout computed on the fly
    private float scale;
    /**
     * scale and the origin are recomputed each frame and are also read by mouseClicked, which maps
     * the mouse back into panel space.
     */
    private int originX;
    private int originY;
    private int panelH;

    // buttons collected for hit-testing + hint
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Hit under the mouse in the current frame, set by hit(); it drives the hint pill and the
     * tooltip.
     */
    private Hit hovered;
    /**
     * Mouse position in panel units, updated before anything is drawn.
     */
    private double mdx;
    private double mdy;

    /**
     * CARD_H is the compact grid card height, MIN_H the smallest panel height and CELL the side of
     * a transfer cell.
     */
    private static final int CARD_H = 34;
    private static final int INFO_BASE = 16;
    private static final int MIN_H = 296;
    private static final int CELL = 20;

    public QuestScreen(QuestsConfig.Kind kind, AbstractContainerScreen<?> original,
                       AbstractContainerMenu menu, Component title) {
        // The Screen's own title is fixed; the server title is kept in fullTitle for the header.
        super(Component.literal("Quêtes"));
        this.kind = kind;
        this.original = original;
        this.menu = menu;
        this.fullTitle = title;
        // The menu ends with the 36 player inventory slots; the rest divided by nine gives the
        // container rows. Example: 90 slots → 54 → 6 rows.
        this.rows = (menu.slots.size() - 36) / 9;
        // Parsed once; drawTransfer lays these slots out in a grid seven cells wide.
        this.inputSlots = parseSlots(QuestsConfig.get("transfer_input"));
    }

    // ---- assets ----

    private static Identifier icon(String name) // gui/icons/name.png
    {
        // Resolves an icon name to its PNG under the mod's textures/gui/icons folder.
        return Identifier.fromNamespaceAndPath("draronor_quests", "textures/gui/icons/" + name + ".png");
    }

    private static Theme th() {
        return Theme.current();
    }

    private static boolean plainTheme() {
        // Light theme is detected by identity with the registered light theme; when it is active,
        // lore and names are drawn as plain text only.
        return Theme.current() == Theme.of(Theme.Id.LIGHT);
    }

    // ---- slot helpers ----

    /** Splits "38, 40-42" into [38, 40, 41, 42]. */
    static int[] parseSlots(String spec) {
        // Parts are comma separated; each is one number or an inclusive range "a-b". A part that
        // isn't a number is skipped. A reversed range such as "42-40" adds nothing because its
        // loop never runs, and duplicates are kept.
        List<Integer> out = new ArrayList<>();
        for (String part : spec.split(",")) {
            part = part.trim();
            if (part.isEmpty()) continue;
            try {
                if (part.contains("-")) {
                    String[] ab = part.split("-");
                    int a = Integer.parseInt(ab[0].trim());
                    int b = Integer.parseInt(ab[1].trim());
                    for (int i = a; i <= b; i++) out.add(i);
                } else {
                    out.add(Integer.parseInt(part));
                }
            } catch (NumberFormatException ignored) {
            }
        }
        int[] r = new int[out.size()];
        for (int i = 0; i < r.length; i++) r[i] = out.get(i);
        return r;
    }

    /** Server item at this slot (through {@link Stacks}). */
    private ItemStack stack(int slot) {
        return Stacks.at(menu, slot);
    }

    /** Non-empty slots in a range. */
    private List<Integer> contentSlots(int from, int toInc) {
        List<Integer> out = new ArrayList<>();
        // Stops at rows * 9, so player inventory slots are never counted, even when toInc reaches
        // past the container.
        for (int i = from; i <= toInc && i < rows * 9; i++) {
            if (Stacks.has(stack(i))) out.add(i);
        }
        return out;
    }

    /** Footer slots that carry an item (left→right order). */
    private List<Integer> footerSlots() {
        // Last container row; with 6 rows, slots 45 to 53.
        return contentSlots((rows - 1) * 9, rows * 9 - 1);
    }

    private String title() {
        String t = Txt.clean(fullTitle.getString());
        // Falls back to the fixed label when the cleaned server title is empty.
        return t.isEmpty() ? "Quêtes" : t;
    }

    // ---- stack text helpers ----

    private static String name(ItemStack s) {
        return Txt.clean(Stacks.name(s));
    }

    /**
     * Used for hints; returns an empty string when every lore line is blank.
     */
    private String firstLore(ItemStack s) {
        for (String l : Stacks.lore(s)) {
            String c = Txt.clean(l);
            if (!c.isBlank()) return c;
        }
        return "";
    }

    private String joinedLore(ItemStack s) {
        // Blank lines are dropped and the rest joined with a bullet separator into one string.
        StringBuilder sb = new StringBuilder();
        for (String l : Stacks.lore(s)) {
            String c = Txt.clean(l);
            if (c.isBlank()) continue;
            if (sb.length() > 0) sb.append("  •  ");
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * A rendered lore line: either the original component, a plain
     * (wrapped) piece of text, or a spacer when {@code spacer}.
     */
    private record Seg(Component comp, String text, boolean spacer) {
    }

    /**
     * Real multi-line lore, wrapped to the card width, blank lines kept
     * as spacers, truncation with ellipsis past {@code maxLines}: the tail
     * is replaced by {@code …} rather than showing a clipped fragment.
     */
    private List<Seg> lore(ItemStack s, int width, int maxLines) {
        // At most maxLines text lines are produced; spacers don't count toward the limit.
        List<Seg> out = new ArrayList<>();
        if (maxLines <= 0) return out;
        int n = 0;
        boolean light = plainTheme(); // light theme: plain text only
        for (Component comp : Stacks.loreComponents(s)) {
            String raw = comp.getString();
            String t = Txt.clean(raw);
            // A blank lore line becomes one spacer, never at the start and never two in a row.
            if (t.isBlank()) {
                if (!out.isEmpty() && !out.get(out.size() - 1).spacer())
                    out.add(new Seg(null, "", true));
                continue;
            }
            // Plain line that fits: keep the component with its styles —
            // otherwise, fall back to LoreParser-wrapped text.
            if (light || !t.equals(raw.trim()) || font.width(comp) > width) {
                for (String line : LoreParser.wrap(t, width, font::width)) {
                    // n counts text lines across all lore lines. On overflow, the last kept
                    // segment is replaced by its text plus an ellipsis, clipped to the width, so a
                    // styled line there becomes plain. Example: with maxLines 2 and three wrapped
                    // lines, lines one and two are added and line three rewrites line two.
                    if (++n > maxLines) {
                        int last = out.size() - 1;
                        out.set(last, new Seg(null,
                                LoreParser.ellipsize(out.get(last).text() + "…", width, font::width), false));
                        break;
                    }
                    out.add(new Seg(null, line, false));
                }
                // Passes the inner break outward, so no later lore line is read.
                if (n > maxLines) break;
                continue;
            }
            n++;
            if (n > maxLines) break;
            out.add(new Seg(comp, t, false));
        }
        // Do not end on a spacer.
        while (!out.isEmpty() && out.get(out.size() - 1).spacer())
            out.remove(out.size() - 1);
        return out;
    }

    /**
     * Matches the advances in drawSegs: 10 per text line, 4 per spacer. Two lines and one spacer
     * give 24.
     */
    private static int segsHeight(List<Seg> segs) {
        int h = 0;
        for (Seg s : segs) h += s.spacer() ? 4 : 10;
        return h;
    }

    private void drawSegs(GuiGraphicsExtractor g, List<Seg> segs, int x, int y) {
        for (Seg s : segs) {
            if (s.spacer()) {
                y += 4;
                continue;
            }
            // A component keeps its own styles; the theme colour applies only where it sets none.
            if (s.comp() != null) g.text(font, s.comp(), x, y, th().sub, false);
            else g.text(font, s.text(), x, y, plainTheme() ? th().text2 : th().sub, false);
            y += 10;
        }
    }

    /**
     * Item name with its own styles when it fits; otherwise elided plain
     * text in the fallback color. Always shadowed.
     */
    private void drawName(GuiGraphicsExtractor g, ItemStack s, int x, int y, int maxW, int fallbackColor, boolean bold) {
        Component nc = s.getHoverName();
        String raw = nc.getString();
        String clean = Txt.clean(raw);
        // Same rule as lore(): the styled name is used only outside the light theme, when its raw
        // text has no formatting codes and it fits maxW.
        boolean mc = !plainTheme() && clean.equals(raw.trim()) && font.width(nc) <= maxW;
        if (mc) {
            // Bold is added to a copy, so the stack's own name component is left as it is.
            Component c = bold ? nc.copy().withStyle(ChatFormatting.BOLD) : nc;
            g.text(font, c, x, y, fallbackColor, true); // shadow, like the sidebar/header
        } else {
            String t = LoreParser.ellipsize(clean, maxW, font::width);
            Component plain = bold ? Component.literal(t).withStyle(ChatFormatting.BOLD) : Component.literal(t);
            g.text(font, plain, x, y, fallbackColor, true);
        }
    }

    /** Filler panes (server fillers): skipped, click ignored. */
    private boolean isFiller(ItemStack s) {
        // Empty or null stacks are never fillers.
        if (s == null || s.isEmpty()) return false;
        // Compares the item's registry path, without namespace, to the configured material,
        // ignoring case.
        String path = BuiltInRegistries.ITEM.getKey(s.getItem()).getPath();
        return path.equalsIgnoreCase(QuestsConfig.get("filler_material"));
    }

    // ---- type detection ----

    /**
     * The kind is normally known at open time; otherwise it is guessed from
     * the slot layout, and an unrecognised layout reverts to vanilla rather
     * than showing a faulty design.
     */
    private boolean resolveKind() {
        // Detection runs only while the kind is UNKNOWN; a detected kind returns here on every
        // later frame.
        if (kind != QuestsConfig.Kind.UNKNOWN) return true; // decided at open time
        // An unannounced screen is considered only when slot 0 holds a filler.
        if (!isFiller(stack(0))) { // a real item + no announced type ⇒ non-quest screen
            // An empty slot 0 during the first 1.5 s means the contents haven't arrived yet; after
            // that, an empty or real item restores vanilla.
            if (stack(0).isEmpty() && System.currentTimeMillis() - openedAt <= 1500)
                return false; // contents still arriving: wait
            restoreOriginal();
            return false;
        }
        // details: plate at 4, card at 20 or 22
        if (Stacks.has(stack(4)) && (Stacks.has(stack(20)) || Stacks.has(stack(22))))
            kind = QuestsConfig.Kind.DETAILS;
            // dialogue: nothing at 4, speaker at 40, reply options at 11/13/15/22
        else if (!Stacks.has(stack(4)) && Stacks.has(stack(40))
                && (Stacks.has(stack(11)) || Stacks.has(stack(13))
                || Stacks.has(stack(15)) || Stacks.has(stack(22))))
            kind = QuestsConfig.Kind.DIALOGUE;
            // transfer: items at 38 and 42
        else if (Stacks.has(stack(38)) && Stacks.has(stack(42)))
            kind = QuestsConfig.Kind.TRANSFER;
        else {
            // Reached when no pattern matched. The patterns are tested in order, so details wins
            // over dialogue whenever slot 4 holds an item.
            restoreOriginal();
            return false; // unknown server layout → vanilla, intact
        }
        return true;
    }

    /**
     * Restores the vanilla screen, once; the switch is scheduled on the
     * client thread and sets {@link #bypass} so it isn't intercepted again.
     */
    private void restoreOriginal() {
        if (!fallbackScheduled) {
            fallbackScheduled = true;
            var mc = Minecraft.getInstance();
            // Deferred through execute, so the screen isn't swapped in the middle of a frame;
            // bypass is raised before setScreen runs.
            mc.execute(() -> {
                bypass = true;
                mc.setScreen(original);
            });
        }
    }

    // ---- layout ----

    /** Height of the info banner for slot 4 (0 when empty). */
    private int infoHeight(ItemStack s) {
        // Icon row, plus 10 per banner line, plus padding. Three lines give 16 + 30 + 8 = 54.
        return !Stacks.has(s) ? 0 : INFO_BASE + bannerLines(s).size() * 10 + 8;
    }

    /** Lore joined into sentences, wrapped, at most 4 lines. */
    private List<String> bannerLines(ItemStack s) {
        // Lore lines are merged until one ends with . ! or ?, so a sentence split across lines
        // wraps as one paragraph.
        List<String> joined = new ArrayList<>();
        for (String l : Stacks.lore(s)) {
            String c = Txt.clean(l);
            if (c.isBlank()) continue;
            int last = joined.size() - 1;
            // a line not ending a sentence continues on the next one
            if (last >= 0 && !joined.get(last).matches(".*[.!?]$")) {
                joined.set(last, joined.get(last) + " " + c);
                continue;
            }
            joined.add(c);
        }
        List<String> out = new ArrayList<>();
        // 366 matches the name width in banner(), the space to the right of the icon.
        for (String p : joined) out.addAll(LoreParser.wrap(p, 366, font::width));
        // Past four lines, the fourth gets " …" appended and is clipped back to the width.
        if (out.size() > 4) {
            List<String> cut = new ArrayList<>(out.subList(0, 4));
            cut.set(3, LoreParser.ellipsize(cut.get(3) + " …", 366, font::width));
            return cut;
        }
        return out;
    }

    /** Grid shape for n cards: {columns, card height, lore lines}. */
    private static int[] gridLayout(int n, boolean main) {
        // Main menu: up to 10 entries in two tall columns, otherwise three compact columns with
        // one lore line. Other lists move to three tall columns from 7 entries and to compact
        // cards from 13. Example: 8 offers → {3, 46, 2}.
        if (main) return n <= 10 ? new int[]{2, 46, 2} : new int[]{3, CARD_H, 1};
        if (n <= 6) return new int[]{2, 46, 2};
        return n <= 12 ? new int[]{3, 46, 2} : new int[]{3, CARD_H, 1};
    }

    private int panelHeight() {
        switch (kind) {
            case MAIN, LIST, TOP -> {
                int n = contentSlots(9, 35).size();
                int[] grid = gridLayout(n, kind == QuestsConfig.Kind.MAIN);
                // Ceiling division, at least one row so the loading text has room. Example: 8
                // cards in 3 columns → 3 rows → 56 + 3 * 51 + 8 + 30 + 4 = 251, raised to MIN_H
                // 296.
                int gridRows = Math.max(1, (n + grid[0] - 1) / grid[0]);
                int info = infoHeight(stack(4));
                return Math.max(MIN_H, HEADER_H + (info > 0 ? info + GAP : 0) + gridRows * (grid[1] + 5) + 8 + FOOT_H + 4);
            }
            case DETAILS -> {
                // Mirrors drawDetails: header block with its GAP, the card row, padding and the
                // footer.
                return Math.max(MIN_H, detailsHeaderH() + HEADER_H + GAP + detailsCardsH() + 14 + FOOT_H + 4);
            }
            case DIALOGUE -> {
                // Mirrors drawDialogue: options start at 194, below the speaker box, and step 26,
                // with room for at least four even while fewer have arrived.
                return Math.max(MIN_H, 194 + Math.max(4, optionSlots().size()) * 26 + GAP + FOOT_H);
            }
            default -> {
                return Math.max(MIN_H, 310);
            }
        }
    }

    private int detailsHeaderH() {
        ItemStack s = stack(4);
        // Uses the same width and five-line limit as drawDetails uses for the head's lore, so the
        // measured and drawn heights agree. The header is at least 40 high and includes GAP, which
        // drawDetails subtracts for the frame.
        return !Stacks.has(s) ? 0 : Math.max(40, 22 + segsHeight(lore(s, 362, 5)) + 8) + GAP;
    }

    private List<Integer> detailCards() {
        List<Integer> out = new ArrayList<>();
        // Only these three slots become cards, kept in left-to-right order.
        for (int slot : new int[]{20, 22, 24}) {
            if (Stacks.has(stack(slot))) out.add(slot);
        }
        return out;
    }

    private int detailsCardsH() {
        List<Integer> cards = detailCards();
        // 60 is also the minimum card height when cards exist.
        if (cards.isEmpty()) return 60;
        // Equal widths with GAP between them: three cards give (406 - 12) / 3 = 131.
        int cw = (INNER - (cards.size() - 1) * GAP) / cards.size();
        int h = 0;
        for (int slot : cards) {
            // Takes the height of the tallest card: its lore wrapped to cw - 14, as in
            // drawDetails, with up to 12 lines, plus the name area and padding that depends on the
            // skin.
            h = Math.max(h, 24 + segsHeight(lore(stack(slot), cw - 14, 12)) + (Skin.classic() ? 8 : 12));
        }
        return Math.max(60, h);
    }

    /** Dialogue reply options: every filled slot except the plate (4) and the speaker (40). */
    private List<Integer> optionSlots() {
        List<Integer> out = new ArrayList<>();
        // Two passes so slot 4 is skipped in the upper part and slot 40 below it, with results in
        // slot order; footer row items count as options too.
        for (int i = 0; i < Math.min(rows * 9, 36); i++) {
            if (i != 4 && Stacks.has(stack(i))) out.add(i);
        }
        for (int i = 36; i < rows * 9; i++) {
            if (i != 40 && Stacks.has(stack(i))) out.add(i);
        }
        return out;
    }

    /** Red or gray panes mark unavailable entries. */
    private static boolean dim(ItemStack s) {
        return s.is(Items.RED_STAINED_GLASS_PANE) || s.is(Items.GRAY_STAINED_GLASS_PANE);
    }

    private void sidebar(GuiGraphicsExtractor g, Theme t) {
        // The sidebar is drawn in the same panel transform, to the left of the panel's origin.
        Skin.sidebarCrest(g, icon("scroll"));
        String cmdM = QuestsConfig.command("menus");
        String cmdQ = QuestsConfig.command("quests");
        String[][] ent = {
                {"scroll", "Quêtes"}, {"trophy", "En cours"}, {"house", "Menu"}, {null, "Fermer"}
        };
        for (int i = 0; i < ent.length; i++) {
            // Entries sit left of the panel at negative x, 52 units apart; the first is always
            // shown as the selected one.
            int x = -66, y = 62 + i * 52, w = 60, h = 48;
            boolean hov = over(x, y, w, h);
            Skin.sidebarItem(g, font, t, x, y, w, h, ent[i][0] == null ? null : icon(ent[i][0]), ent[i][1], i == 0, hov);
            Hit hit = hit(x, y, w, h);
            switch (i) {
                case 0 -> {
                    // Actions are rebuilt every frame and capture the command names read from
                    // config in that frame.
                    hit.action = () -> Actions.closeAndRun(cmdQ);
                    hit.hint = "Ouvre : /" + cmdQ;
                }
                // Opens our own "Mes quêtes" screen directly.
                case 1 -> {
                    hit.action = this::openMine;
                    hit.hint = "Voir uniquement vos quêtes en cours";
                }
                case 2 -> {
                    hit.action = () -> Actions.closeAndRun(cmdM);
                    hit.hint = "Ouvre : /" + cmdM;
                }
                default -> {
                    hit.action = () -> Actions.closeAndRun("");
                    hit.hint = "Fermer le menu";
                }
            }
        }
    }

    /** Opens our own "My quests" screen — used by the sidebar AND the footer
     *  button. The parent is the current shell screen if there is one,
     *  otherwise this screen. */
    private void openMine() {
        // The new screen is always wrapped in the shell; an existing shell, when there is one,
        // becomes its parent so going back returns there.
        UnifiedShellScreen shell = UnifiedShellScreen.current();
        Minecraft.getInstance().setScreen(UnifiedShellScreen.wrap(
                "quetes", "mine", new MyQuestsScreen(shell == null ? this : shell)));
    }

    // ---- hit-test + dispatch ----

    /** A clickable area in panel space. */
    private static final class Hit {
        int x, y, w, h;
        int slot = -1;       // server slot to click
        Runnable action;     // local option (close, hook) — takes priority if not null
        String hint = "";
        ItemStack tip = ItemStack.EMPTY;
        boolean transferCell; // transfer cell: raw click (pickup / quick move)
    }

    @Override
    public void onClose() {
        // Closing through the player's container tells the server the menu is closed; without a
        // player, only the screen is closed.
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) mc.player.closeContainer();
        else super.onClose();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Inverse of the translate-then-scale used when drawing. With originX 100 and scale 2, a
        // click at x 300 lands at panel x 100.
        double mx = (event.x() - originX) / scale;
        double my = (event.y() - originY) / scale;
        // The hits tested here are those registered in the last drawn frame.
        for (int i = hits.size() - 1; i >= 0; i--) // last drawn = on top
        {
            Hit h = hits.get(i);
            if (mx >= h.x && mx < h.x + h.w && my >= h.y && my < h.y + h.h) {
                if (h.transferCell) {
                    // Transfer cell: raw click, right button = 1, shift = quick move.
                    boolean shift = event.hasShiftDown();
                    Reflect.click(menu, h.slot, event.button() == 1 ? 1 : 0,
                            shift ? "QUICK_MOVE" : "PICKUP");
                    return true;
                }
                // Non-left clicks on ordinary hits are consumed, so they don't reach the screen
                // underneath.
                if (event.button() != 0) return true; // other buttons do nothing
                // A local action takes precedence; otherwise a left click goes to the server slot,
                // and a hit with neither does nothing.
                if (h.action != null) h.action.run();
                else if (h.slot >= 0) Reflect.clickSlot(menu, h.slot);
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Every drawn area registers here in draw order. hovered ends up as the last registered hit
     * containing the mouse, matching the reverse order mouseClicked uses.
     */
    private Hit hit(int x, int y, int w, int h) {
        Hit hit = new Hit();
        hit.x = x;
        hit.y = y;
        hit.w = w;
        hit.h = h;
        hits.add(hit);
        if (mdx >= x && mdx < x + w && mdy >= y && mdy < y + h) hovered = hit;
        return hit;
    }

    private boolean over(int x, int y, int w, int h) {
        return mdx >= x && mdx < x + w && mdy >= y && mdy < y + h;
    }

    // ---- rendering ----

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float a) {
        super.extractRenderState(g, mx, my, a); // fond
        // Hits and hover are rebuilt from scratch every frame.
        hits.clear();
        hovered = null;

        // An early return leaves hits empty, so clicks fall through to super.
        if (!resolveKind()) return; // vanilla restored, nothing to draw
        autoNav();              // requested navigation (visible, server-driven)

        // Window adapts to the size; panelH fixed for the content.
        panelH = panelHeight();
        // With the sidebar, the hub is wider: scale for the total width and
        // center the whole thing — the design proportions stay intact.
        int sideW = Embed.panel() ? 0 : Skin.sideW();
        scale = Layout.scale(width, height, PANEL_W + sideW, panelH);
        // Centres the panel and sidebar together, then shifts by the sidebar width so originX is
        // the panel's left edge. Example: width 800, scale 1, sideW 70 → (800 - 500) / 2 + 70 =
        // 220.
        originX = (width - Math.round((PANEL_W + sideW) * scale)) / 2 + Math.round(sideW * scale);
        // "+14" = hint pill offset (just below the panel): keeps it visible on
        // very small windows.
        originY = Math.max(2, (height - Math.round(panelH * scale) - Math.round(14 * scale)) / 2);
        // The mouse is mapped into panel space before any drawing, because hit() and over() read
        // it.
        mdx = (mx - originX) / scale;
        mdy = (my - originY) / scale;

        Theme t = th();
        g.pose().pushMatrix();
        g.pose().translate(originX, originY);
        g.pose().scale(scale, scale);

        // Draw order matters for clicks: later areas sit on top, so the footer, drawn last, wins
        // where areas overlap.
        Frame.panel(g, PANEL_W, panelH, t);
        header(g, t);
        if (Skin.hub() && !Embed.panel()) sidebar(g, t); // main nav
        switch (kind) {
            case MAIN -> drawGrid(g, t, true);
            case LIST, TOP -> drawGrid(g, t, false);
            case DETAILS -> drawDetails(g, t);
            case DIALOGUE -> drawDialogue(g, t);
            case TRANSFER -> drawTransfer(g, t);
            default -> {
            } // UNKNOWN never drawn (guard above)
        }
        drawFooter(g, t);

        g.pose().popMatrix();

        // external label + hint (outside the transform)
        String hint = "Draronor • quêtes";
        if (hovered != null && !hovered.hint.isEmpty()) hint = hovered.hint;
        // The hint pill sits 4 pixels below the scaled panel, clipped to the window width minus
        // 16.
        int hy = originY + Math.round(panelH * scale) + 4;
        String hShown = LoreParser.ellipsize(hint, width - 16, font::width);
        Frame.hintPill(g, (width - font.width(hShown)) / 2, hy, font.width(hShown));
        g.text(font, hShown, (width - font.width(hShown)) / 2, hy, 0xFFB8C8E4, true);

        // Floating item: cursor stack (transfer only) + hovered tooltip.
        ItemStack carried = kind == QuestsConfig.Kind.TRANSFER ? menu.getCarried() : ItemStack.EMPTY;
        // A carried stack replaces the tooltip. It is drawn in screen coordinates, centred on the
        // cursor (16-pixel item offset by 8), with its count right-aligned.
        if (carried != null && !carried.isEmpty()) {
            Reflect.nextLayer(g);
            Reflect.drawItem(g, carried, mx - 8, my - 8);
            if (carried.getCount() > 1) {
                String cn = Integer.toString(carried.getCount());
                g.text(font, cn, mx + 9 - font.width(cn), my + 1, 0xFFFFFFFF, true);
            }
        } else if (hovered != null && Stacks.has(hovered.tip)) {
            // The tooltip goes on a new layer and back in panel space, so it scales with the
            // panel.
            Reflect.nextLayer(g);
            g.pose().pushMatrix();
            g.pose().translate(originX, originY);
            g.pose().scale(scale, scale);
            // hover in GUI space, hints legible at any gui-scale
            drawTooltip(g, hovered.tip, (int) mdx, (int) mdy);
            g.pose().popMatrix();
        }
    }

    // ---- sections ----

    private void header(GuiGraphicsExtractor g, Theme t) {
        // Three header styles: the embedded hub header, the classic crest, or the skin's default
        // header.
        if (Embed.panel() && Skin.hub()) {
            TownySkin.header(g, font, M, 10, title(), "DRARONOR • Quêtes", INNER - 34);
        } else if (Skin.classic()) {
            // Crest box + scroll icon.
            Frame.crestBox(g, M, 10, t);
            g.blit(RenderPipelines.GUI_TEXTURED, icon("scroll"), M, 10, 0, 0, 26, 26, 64, 64, 64, 64);
            g.text(font, Component.literal("DRARONOR").withStyle(ChatFormatting.BOLD),
                    46, 12, t.accent, true);
            String shown = LoreParser.ellipsize(title(), INNER - 68, font::width);
            g.text(font, Component.literal(shown).withStyle(ChatFormatting.BOLD),
                    46, 25, t.highlight, true);
        } else {
            Skin.header(g, font, t, M, Skin.hub() ? "DRARONOR • Quêtes" : "DRARONOR", title(), INNER - 34);
        }
        // Quick access to the settings (gear): size + theme.
        int gx = PANEL_W - M - 22, gy = 11;
        boolean hov = over(gx, gy, 22, 22);
        Hit h = hit(gx, gy, 22, 22);
        h.hint = "Réglages : thème et tailles";
        // Settings return to the unified shell when one is current, otherwise to this screen.
        h.action = () -> {
            UnifiedShellScreen shell = UnifiedShellScreen.current();
            net.minecraft.client.Minecraft.getInstance().setScreen(new SettingsScreen(shell == null ? this : shell));
        };
        box(g, gx, gy, 22, 22, hov, true, t);
        int gc = hov ? t.highlight : t.sub;
        // Layout.GEAR is drawn one unit per '#' character, inset 5 from the box corner, in the
        // hover or normal colour.
        for (int ry = 0; ry < Layout.GEAR.length; ry++) {
            String row = Layout.GEAR[ry];
            for (int rx = 0; rx < row.length(); rx++) if (row.charAt(rx) == '#') g.fill(gx + 5 + rx, gy + 5 + ry, gx + 5 + rx + 1, gy + 5 + ry + 1, gc);
        }
    }

    /** Info box: classic flat with an accent strip, otherwise the skin's info box. */
    private void infoFrame(GuiGraphicsExtractor g, int x, int y, int w, int h, Theme t) {
        // Border, then inner fill, then a 3-wide accent strip along the left edge.
        if (Skin.classic()) {
            g.fill(x, y, x + w, y + h, t.cardBorder);
            g.fill(x + 1, y + 1, x + w - 1, y + h - 1, t.box);
            g.fill(x + 1, y + 1, x + 4, y + h - 1, t.accent);
        } else {
            Skin.infoBox(g, x, y, w, h, t);
        }
    }

    /** Grid card: skin card with badge OR <i>classic</i> flat. */
    private void gridCard(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean hov, boolean dim, Theme t, int idx) {
        if (Skin.classic()) {
            // A dim entry uses the inactive box look and the inactive strip colour.
            box(g, x, y, w, h, hov, !dim, t);
            g.fill(x + 1, y + 1, x + 4, y + h - 1, dim ? t.cardBorderOff : t.accent);
        } else {
            // Dim cards get tint 0 on both the card and its badge; the others are tinted by their
            // index.
            Skin.card(g, x, y, w, h, t, hov, !dim, dim ? 0 : Skin.tint(idx));
            Skin.badge(g, x + 4, y + (h - 24) / 2, 24, t, dim ? 0 : Skin.tint(idx));
        }
    }

    private void box(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean hov, boolean active, Theme t) {
        // The skin button is drawn at its local origin after translate, so it only needs the width
        // and height.
        if (!Skin.classic()) {
            g.pose().pushMatrix();
            g.pose().translate(x, y);
            // Every footer/sidebar button gets the identical look.
            Skin.button(g, w, h, t, hov, active, false, 0);
            g.pose().popMatrix();
        } else {
            // Classic: flat square box.
            int border = !active ? t.cardBorderOff : (hov ? t.cardBorderHover : t.cardBorder);
            int bgc = !active ? t.cardBgOff : (hov ? t.cardBgHover : t.cardBg);
            // A hovered, active box gets two translucent rings, reusing the hover border's RGB
            // with rising alpha.
            if (active && hov) // square glow (no oval rounding)
            {
                int ac = t.cardBorderHover & 0xFFFFFF;
                g.fill(x - 2, y - 2, x + w + 2, y + h + 2, ac | 0x30000000);
                g.fill(x - 1, y - 1, x + w + 1, y + h + 1, ac | 0x60000000);
            }
            g.fill(x, y, x + w, y + h, border);
            g.fill(x + 1, y + 1, x + w - 1, y + h - 1, bgc);
            // One-unit light line along the top of the fill and a shadow line along the bottom.
            int gm = 0x22FFFFFF, sh = 0x33000000;
            g.fill(x + 1, y + 1, x + w - 1, y + 2, gm);
            g.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, sh);
        }
    }

    /** Info banner for the slot-4 item: icon, name and wrapped lore. */
    private void banner(GuiGraphicsExtractor g, Theme t, ItemStack tip, int y, int h) {
        infoFrame(g, M, y, INNER, h, t);
        Reflect.drawItem(g, tip, 21, y + 6);
        drawName(g, tip, 42, y + 5, 366, t.text, true);
        List<String> lines = bannerLines(tip);
        for (int i = 0; i < lines.size(); i++) g.text(font, lines.get(i), 42, y + INFO_BASE + i * 10, t.sub, false);
        // The hit covers the whole banner and only shows the slot-4 tooltip and hint; with no slot
        // or action, a click does nothing.
        Hit hit = hit(M, y, INNER, h);
        hit.tip = tip;
        hit.hint = name(tip);
    }

    /** Main menu / offer list / top: optional banner, then a grid of cards from slots 9-35. */
    private void drawGrid(GuiGraphicsExtractor g, Theme t, boolean main) {
        List<Integer> slots = contentSlots(9, 35);
        int n = slots.size();
        int y = HEADER_H;
        ItemStack info = stack(4);
        int infoH = infoHeight(info);
        if (infoH > 0) {
            banner(g, t, info, y, infoH);
            y += infoH + GAP;
        }
        // Same slot range and gridLayout call as panelHeight, so the grid fits the measured
        // height.
        int[] grid = gridLayout(n, main);
        int cols = grid[0];
        int ch = grid[1];
        int cw = (INNER - (cols - 1) * GAP) / cols;
        if (n == 0) g.text(font, "Chargement…", 20, y + 10, t.dim, false);
        for (int i = 0; i < n; i++) {
            int slot = slots.get(i);
            ItemStack s = stack(slot);
            // Row-major placement. With 3 columns 131 wide, card 4 lands in column 1, row 1: x =
            // 12 + 137 = 149, y offset 51.
            int x = M + i % cols * (cw + GAP);
            int cy = y + i / cols * (ch + 5);
            boolean hov = over(x, cy, cw, ch);
            boolean dim = dim(s);
            gridCard(g, x, cy, cw, ch, hov, dim, t, i);
            // The item icon is centred vertically in the card.
            Reflect.drawItem(g, s, x + 8, cy + (ch - 16) / 2);
            drawName(g, s, x + 30, cy + 5, cw - 36, dim ? t.dim : t.text, true);
            int ly = cy + 17;
            // Spacers are skipped so grid cards keep a fixed line spacing.
            for (Seg seg : lore(s, cw - 36, grid[2])) {
                if (seg.spacer()) continue;
                if (seg.comp() != null) g.text(font, seg.comp(), x + 30, ly, t.sub, false);
                else g.text(font, seg.text(), x + 30, ly, t.sub, false);
                ly += 10;
            }
            Hit hit = hit(x, cy, cw, ch);
            hit.slot = slot;
            hit.tip = s;
            hit.hint = name(s);
        }
    }

    /**
     * Details screen: slot 4 = header (name + lore of the quest), cards
     * from slots 20/22/24; footer = action buttons.
     */
    private void drawDetails(GuiGraphicsExtractor g, Theme t) {
        int y = HEADER_H;
        ItemStack head = stack(4);
        int headH = detailsHeaderH();
        if (headH > 0) {
            // The frame's height excludes the GAP that detailsHeaderH includes.
            int h = headH - GAP;
            infoFrame(g, M, y, INNER, h, t);
            Reflect.drawItem(g, head, 21, y + 7);
            drawName(g, head, 44, y + 7, 364, t.text, true);
            drawSegs(g, lore(head, 362, 5), 44, y + 21);
            Hit hit = hit(M, y, INNER, h);
            hit.tip = head;
            hit.hint = name(head);
            y += headH;
        }
        List<Integer> cards = detailCards();
        int ch = detailsCardsH();
        if (cards.isEmpty()) g.text(font, "Chargement…", 20, y + 10, t.dim, false);
        // Same width formula as detailsCardsH, so card lore wraps exactly as it was measured.
        int cw = cards.isEmpty() ? INNER : (INNER - (cards.size() - 1) * GAP) / cards.size();
        for (int i = 0; i < cards.size(); i++) {
            int slot = cards.get(i);
            ItemStack s = stack(slot);
            int x = M + i * (cw + GAP);
            boolean hov = over(x, y, cw, ch);
            if (Skin.classic()) {
                box(g, x, y, cw, ch, hov, true, t);
                g.fill(x + 1, y + 1, x + 4, y + ch - 1, hov ? t.highlight : t.accent);
            } else {
                Skin.card(g, x, y, cw, ch, t, hov, true, Skin.tint(i));
            }
            Reflect.drawItem(g, s, x + 8, y + 4);
            drawName(g, s, x + 28, y + 8, cw - 40, t.text, true);
            // The lore width and the 12-line limit must stay equal to those in detailsCardsH.
            drawSegs(g, lore(s, cw - 14, 12), x + 8, y + 24);
            Hit hit = hit(x, y, cw, ch);
            hit.tip = s;
            hit.hint = name(s);
            hit.slot = slot;
        }
    }

    /**
     * Dialogue screen: an NPC speaks (head 40 + text), reply options
     * below; a click on an option sends it to the server. A click on
     * the head/text asks to speed up the text.
     */
    private void drawDialogue(GuiGraphicsExtractor g, Theme t) {
        // Fixed positions: the speaker box spans y 64 to 186, and options start 8 below it, 26
        // apart, each 22 high.
        int y = 64;
        ItemStack speaker = stack(40);
        int h = 122;
        infoFrame(g, M, y, INNER, h, t);
        if (Stacks.has(speaker)) {
            Reflect.drawItem(g, speaker, 22, y + 8);
            drawName(g, speaker, 46, y + 12, 358, t.highlight, true);
            drawSegs(g, lore(speaker, 378, 9), 26, y + 30);
            Hit hit = hit(M, y, INNER, h);
            // Clicking the speaker box clicks server slot 40.
            hit.slot = 40;
            hit.hint = "Cliquez pour accélérer le texte";
        } else {
            g.text(font, "…", 26, y + 12, t.dim, false);
        }
        int oy = y + h + 8;
        for (int slot : optionSlots()) {
            ItemStack s = stack(slot);
            boolean hov = over(M, oy, INNER, 22);
            box(g, M, oy, INNER, 22, hov, true, t);
            g.fill(13, oy + 1, 16, oy + 21, hov ? t.highlight : t.accent);
            Reflect.drawItem(g, s, 22, oy + 3);
            drawName(g, s, 46, oy + 7, 360, t.text, false);
            Hit hit = hit(M, oy, INNER, 22);
            hit.slot = slot;
            // The hint prefers the first lore line and falls back to the name.
            hit.hint = firstLore(s).isEmpty() ? name(s) : firstLore(s);
            oy += 26;
        }
    }

    /**
     * Transfer screen: input cells + the player's inventory, both
     * using raw clicks.
     */
    private void drawTransfer(GuiGraphicsExtractor g, Theme t) {
        int y = HEADER_H;
        ItemStack info = stack(4);
        // The banner gets a fixed 46-unit height here rather than infoHeight.
        int infoH = Stacks.has(info) ? 46 : 0;
        if (infoH > 0) {
            banner(g, t, info, y, infoH);
            y += infoH + GAP;
        }
        g.text(font, "OBJETS À LIVRER", M, y, t.accent, false);
        y += 11;
        // Input cells, 7 per row, centred: (430 - 140) / 2 = 145.
        int ix = (PANEL_W - 7 * CELL) / 2;
        for (int i = 0; i < inputSlots.length; i++) {
            cell(g, t, ix + i % 7 * CELL, y + i / 7 * CELL, inputSlots[i]);
        }
        // Ceiling of inputSlots.length / 7 rows. Example: 10 slots → 2 rows → 40, plus 8.
        y += (inputSlots.length + 6) / 7 * CELL + 8;
        g.text(font, "VOTRE INVENTAIRE", M, y, t.accent, false);
        y += 11;
        int first = menu.slots.size() - 36; // player inventory follows the container slots
        // Nine columns centred: (430 - 180) / 2 = 125.
        int px = (PANEL_W - 9 * CELL) / 2;
        // The 27 main inventory slots come first; the hotbar follows them.
        for (int i = 0; i < 27; i++) {
            cell(g, t, px + i % 9 * CELL, y + i / 9 * CELL, first + i);
        }
        // Three rows of 20, plus a 4-unit gap before the hotbar row.
        y += 64;
        for (int i = 0; i < 9; i++) {
            cell(g, t, px + i * CELL, y, first + 27 + i);
        }
    }

    /** Cell of the real interface: background + item. */
    private void cell(GuiGraphicsExtractor g, Theme t, int x, int y, int slot) {
        boolean hov = over(x, y, CELL, CELL);
        if (Skin.classic()) {
            g.fill(x, y, x + CELL, y + CELL, hov ? t.cardBorderHover : t.cardBorder);
            g.fill(x + 1, y + 1, x + 19, y + 19, hov ? t.cardBgHover : t.barBg);
        } else {
            Skin.card(g, x, y, CELL, CELL, t, hov, true, 0);
        }
        // The slot is read directly and range-checked, so a configured input slot outside the menu
        // shows as empty.
        ItemStack s = slot >= 0 && slot < menu.slots.size() ? menu.getSlot(slot).getItem() : ItemStack.EMPTY;
        if (s != null && !s.isEmpty()) {
            Reflect.drawItem(g, s, x + 2, y + 2);
            if (s.getCount() > 1) {
                String c = Integer.toString(s.getCount());
                // The stack count is right-aligned in the cell's bottom-right corner.
                g.text(font, c, x + 18 - font.width(c), y + 18 - 8, 0xFFFFFFFF, true);
            }
        }
        Hit cell = hit(x, y, CELL, CELL);
        cell.slot = slot;
        // transferCell makes mouseClicked send a raw pickup or quick move for any button.
        cell.transferCell = true;
        cell.tip = s == null ? ItemStack.EMPTY : s;
        cell.hint = s != null && !s.isEmpty() ? name(s) : "Cliquez pour poser / reprendre un objet (Maj : transfert rapide)";
    }

    private void drawFooter(GuiGraphicsExtractor g, Theme t) {
        // Dialogue shows footer row items among its options, so its footer holds only the close
        // button.
        List<Integer> slots = kind == QuestsConfig.Kind.DIALOGUE ? new ArrayList<>() : footerSlots();
        boolean mine = kind == QuestsConfig.Kind.MAIN; // button on QuestScreen, no server slot

        // The buttons are the footer items, plus close except on transfer, plus "Mes quêtes" on
        // the main menu. Example: a main menu with 3 footer items gives 5 buttons, each (406 - 24)
        // / 5 = 76 wide.
        int n = slots.size() + (kind == QuestsConfig.Kind.TRANSFER ? 0 : 1) + (mine ? 1 : 0);
        if (n == 0) return;
        int y = panelH - FOOT_H;
        int bw = (INNER - GAP * (n - 1)) / n;
        int col = 0;
        for (int slot : slots) {
            ItemStack s = stack(slot);
            footerButton(g, t, M + col * (bw + GAP), y, bw, name(s), t.accent, slot, s, false);
            col++;
        }
        if (mine) {
            footerButton(g, t, M + col * (bw + GAP), y, bw, "Mes quêtes", t.good, -1, ItemStack.EMPTY, false);
            // footerButton registers exactly one Hit, the last in the list; its slot, hint and
            // action are overwritten so this button opens the local screen.
            Hit hm = hits.get(hits.size() - 1);
            hm.slot = -1;
            hm.hint = "Voir uniquement vos quêtes en cours";
            hm.action = this::openMine;
            col++;
        }
        if (kind != QuestsConfig.Kind.TRANSFER) {
            // Close always comes last, so it ends up at the right end of the row.
            footerButton(g, t, M + col * (bw + GAP), y, bw, "Fermer", 0xFFE0443E, -1, ItemStack.EMPTY, true);
        }
    }

    private void footerButton(GuiGraphicsExtractor g, Theme t, int x, int y, int w,
                              String label, int accent, int slot, ItemStack tip, boolean closeBtn) {
        int h = FOOT_BTN_H;
        boolean hov = over(x, y, w, h);
        box(g, x, y, w, h, hov, true, t);
        if (Skin.classic()) g.fill(x + 1, y + 1, x + 4, y + h - 1, accent);

        // The label is clipped to leave 8 units on each side, then centred.
        String shown = LoreParser.ellipsize(label, w - 16, font::width);
        int tx = x + (w - font.width(shown)) / 2;
        g.text(font, shown, tx, y + 5, t.text, true);
        if (closeBtn) {
            // Diagonal ✕ drawn from two 2px-wide bars.
            int cx = tx - 12, cy = y + 5;
            // The cross sits 12 left of the label, drawn as two mirrored diagonals of 7 steps,
            // each step a 2-wide, 1-high bar.
            for (int k = 0; k < 7; k++) {
                g.fill(cx + k, cy + k, cx + k + 2, cy + k + 1, 0xFFE0443E);
                g.fill(cx + 6 - k, cy + k, cx + 8 - k, cy + k + 1, 0xFFE0443E);
            }
        }

        Hit hit = hit(x, y, w, h);
        if (closeBtn) {
            // Close closes the container without running a command.
            hit.action = () -> Actions.closeAndRun("");
            hit.hint = "Fermer le menu";
        } else {
            hit.slot = slot;
            hit.tip = tip;
            // The hint prefers the first lore line and falls back to the label.
            String fl = firstLore(tip);
            hit.hint = fl.isEmpty() ? label : fl;
        }
    }

    // ---- tooltip ----

    private void drawTooltip(GuiGraphicsExtractor g, ItemStack s, int mx, int my) {
        Theme t = th();
        // Lore is wrapped to 210 units with at most 22 lines.
        int maxW = 210, lines = 22;
        List<Seg> body = lore(s, maxW, lines);
        // The width starts from the name, kept between 80 and 210, and grows to the widest lore
        // line.
        int w = Math.min(maxW, Math.max(80, font.width(Txt.clean(Stacks.name(s))) + 4));
        for (Seg seg : body) {
            if (seg.spacer()) continue;
            w = Math.max(w, seg.comp() != null ? font.width(seg.comp()) : font.width(seg.text()));
        }
        int h = 14 + segsHeight(body);

        // Keep the tooltip on screen: if it would spill past the right edge,
        // mirror it to the left, and clamp it vertically.
        float screenW = width / scale, screenH = height / scale;
        // Window edges in panel units, because this is drawn inside the panel transform; the left
        // edge is at -originX / scale.
        float minX = -originX / scale, minY = -originY / scale;
        int tx = mx + 10, ty = my - 8;
        // Flips to the left of the cursor when the right side would overflow, then clamps to 4
        // units from the left and top edges.
        if (tx + w + 14 > minX + screenW) tx = mx - w - 18;
        if (ty + h + 10 > minY + screenH) ty = (int) (minY + screenH - h - 10);
        tx = (int) Math.max(minX + 4, tx);
        ty = (int) Math.max(minY + 4, ty);
        mx = tx;
        my = ty;
        // Three nested fills: the border, the card border and an opaque background (alpha forced
        // to full), then an accent line along the top.
        g.fill(mx - 5, my - 5, mx + w + 5, my + h + 3, t.border);
        g.fill(mx - 4, my - 4, mx + w + 4, my + h + 2, t.cardBorder);
        g.fill(mx - 3, my - 3, mx + w + 3, my + h + 1, t.bg & 0xFFFFFF | 0xFF000000);
        g.fill(mx - 3, my - 3, mx + w + 3, my - 2, t.accent);
        drawName(g, s, mx, my, w, t.text, true);
        drawSegs(g, body, mx, my + 12);
    }

}
