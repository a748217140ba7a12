/*
 * Draws a jobs menu entirely in code from the items the server puts into an open container menu,
 * without showing the container's own slot grid. init computes a scale and origin, builds
 * PanelButtons in panel units through px/py, and ties most of them to slot clicks. Every frame,
 * extractBackground first calls refreshDynamic to re-read the slots and update button state, then
 * paints under a translated, scaled pose. MAIN shows four job cards; DETAIL shows parsed level
 * progress, a paged 27-cell action grid, four bonus cards and a footer. openDetail stores a static
 * job name that tick on the next MAIN screen clicks within five seconds.
 */
package fr.draronor.jobs.screen;

import fr.draronor.jobs.JobsConfig;
import fr.draronor.jobs.ui.Frame;
import fr.draronor.jobs.ui.Layout;
import fr.draronor.jobs.ui.Skin;
import fr.draronor.jobs.ui.Theme;
import fr.draronor.jobs.util.LoreParser;
import fr.draronor.jobs.util.Reflect;
import fr.draronor.jobs.util.Stacks;
import fr.draronor.jobs.widget.PanelButton;
import fr.draronor.quests.util.Actions;
import fr.draronor.unified.ui.Embed;
import fr.draronor.unified.ui.TownySkin;
import fr.draronor.unified.ui.UnifiedShellScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Écran MÉTIERS dessiné entièrement en code à partir des slots du menu serveur.
 *
 * <p>Deux variantes :
 * <ul>
 *   <li>{@code MAIN} — cartes des métiers.</li>
 *   <li>{@code DETAIL} — barre de progression, grille des actions, bonus de niveau.</li>
 * </ul>
 */
public final class JobsScreen extends Screen {

    // ── Géométrie (coordonnées de base du panneau) ───────────────────────────
    private static final int PANEL_W = 430;
    /**
     * All geometry below is in panel units, scaled at draw time; INNER_W = 430 - 2*12 = 406 is the
     * width shared by the footer row, the banner and the info boxes.
     */
    private static final int MARGIN = 12;
    private static final int GAP = 8;
    private static final int INNER_W = PANEL_W - 2 * MARGIN; // 406

    // ── Slots du menu serveur ────────────────────────────────────────────────
    private static final int[] MAIN_SLOTS = {11, 13, 15, 20};
    /**
     * Server slot indices; MAIN_SLOTS above must stay sorted ascending because paintJobTile uses
     * Arrays.binarySearch on it to get the card index 0 to 3 for its tint, and refreshDynamic
     * pairs it by index with tiles.
     */
    private static final int[] BONUS_SLOTS = {37, 39, 41, 43};
    private static final int SLOT_PROGRESS = 4;
    private static final int SLOT_BACK = 45;
    private static final int SLOT_TOGGLE = 49; // Rejoindre / Quitter
    private static final int SLOT_PRESTIGE = 51;
    // Pagination de la grille d'actions : 27 slots (9-35).
    private static final int SLOT_PAGE_PREV = 46;
    /**
     * This slot's item name carries the "current/total" text that pageInfo parses.
     */
    private static final int SLOT_PAGE_INFO = 47;
    private static final int SLOT_PAGE_NEXT = 48;
    /**
     * The action grid reads slots 9 to 35 (ACTION_FIRST + ACTION_COUNT - 1), nine per row, so
     * three rows.
     */
    private static final int ACTION_FIRST = 9;
    private static final int ACTION_COUNT = 27;

    /**
     * Job cards step 80 + 6 units vertically: the second row starts at 70 + 86 = 156 and ends at
     * 236, above the MAIN footer at 252.
     */
    private static final int TILE_H = 80;
    private static final int TILE_Y = 70;
    /**
     * Cell i sits at x = 26 + (i % 9) * 42, y = 108 + (i / 9) * 36; for i = 10 that is (68, 144).
     * The nine columns span 26 to 404, and the third row ends at 108 + 72 + 32 = 212, just above
     * the bonus label at 216.
     */
    private static final int CELL_W = 42;   // pas horizontal de la grille
    private static final int CELL_H = 32;
    private static final int CELL_ROW = 36; // pas vertical de la grille
    private static final int CELL_X0 = 26;
    private static final int CELL_Y0 = 108;
    /**
     * BONUS_Y evaluates to 227; cards 97 wide are placed every 103 units, so the fourth starts at
     * 321 and ends at 418, the inner right edge, and all end at 263, above the DETAIL footer at
     * 268.
     */
    private static final int BONUS_Y = 276 - 49;
    private static final int BONUS_W = 97;
    private static final int BONUS_H = 36;
    /**
     * TILE_W is (406 - 8) / 2 = 199, so two job cards and one gap fill the inner width exactly.
     */
    private static final int TILE_W = 199;
    private static final int ROW_H = 30;
    private static final int ROW_GAP = 5;

    /**
     * Fixed per instance; it selects which widgets init builds, which body is painted and whether
     * scrolling and tooltips apply.
     */
    private final JobsConfig.Kind kind;
    private final AbstractContainerMenu menu;
    private final Component jobTitle;
    /** Hauteur du panneau, fixe par variante d'écran : sert au centrage. */
    private final int panelH;

    /**
     * Set only in init; px/py use them to map panel units to screen pixels, and tooltipAt applies
     * the inverse mapping to the mouse position.
     */
    private float scale;
    private int originX;
    private int originY;

    /**
     * Every widget added through add lands here so extractRenderState can find the hovered hint.
     */
    private final List<PanelButton> buttons = new ArrayList<>();
    /** Cartes métier de la page principale, remises à jour chaque frame. */
    private final List<PanelButton> tiles = new ArrayList<>();
    /**
     * Assigned only in the DETAIL branch of init; refreshDynamic touches them only for DETAIL,
     * where they are set.
     */
    private PanelButton btnBack;
    private PanelButton btnToggle;
    private PanelButton btnPrestige;
    private PanelButton btnPrevPage;
    private PanelButton btnNextPage;

    // Bouton « Récompenses » à hauteur de la barre de progression.
    private static final int BAR_Y = 65;
    /**
     * The rewards button starts at 430 - 12 - 8 - 52 = 358, while the 332-wide progress bar
     * starting at x 20 ends at 352, leaving a 6-unit gap.
     */
    private static final int REWARD_BTN_W = 52;
    // Étoile en pixels du bouton « Récompenses ».
    private static final String[] STAR = {
        "....#....", "....#....", "...###...", "#########",
        ".#######.", "..#####..", "..##.##..", ".##...##.", ".#.....#."
    };

    /**
     * Panel height is fixed per variant and the footer row sits at panelH - 30: 268 for DETAIL
     * (298), 252 for MAIN (282).
     */
    public JobsScreen(JobsConfig.Kind kind, AbstractContainerMenu menu, Component jobTitle) {
        super(Component.literal("Métiers"));
        this.kind = kind;
        this.menu = menu;
        this.jobTitle = jobTitle;
        this.panelH = kind == JobsConfig.Kind.DETAIL ? 298 : 282;
    }

    /**
     * Builds a texture id under the icons folder from a short name such as "shield" or a sidebar
     * key.
     */
    private static Identifier icon(String name) {
        return Identifier.fromNamespaceAndPath(
                "draronor_jobs", "textures/gui/icons/" + name + ".png");
    }

    /**
     * Every slot read goes through here; the result may be empty while the server has not filled
     * the slot yet, so callers check Stacks.has before using it.
     */
    private ItemStack stack(int slot) {
        return Stacks.at(menu, slot);
    }

    @Override
    protected void init() {
        // init can run again for the same screen, for example when the window is resized, so both
        // lists are reset; otherwise old buttons would linger in the hint lookup and tiles would
        // stop lining up with MAIN_SLOTS.
        buttons.clear();
        tiles.clear();
        // Dans le panel partagé, pas de place réservée à la barre latérale.
        boolean embedded = Embed.panel();
        int sideW = embedded ? 0 : Skin.sideW();
        // The scale fits the panel plus the reserved sidebar width; originX then skips the scaled
        // sidebar so panel x 0 lands to its right. Example with sideW 0, width 854 and a scale of
        // 1.5: scaledW is 645 and originX is (854 - 645) / 2 = 104.
        scale = Layout.scale(width, height, PANEL_W + sideW, panelH);
        int scaledW = Math.round((PANEL_W + sideW) * scale);
        int scaledH = Math.round(panelH * scale);
        originX = (width - scaledW) / 2 + Math.round(sideW * scale);
        // Vertical centring also leaves 14 scaled units for the hint pill drawn under the panel,
        // and the result is clamped to at least 2 so the top stays on screen.
        originY = Math.max(2, (height - scaledH - Math.round(14 * scale)) / 2);

        int footerY = panelH - 30;
        switch (kind) {
            case MAIN -> {
                // Cartes métier sur deux colonnes.
                for (int i = 0; i < MAIN_SLOTS.length; i++) {
                    int slot = MAIN_SLOTS[i];
                    // Cards fill two columns left to right: i = 3 gives col 1, row 1, so cx = 12 +
                    // 207 = 219 and cy = 156.
                    int col = i % 2;
                    int row = i / 2;
                    int cx = MARGIN + col * (TILE_W + GAP);
                    int cy = TILE_Y + row * (TILE_H + 6);
                    PanelButton tile = new PanelButton(px(cx), py(cy), scale, TILE_W, TILE_H,
                            PanelButton.Style.CUSTOM, null, "Métier", 0xFF55CCFF, false, "",
                            () -> clickSlot(slot));
                    // The painter captures the slot, so each frame it redraws from the live item
                    // rather than from a copy taken at init.
                    tile.setPainter((g, f, w, h, hov, enabled) ->
                            paintJobTile(g, f, w, h, hov, slot));
                    add(tile);
                    tiles.add(tile);
                }
                // The command name is read once here and reused for both the click action and the
                // hint text.
                String menuCmd = JobsConfig.command("menus");
                footer(footerY, 2, 0, "Menu principal", 0xFF55CCFF, false,
                        "Ouvre : /" + menuCmd, () -> Actions.closeAndRun(menuCmd));
                footer(footerY, 2, 1, "Fermer",
                        0xFFE0443E, true, "Fermer le menu", () -> Actions.closeAndRun(""));
            }
            case DETAIL -> {
                // With four footer buttons each is (406 - 24) / 4 = 95 wide; Retour, the toggle
                // and Prestige forward a click to their server slot, while Fermer closes locally.
                btnBack = footer(footerY, 4, 0, "Retour", 0xFFB8C8E4, false, "", () -> clickSlot(SLOT_BACK));
                btnToggle = footer(footerY, 4, 1, "Rejoindre", 0xFF5FD35F, false,
                        "", () -> clickSlot(SLOT_TOGGLE));
                btnPrestige = footer(footerY, 4, 2, "Prestige", 0xFFC678FF, false,
                        "", () -> clickSlot(SLOT_PRESTIGE));
                footer(footerY, 4, 3, "Fermer",
                        0xFFE0443E, true, "Fermer le menu", () -> Actions.closeAndRun(""));

                // Récompenses de chaque niveau — bouton étoile + texte.
                PanelButton rewardsBtn = new PanelButton(px(PANEL_W - MARGIN - GAP - REWARD_BTN_W), py(BAR_Y - 3),
                        scale, REWARD_BTN_W, 16, PanelButton.Style.CUSTOM, null, "Récompenses",
                        0xFFF5C542, false, "Récompenses de chaque niveau", this::openRewards);
                // Draws STAR as 1-unit squares at (4 + gx, 3 + gy), so the 9x9 star covers x 4 to
                // 12 and the label starts at x 16; the star colour switches on hover.
                rewardsBtn.setPainter((g, f, w, h, hov, enabled) -> {
                    int c = hov ? th().cardBorderHover : th().money;
                    for (int gy = 0; gy < STAR.length; gy++) {
                        for (int gx = 0; gx < STAR[gy].length(); gx++) {
                            if (STAR[gy].charAt(gx) == '#') {
                                g.fill(4 + gx, 3 + gy, 5 + gx, 4 + gy, c);
                            }
                        }
                    }
                    g.text(f, "Gains", 16, (h - 8) / 2, th().text, true);
                });
                add(rewardsBtn);

                // Pagination de la grille d'actions.
                btnPrevPage = pageButton(366, "◀", "Page précédente", SLOT_PAGE_PREV);
                btnNextPage = pageButton(394, "▶", "Page suivante", SLOT_PAGE_NEXT);
            }
            default -> {
            }
        }
        // The gear and the sidebar are added after the variant widgets, for every variant.
        addGear();
        // Le panel partagé a déjà sa propre navigation.
        if (Skin.hub() && !embedded) {
            addSidebar();
        }
    }

    /** Barre latérale de navigation du skin « hub ». */
    private void addSidebar() {
        String menuCmd = JobsConfig.command("menus");
        // Entrées : {icône, libellé, actif, action, bulle}.
        List<Object[]> items = new ArrayList<>();
        // The jobs entry is marked active in both handled variants.
        items.add(new Object[]{"pickaxe", "Métiers", kind == JobsConfig.Kind.MAIN
                || kind == JobsConfig.Kind.DETAIL, (Runnable) this::backToList, "Liste des métiers"});
        if (kind == JobsConfig.Kind.DETAIL) {
            items.add(new Object[]{"trophy", "Gains", false, (Runnable) this::openRewards,
                    "Récompenses de chaque niveau"});
        }
        items.add(new Object[]{"house", "Menu", false, (Runnable) () -> Actions.closeAndRun(menuCmd),
                "Ouvre : /" + menuCmd});
        items.add(new Object[]{null, "Fermer", false, (Runnable) () -> Actions.closeAndRun(""), "Fermer le menu"});
        for (int i = 0; i < items.size(); i++) {
            Object[] it = items.get(i);
            String key = (String) it[0];
            String label = (String) it[1];
            boolean active = (boolean) it[2];
            // Items sit at panel x -66, inside the reserved sidebar left of the panel, stacked
            // every 52 units from y 62; in DETAIL the four entries start at 62, 114, 166 and 218.
            PanelButton item = new PanelButton(px(-72 + 6), py(62 + i * 52), scale, 60, 48,
                    PanelButton.Style.CUSTOM, null, label, 0xFFB8C8E4, false,
                    (String) it[4], (Runnable) it[3]);
            item.setPainter((g, f, w, h, hover, enabled) ->
                    Skin.sidebarItem(g, f, th(), 0, 0, w, h,
                            key == null ? null : icon(key), label, active, hover));
            add(item);
        }
    }

    /** Entrée « Métiers » de la barre : revient à la liste depuis le détail. */
    public void backToList() {
        // On MAIN the list is already shown, so nothing is sent; on DETAIL this acts like the
        // Retour footer button.
        if (kind == JobsConfig.Kind.DETAIL) {
            clickSlot(SLOT_BACK);
        }
    }

    /**
     * Computes the level handed to RewardsScreen: 0 when the progress slot is empty, the job is
     * not joined, or no level can be parsed from the lore. The rewards screen gets this screen as
     * parent and is wrapped in the unified shell.
     */
    private void openRewards() {
        // Niveau actuel si le métier est rejoint, sinon 0.
        ItemStack prog = stack(SLOT_PROGRESS);
        int cur = 0;
        if (Stacks.has(prog)) {
            List<String> lore = Stacks.lore(prog);
            LoreParser.Level lv = LoreParser.joined(lore) ? LoreParser.level(lore) : null;
            cur = lv == null ? 0 : lv.current();
        }
        Minecraft.getInstance().setScreen(UnifiedShellScreen.wrap(
                "metiers", "jobs",
                new RewardsScreen(this, jobTitle.getString(), cur)));
    }

    /**
     * The theme is looked up on every call, so a change made in SettingsScreen shows on the next
     * frame without rebuilding widgets.
     */
    private static Theme th() {
        return Theme.current();
    }

    /** Engrenage de réglages en haut à droite du panneau. */
    private void addGear() {
        // Settings return to the unified shell when one is current, otherwise to this screen.
        var unified = UnifiedShellScreen.current();
        Screen parent = unified == null ? this : unified;
        // At x 396 and 22 wide the gear ends at 418, the inner right edge, level with the banner.
        PanelButton gear = new PanelButton(px(388 + 8), py(11), scale, 22, 22, PanelButton.Style.CUSTOM,
                null, "Réglages", 0xFFB8C8E4, false, "Réglages : thème et tailles",
                () -> Minecraft.getInstance().setScreen(new SettingsScreen(parent)));
        gear.setPainter((g, f, w, h, hov, enabled) -> {
            int color = hov ? th().highlight : th().sub;
            for (int gy = 0; gy < Layout.GEAR.length; gy++) {
                String row = Layout.GEAR[gy];
                for (int gx = 0; gx < row.length(); gx++) {
                    if (row.charAt(gx) == '#') {
                        g.fill(5 + gx, 5 + gy, 6 + gx, 6 + gy, color);
                    }
                }
            }
        });
        add(gear);
    }

    /**
     * Example with originX 104 and scale 1.5: px(12) = 104 + 18 = 122. Each coordinate is rounded
     * separately, so edges can differ by a pixel from a scaled width.
     */
    private int px(int x) { return originX + Math.round(x * scale); }
    private int py(int y) { return originY + Math.round(y * scale); }

    /**
     * Routing every widget through here keeps it both registered for rendering and input and
     * listed for hint lookup.
     */
    private void add(PanelButton button) {
        buttons.add(button);
        addRenderableWidget(button);
    }

    /** Bouton de pied de page : {@code count} boutons répartis sur la largeur intérieure. */
    private PanelButton footer(int y, int count, int index, String label, int accent, boolean danger, String hint, Runnable action) {
        // Integer division drops the remainder: for count 4 the width is 95 and index 2 starts at
        // 12 + 2 * 103 = 218; for count 2 each button is 199 wide, matching the job cards.
        int btnW = (INNER_W - GAP * (count - 1)) / count;
        int bx = px(MARGIN + index * (btnW + GAP));
        PanelButton button = new PanelButton(bx, py(y), scale, btnW, 18, PanelButton.Style.FOOTER,
                null, label, accent, danger, hint, action);
        add(button);
        return button;
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // Wheel down (negative scrollY) asks for the next page, wheel up for the previous; on
        // DETAIL the event is consumed even when the arrow slot is empty and no click is sent.
        if (kind == JobsConfig.Kind.DETAIL && scrollY != 0.0) {
            clickSlot(scrollY < 0 ? SLOT_PAGE_NEXT : SLOT_PAGE_PREV);
            return true;
        }
        return super.mouseScrolled(x, y, scrollX, scrollY);
    }

    /** Flèche de pagination ; elle s'éteint quand la page n'existe pas. */
    private PanelButton pageButton(int x, String glyph, String hint, int slot) {
        PanelButton button = new PanelButton(px(x), py(90), scale, 20, 14,
                PanelButton.Style.CUSTOM, null, glyph, 0xFFB8C8E4, false, hint,
                () -> clickSlot(slot));
        button.setPainter((g, f, w, h, hov, enabled) -> {
            // The glyph is drawn in the text colour while the button is enabled, otherwise
            // dimmed.
            Skin.card(g, 0, 0, w, h, th(), hov, enabled, 0);
            g.text(f, glyph, (w - f.width(glyph)) / 2, (h - 8) / 2,
                    enabled ? th().text : th().dim, true);
        });
        add(button);
        return button;
    }

    /** {current, total} lu sur le nom du slot indicateur (« 2/3 ») ; {@code null} =
        une seule page, ou slot pas encore reçu. */
    private int[] pageInfo() {
        // A name "2/3" gives {2, 3}, enabling both arrows; "1/1" gives null because total must
        // exceed 1, and a name without a slash also gives null, so both arrows go inactive.
        ItemStack indicator = stack(SLOT_PAGE_INFO);
        if (!Stacks.has(indicator)) {
            return null;
        }
        String name = Stacks.name(indicator);
        int slash = name.indexOf('/');
        if (slash < 0) {
            return null;
        }
        int current = LoreParser.firstInt(name.substring(0, slash));
        int total = LoreParser.firstInt(name.substring(slash + 1));
        return current > 0 && total > 1 ? new int[]{current, total} : null;
    }

    /**
     * Forwards only when the slot holds an item, so clicks on empty or not-yet-received slots
     * never reach the server; every button tied to a server slot goes through here.
     */
    private void clickSlot(int slot) {
        ItemStack stack = stack(slot);
        if (Stacks.has(stack)) {
            Reflect.clickSlot(menu, slot);
        }
    }

    // ── Ouverture directe d'un métier ────────────────────────────────────────

    private static String pendingJob = "";
    /**
     * Both fields are static, so a request made before any JobsScreen exists is seen by the next
     * instance; an empty name means no request.
     */
    private static long pendingJobUntil;

    /** Demande d'entrer dans {@code job} dès que le menu « Métiers » se charge (5 s max). */
    public static void openDetail(String job) {
        // Null becomes the empty string, which tick treats as no request; each call restarts the
        // five-second window.
        pendingJob = job == null ? "" : job.trim();
        pendingJobUntil = System.currentTimeMillis() + 5000L;
    }

    /** Clique la carte du métier demandé dès qu'elle est chargée. */
    @Override
    public void tick() {
        super.tick();
        // An expired request is dropped whatever the variant; on MAIN, card names are trimmed and
        // compared ignoring case, and the request is cleared before clicking so it fires at most
        // once.
        if (pendingJob.isEmpty()) {
            return;
        }
        if (System.currentTimeMillis() > pendingJobUntil) {
            pendingJob = "";
            return;
        }
        if (kind != JobsConfig.Kind.MAIN) {
            return;
        }
        for (int slot : MAIN_SLOTS) {
            ItemStack item = stack(slot);
            if (Stacks.has(item)) {
                String label = Stacks.name(item);
                if (label != null && label.trim().equalsIgnoreCase(pendingJob)) {
                    pendingJob = "";
                    clickSlot(slot);
                    return;
                }
            }
        }
    }

    @Override
    public void onClose() {
        // Ferme aussi le conteneur serveur.
        Minecraft minecraft = Minecraft.getInstance();
        // With a player present, closing the container closes the server menu and this screen
        // together; super.onClose runs only without a player.
        if (minecraft.player != null) {
            minecraft.player.closeContainer();
        } else {
            super.onClose();
        }
    }

    /**
     * Called from extractBackground every frame before anything is painted, so enablement, titles
     * and hints follow whatever the server last placed in the slots.
     */
    private void refreshDynamic() {
        switch (kind) {
            case MAIN -> {
                // Cartes cliquables seulement une fois chargées.
                for (int i = 0; i < tiles.size(); i++) {
                    // tiles and MAIN_SLOTS share indices because init added the tiles in
                    // MAIN_SLOTS order.
                    ItemStack item = stack(MAIN_SLOTS[i]);
                    PanelButton tile = tiles.get(i);
                    tile.active = Stacks.has(item);
                    tile.setHint(tile.active ? "Détails : " + Stacks.name(item) : "Chargement…");
                }
            }
            case DETAIL -> {
                refreshBack();
                int[] page = pageInfo();
                if (btnPrevPage != null) {
                    btnPrevPage.active = page != null && page[0] > 1;
                }
                if (btnNextPage != null) {
                    btnNextPage.active = page != null && page[0] < page[1];
                }
                // Le nom de l'item serveur dit s'il s'agit de rejoindre ou de quitter.
                ItemStack toggle = stack(SLOT_TOGGLE);
                btnToggle.active = Stacks.has(toggle);
                // The label is chosen by whether the lower-cased item name contains "quitter"; any
                // other name shows Rejoindre in green.
                boolean quitting = Stacks.name(toggle).toLowerCase().contains("quitter");
                btnToggle.setTitle(quitting ? "Quitter" : "Rejoindre");
                btnToggle.setAccent(quitting ? 0xFFE0443E : 0xFF5FD35F);
                btnToggle.setHint(quitting ? "Quitter ce métier" : "Rejoindre ce métier");
                // Prestige disponible seulement si le slot porte une Nether Star ;
                // sinon la lore sert d'explication.
                ItemStack prestige = stack(SLOT_PRESTIGE);
                // Prestige is enabled only while its slot holds a nether star; otherwise the hint
                // shows the item's joined lore, or "Prestige verrouillé" when the slot or lore is
                // empty.
                boolean ready = Stacks.has(prestige) && prestige.is(Items.NETHER_STAR);
                btnPrestige.active = ready;
                btnPrestige.setHint(ready
                        ? "Prestige : retour au niveau 1 contre un bonus d'XP permanent"
                        : joinLore(prestige, "Prestige verrouillé"));
            }
            default -> {
            }
        }
    }

    /**
     * Back is enabled only while the server slot holds an item.
     */
    private void refreshBack() {
        if (btnBack != null) {
            btnBack.active = Stacks.has(stack(SLOT_BACK));
            if (kind == JobsConfig.Kind.DETAIL) {
                btnBack.setHint("Retour au menu des métiers");
            }
        }
    }

    /**
     * Lore lines are joined with single spaces and trimmed; an empty slot or lore that is empty
     * after joining falls back.
     */
    private static String joinLore(ItemStack stack, String fallback) {
        if (!Stacks.has(stack)) {
            return fallback;
        }
        String joined = String.join(" ", Stacks.lore(stack)).trim();
        return joined.isEmpty() ? fallback : joined;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Dans le panel partagé, le fond est déjà peint.
        if (!Embed.panel()) {
            super.extractBackground(g, mouseX, mouseY, partialTick);
        }
        // Refreshing here, before the pose is pushed and before widgets draw, keeps enablement and
        // hover hints in step with the current slots.
        refreshDynamic();

        // Everything until popMatrix is drawn in panel units; the push and pop must stay paired or
        // later drawing would inherit this transform.
        g.pose().pushMatrix();
        g.pose().translate(originX, originY);
        g.pose().scale(scale, scale);

        Frame.panel(g, PANEL_W, panelH, th());

        // ── Bandeau ─────────────────────────────────────────────────────────
        int bannerY = 10;
        String bannerTitle = kind == JobsConfig.Kind.MAIN ? "Métiers" : jobTitle.getString();
        // Three banner styles: the shared header when embedded in the hub skin; a crest box with a
        // 26-unit shield and two bold lines in the classic skin; otherwise the skin header, plus
        // the sidebar crest when the hub skin is not embedded.
        if (Embed.panel() && Skin.hub()) {
            TownySkin.header(g, font, MARGIN, bannerY, bannerTitle, "BLOCKHAVEN • Métiers", INNER_W - 30);
        } else if (Skin.classic()) {
            Frame.crestBox(g, MARGIN, bannerY, th());
            g.blit(RenderPipelines.GUI_TEXTURED,
                    icon("shield"), MARGIN, bannerY, 0.0F, 0.0F, 26, 26, 64, 64, 64, 64);
            MutableComponent brand = Component.literal("BLOCKHAVEN").withStyle(ChatFormatting.BOLD);
            MutableComponent nom = Component.literal(bannerTitle).withStyle(ChatFormatting.BOLD);
            g.text(font, brand, MARGIN + 34, bannerY + 2, th().accent, true);
            g.text(font, nom, MARGIN + 34, bannerY + 15, th().highlight, true);
        } else {
            if (Skin.hub() && !Embed.panel()) {
                Skin.sidebarCrest(g, icon("shield"));
            }
            Skin.header(g, font, th(), MARGIN, Skin.hub() ? "BLOCKHAVEN • Métiers" : "BLOCKHAVEN",
                    bannerTitle, INNER_W - 30);
        }

        switch (kind) {
            case MAIN -> paintMainBody(g);
            case DETAIL -> paintDetailBody(g);
            default -> {
            }
        }

        g.pose().popMatrix();
    }

    /** Sous-titre centré dans un cadre de 16 px de haut. */
    private void banner(GuiGraphicsExtractor g, String text, int color) {
        // The text is centred across the full panel: x = (430 - textWidth) / 2, and y + 4 centres
        // an 8-unit line in the 16-unit box.
        int x = MARGIN;
        int y = 46;
        int w = INNER_W;
        int h = 16;
        if (Skin.classic()) {
            g.fill(x, y, x + w, y + h, th().barBorder);
            g.fill(x + 1, y + 1, x + w - 1, y + h - 1, th().barBg);
        } else {
            Skin.infoBox(g, x, y, w, h, th());
        }
        g.text(font, text, (PANEL_W - font.width(text)) / 2, y + 4, color, true);
    }

    /**
     * Jauge de progression avec pourcentage centré.
     * {@code percent} négatif = jauge vide, sans texte.
     */
    private void bar(GuiGraphicsExtractor g, int x, int y, int w, int h, int percent) {
        // Border first, then the background inset by 1. Example w 332, percent 50: fill =
        // round(330 * 50 / 100f) = 165; percent 100 fills the whole 330-unit interior.
        g.fill(x, y, x + w, y + h, th().barBorder);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, th().barBg);
        if (percent >= 0) {
            int fill = Math.round((w - 2) * percent / 100f);
            if (fill > 0) {
                g.fill(x + 1, y + 1, x + 1 + fill, y + h - 1, 0xFF5FD35F);
                g.fill(x + 1, y + 1, x + 1 + fill, y + 2, 0xFF8BE98B); // filet clair
            }
            String label = percent + "%";
            g.text(font, label, x + (w - font.width(label)) / 2,
                    y + (h - 8) / 2 + 1, th().barText, true);
        }
    }

    private void loading(GuiGraphicsExtractor g) {
        String msg = "Chargement…";
        // Drawn in panel units at y 140, below the info box area.
        g.text(font, msg, (PANEL_W - font.width(msg)) / 2, 140, th().sub, false);
    }

    // ── Page principale ──────────────────────────────────────────────────────

    private void paintMainBody(GuiGraphicsExtractor g) {
        banner(g, "✦ Choisissez votre métier ✦", th().accent);
    }

    /** Carte métier : icône, nom, état, et niveau avec jauge si le métier est rejoint. */
    private void paintJobTile(GuiGraphicsExtractor g, Font f, int w, int h, boolean hovered, int slot) {
        // The painter works in tile-local coordinates, with (0, 0) at the card's top-left and size
        // w by h.
        ItemStack item = stack(slot);
        if (!Stacks.has(item)) {
            String msg = "Chargement…";
            g.text(f, msg, (w - f.width(msg)) / 2, (h - 8) / 2, th().dim, false);
            return;
        }
        List<String> lore = Stacks.lore(item);
        boolean joined = LoreParser.joined(lore);

        // Icône de métier (item doublé) dans un écrin.
        int boxSize = 38;
        // In an 80-unit card the 38-unit box starts at by = 21; the item is drawn at double scale
        // offset to (9, by + 3).
        int by = (h - boxSize) / 2;
        if (Skin.classic()) {
            g.fill(6, by, 6 + boxSize, by + boxSize, th().box);
        } else {
            // binarySearch returns the card index, for example slot 15 gives 2, so each card keeps
            // a stable tint.
            Skin.badge(g, 6, by, boxSize, th(), Skin.tint(Arrays.binarySearch(MAIN_SLOTS, slot)));
        }
        g.pose().pushMatrix();
        g.pose().translate(9.0f, by + 3.0f);
        g.pose().scale(2.0f, 2.0f);
        Reflect.drawItem(g, item, 0, 0);
        g.pose().popMatrix();

        // Nom ellipsé pour laisser la place au badge « ACTIF ».
        int textX = 6 + boxSize + 8;
        // Badge width is reserved only when joined; with w 199 and textX 52, nameW is 137 -
        // badgeW.
        int badgeW = joined ? f.width("● ACTIF") + 8 : 0;
        int nameW = w - textX - 10 - badgeW;
        g.text(f, Component.literal(LoreParser.ellipsize(Stacks.name(item), nameW, f::width))
                        .withStyle(ChatFormatting.BOLD),
                textX, 12, th().text, true);
        if (joined) {
            LoreParser.Level lv = LoreParser.level(lore);
            String badge = "● ACTIF";
            g.text(f, badge, w - 8 - f.width(badge), 12, th().good, true);
            if (lv != null) {
                g.text(f, "Niveau " + lv.current() + "/" + lv.max(), textX, 27, th().text2, false);
            }
            // In a 199-wide card the bar is 199 - 62 = 137 wide.
            bar(g, textX, 41, w - textX - 10, 10, LoreParser.percent(lore));
        } else {
            g.text(f, "Non rejoint", textX, 27, th().dim, false);
        }

        // Skin classique : liseré en bas de carte à la couleur du nom de l'item.
        TextColor accent = item.getHoverName().getStyle().getColor();
        if (accent != null && Skin.classic()) {
            g.fill(2, h - 3, w - 2, h - 1, 0xFF000000 | accent.getValue());
        }

        String action = "Cliquez pour voir les détails";
        action = LoreParser.ellipsize(action, w - textX - 8, f::width);
        g.text(f, action, textX, h - 14, hovered ? th().highlight : th().hint, false);
    }

    // ── Page de détail ───────────────────────────────────────────────────────

    private void paintDetailBody(GuiGraphicsExtractor g) {
        // Until the progress slot arrives only the loading text is shown; the grid and bonus cards
        // are skipped.
        ItemStack prog = stack(SLOT_PROGRESS);
        if (!Stacks.has(prog)) {
            loading(g);
            return;
        }
        List<String> lore = Stacks.lore(prog);
        boolean joined = LoreParser.joined(lore);
        LoreParser.Level lv = LoreParser.level(lore);

        // The box spans y 46 to 92 and frames the headline, the bar and the progress line.
        if (Skin.classic()) {
            g.fill(MARGIN, 46, MARGIN + INNER_W, 92, th().barBorder);
            g.fill(MARGIN + 1, 47, MARGIN + INNER_W - 1, 91, th().barBg);
        } else {
            Skin.infoBox(g, MARGIN, 46, INNER_W, 46, th());
        }

        // ── 1) Niveau et progression ────────────────────────────────────────
        String head = joined && lv != null
                ? "Niveau " + lv.current() + "/" + lv.max()
                : "Métier non rejoint";
        // The level text is shown only when the job is joined and a level was parsed; otherwise
        // the fallback is used.
        MutableComponent headline = Component.literal(head).withStyle(ChatFormatting.BOLD);
        g.text(font, headline, 20, 52, joined ? th().text : th().sub, true);
        // -1 draws an empty bar without a percent label for a job not joined.
        bar(g, 20, BAR_Y, 332, 10, joined ? LoreParser.percent(lore) : -1);
        // Prestige et nombre d'actions sur une seule ligne.
        StringBuilder progression = new StringBuilder();
        // Each part is added only if the lore has that value; the separator follows prestige only,
        // so a lone prestige ends with it.
        String prestige = LoreParser.valueOf(lore, "prestige");
        if (prestige != null) {
            progression.append("Prestige ").append(prestige).append("   •   ");
        }
        String actions = LoreParser.valueOf(lore, "actions");
        if (actions != null) {
            progression.append(actions).append(" actions effectuées");
        }
        if (progression.length() > 0) {
            // The line is cut to 430 - 40 = 390 units.
            g.text(font, LoreParser.ellipsize(progression.toString(), PANEL_W - 40, font::width),
                    MARGIN + 8, 79, th().sub, false);
        }

        // ── 2) Actions du métier ────────────────────────────────────────────
        g.text(font, "ACTIONS", MARGIN, 96, th().accent, false);
        // Numéro de page « 1/3 » à gauche des flèches.
        int[] pages = pageInfo();
        if (pages != null) {
            String pager = pages[0] + "/" + pages[1];
            g.text(font, pager, 360 - font.width(pager), 94, th().highlight, false);
        }
        for (int i = 0; i < ACTION_COUNT; i++) {
            // Empty slots and items without a parsable "niveau" value (firstInt below 0) are
            // skipped, leaving gaps at their grid positions rather than shifting later cells.
            ItemStack act = stack(ACTION_FIRST + i);
            if (!Stacks.has(act)) {
                continue;
            }
            List<String> lore2 = Stacks.lore(act);
            int level = LoreParser.firstInt(LoreParser.valueOf(lore2, "niveau"));
            if (level < 0) {
                continue; // slot sans niveau : ignoré
            }
            // Locked cells get a red border and red level text, others green.
            boolean locked = LoreParser.isLocked(lore2);
            int cx = CELL_X0 + (i % 9) * CELL_W;
            int cy = CELL_Y0 + (i / 9) * CELL_ROW;
            if (Skin.classic()) {
                g.fill(cx + 1, cy, cx + CELL_W - 1, cy + CELL_H, locked ? 0xFF7A2E2E : 0xFF3F8F4F);
                g.fill(cx + 2, cy + 1, cx + CELL_W - 2, cy + CELL_H - 1, locked ? th().cardBgOff : th().cardBg);
            } else {
                Skin.card(g, cx + 1, cy, CELL_W - 2, CELL_H, th(), false, true,
                        locked ? 0xFFD6525F : 0xFF3FA66B);
            }
            // Offset 13 centres a 16-pixel item in the 42-unit cell (13 + 16 + 13).
            Reflect.drawItem(g, act, cx + 13, cy + 3);
            String nv = "Nv." + level;
            g.text(font, nv, cx + (CELL_W - font.width(nv)) / 2, cy + CELL_H - 11, locked ? 0xFFE05A5A : th().good, false);
        }

        // ── 3) Bonus de niveau ──────────────────────────────────────────────
        // Par carte : niveau + ✔/✘ en tête, puis l'effet sur deux lignes.
        g.text(font, "BONUS DE NIVEAU", MARGIN, 216, th().accent, false);
        for (int i = 0; i < BONUS_SLOTS.length; i++) {
            ItemStack bonus = stack(BONUS_SLOTS[i]);
            if (!Stacks.has(bonus)) {
                continue;
            }
            boolean locked = LoreParser.isLocked(Stacks.lore(bonus));
            // Same x formula as the bonus hit test in tooltipAt; change both together.
            int bx = MARGIN + i * 103;
            if (Skin.classic()) {
                g.fill(bx, BONUS_Y, bx + BONUS_W, BONUS_Y + BONUS_H, locked ? 0xFF7A2E2E : 0xFF3F8F4F);
                g.fill(bx + 1, BONUS_Y + 1, bx + BONUS_W - 1, BONUS_Y + BONUS_H - 1, th().cardBg);
            } else {
                Skin.card(g, bx, BONUS_Y, BONUS_W, BONUS_H, th(), false, true,
                        locked ? 0xFFD6525F : 0xFF3FA66B);
            }
            // The tag shows "Niveau N" when the name contains a number, else the raw name.
            int level = LoreParser.firstInt(Stacks.name(bonus));
            String tag = level >= 0 ? "Niveau " + level : Stacks.name(bonus);
            g.text(font, LoreParser.ellipsize(tag, BONUS_W - 24, font::width), bx + 5, BONUS_Y + 4, locked ? 0xFFE05A5A : th().good, true);
            String mark = locked ? "✘" : "✔";
            g.text(font, mark, bx + BONUS_W - 5 - font.width(mark), BONUS_Y + 4, locked ? 0xFFE05A5A : th().good, true);
            // The first lore line wraps to 97 - 10 = 87 units; at most two lines are shown, a
            // third is joined onto the second and ellipsized, and any further lines are dropped.
            List<String> effet = LoreParser.wrap(Stacks.firstLore(bonus), BONUS_W - 10, font::width);
            for (int line = 0; line < Math.min(2, effet.size()); line++) {
                String textLine = effet.get(line);
                if (line == 1 && effet.size() > 2) {
                    textLine = LoreParser.ellipsize(textLine + " " + effet.get(2), BONUS_W - 10, font::width);
                }
                g.text(font, textLine, bx + 5, BONUS_Y + 15 + line * 9, th().text2, false);
            }
        }
    }

    // ── Rendu final ──────────────────────────────────────────────────────────

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // The hint pill and tooltip are drawn after super, so they sit above the widgets and
        // background.
        super.extractRenderState(g, mouseX, mouseY, partialTick);

        // Bulle d'aide sous le panneau : celle du bouton survolé, sinon un texte par défaut.
        String hint = "Blockhaven • métiers";
        // The last listed button that is hovered or focused and has a non-empty hint wins;
        // otherwise the default text stays.
        for (PanelButton button : buttons) {
            if (button.isHoveredOrFocused() && !button.hint().isEmpty()) {
                hint = button.hint();
            }
        }
        // Screen pixels, outside the pose: 4 pixels under the scaled panel bottom, matching the 14
        // scaled units init reserved.
        int footerY = originY + Math.round(panelH * scale) + 4;
        hint = LoreParser.ellipsize(hint, width - 16, font::width);
        Frame.hintPill(g, (width - font.width(hint)) / 2, footerY, font.width(hint));
        g.text(font, hint, (width - font.width(hint)) / 2, footerY, 0xFFB8C8E4, true);

        // Tooltip au survol sur la page de détail (actions / bonus).
        List<Component> tip = tooltipAt(mouseX, mouseY);
        if (tip != null && !tip.isEmpty()) {
            Reflect.nextLayer(g);
            drawTooltip(g, tip, mouseX, mouseY);
        }
    }

    /** Contenu du tooltip selon la case survolée — nom puis lore de l'item. */
    private List<Component> tooltipAt(int mouseX, int mouseY) {
        // MAIN never shows item tooltips; the local coordinates invert px/py, so mouse x 200 with
        // originX 104 and scale 1.5 gives 64.
        if (kind == JobsConfig.Kind.MAIN) {
            return null;
        }
        float local_x = (mouseX - originX) / scale;
        float local_y = (mouseY - originY) / scale;
        ItemStack hovered = ItemStack.EMPTY;
        if (kind == JobsConfig.Kind.DETAIL) {
            for (int i = 0; i < ACTION_COUNT; i++) {
                int sx = CELL_X0 + (i % 9) * CELL_W;
                int sy = CELL_Y0 + (i / 9) * CELL_ROW;
                // The hit box uses the full 42 by 32 cell; cells do not overlap, and since the
                // bonus loop runs after, a bonus match would replace a cell match.
                if (local_x >= sx && local_x < sx + CELL_W && local_y >= sy && local_y < sy + CELL_H) {
                    hovered = stack(ACTION_FIRST + i);
                }
            }
            for (int i = 0; i < BONUS_SLOTS.length; i++) {
                int sx = MARGIN + i * 103;
                if (local_x >= sx && local_x < sx + BONUS_W && local_y >= BONUS_Y && local_y < BONUS_Y + BONUS_H) {
                    hovered = stack(BONUS_SLOTS[i]);
                }
            }
        }
        // Null when no cell was hit or the hovered slot is empty, which skips drawing.
        if (!Stacks.has(hovered)) {
            return null;
        }
        List<Component> lines = new ArrayList<>();
        lines.add(hovered.getHoverName());
        for (Component lore : Stacks.loreComponents(hovered)) {
            // Blank lore lines are dropped so spacer lines do not pad the tooltip.
            if (!lore.getString().isBlank()) {
                lines.add(lore);
            }
        }
        return lines;
    }

    private void drawTooltip(GuiGraphicsExtractor g, List<Component> lines, int mouseX, int mouseY) {
        int boxW = 0;
        for (Component line : lines) {
            boxW = Math.max(boxW, font.width(line));
        }
        // Height is 10 per line minus 2: three lines give 28. The box moves left of the cursor if
        // it would cross the right edge, up if it would cross the bottom, then is clamped to at
        // least 4 from the top-left.
        int boxH = lines.size() * 10 - 2;
        int tx = mouseX + 12;
        int ty = mouseY - 12;
        if (tx + boxW + 6 > width) {
            tx = mouseX - boxW - 12;
        }
        if (ty + boxH + 6 > height) {
            ty = height - boxH - 6;
        }
        tx = Math.max(4, tx);
        ty = Math.max(4, ty);
        // The frame extends 4 past the text, the background 3, leaving a 1-pixel border.
        g.fill(tx - 4, ty - 4, tx + boxW + 4, ty + boxH + 4, th().border);          // cadre
        g.fill(tx - 3, ty - 3, tx + boxW + 3, ty + boxH + 3, 0xFF0A1325);           // fond
        for (int i = 0; i < lines.size(); i++) {
            g.text(font, lines.get(i), tx, ty + i * 10, 0xFFFFFFFF, true);
        }
    }
}
