/*
 * Shows a paged grid of menu tiles built from a MenuDefs.Def, drawn in a fixed logical frame that
 * is scaled and centred on screen. init() computes the scale and origin, then places up to six
 * tile buttons for the current page plus the settings, back, close and page buttons, all kept in
 * the buttons list. Clicks go through run(), which closes the container and then either posts a
 * chat message or, after the configured delay, opens the Towny panel or sends a command. The page
 * button only sets pendingPage; tick() applies it and rebuilds the widgets. The background pass
 * draws the panel, header and banner under the scale transform, and the render pass adds the hover
 * hint under the panel.
 */
package fr.draronor.menus.screen;

import fr.draronor.menus.DelayedActions;
import fr.draronor.menus.MenuConfig;
import fr.draronor.menus.MenuDefs;
import fr.draronor.menus.Theme;
import fr.draronor.menus.TownyBridge;
import fr.draronor.menus.widget.PanelButton;
import fr.draronor.menus.widget.SplitPanelButton;
import fr.draronor.menus.widget.Ui;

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
 * Cœur de l'auto-scaling : le menu est dessiné dans un repère « logique » de {@link #PANEL_W}
 * px de large qu'on multiplie par un facteur {@code scale} (voir {@link Ui#scaleFor}).
 * Ainsi le menu reste centré et intégralement visible, quelle que soit la résolution ou la
 * taille de GUI choisie. Les boutons sont eux aussi décalés/redimensionnés via {@link #ox} /
 * {@link #oy} / {@code scale}.
 */
public final class TownyMenuScreen extends Screen {
    /**
     * Every layout constant is in logical pixels; the footer buttons at x 10, 147 and 333 (widths
     * 89, 138, 89) end at 422, leaving the same 10 px margin inside the 432 px panel.
     */
    private static final int PANEL_W = 432, MARGIN = 10;
    private static final int COLS = 3, ROWS = 2, PER_PAGE = COLS * ROWS;
    private static final int TILE_W = 132, TILE_H = 57, GAP = 8, ROW_GAP = 8;
    private static final int TILES_Y = 70, FOOT_H = 17, SIDE_BTN_W = 89, CLOSE_BTN_W = 138;
    // Couleur d'accent des tuiles, par colonne.
    private static final int[] ACCENTS = {0xFF4A78D0, 0xFF3C9A58, 0xFFC0485A};
    /**
     * Used instead of ACCENTS only when the def id is "ressources"; both arrays are indexed by
     * column, which is always 0 to 2.
     */
    private static final int[] ACCENTS_RESOURCES = {0xFF3C9A58, 0xFFC0485A, 0xFFA855F7};

    private final MenuDefs.Def def;
    /**
     * The main menu gets no back button.
     */
    private final boolean isMain;
    private final int pages, panelH, footY;
    private int page = 0;
    /**
     * -1 means no page change is waiting; the page button sets it and tick() consumes it.
     */
    private int pendingPage = -1;

    // Etat de l'auto-scaling, (re)calcule a chaque init() (donc a chaque resize).
    private float scale;
    private int originX, originY;
    private final List<PanelButton> buttons = new ArrayList<>();

    public TownyMenuScreen(MenuDefs.Def def) {
        super(Component.literal(def.subtitle()));
        this.def = def;
        this.isMain = "joueur".equals(def.id());
        // Ceiling division with a floor of one page: 7 entries give (7 + 5) / 6 = 2 pages, and 0
        // entries still give 1.
        this.pages = Math.max(1, (def.entries().size() + PER_PAGE - 1) / PER_PAGE);
        // The row count depends on the total number of entries, not on the current page, so a
        // later page with few tiles keeps the two-row height.
        int rows = def.entries().size() <= COLS ? 1 : ROWS; // une ligne si peu d'entrees
        // Two rows give footY = 70 + 2*57 + 8 + 22 = 214 and panelH = 214 + 17 + 9 = 240; one row
        // gives 149 and 175.
        this.footY = TILES_Y + rows * TILE_H + (rows - 1) * ROW_GAP + 22;
        this.panelH = footY + FOOT_H + 9;
    }

    private static Identifier icon(String n) {
        return Identifier.fromNamespaceAndPath("draronor_menus", "textures/gui/icons/" + n + ".png");
    }

    @Override
    protected void init() {
        buttons.clear(); // les widgets sont reconstruits a chaque resize
        scale = Ui.scaleFor(width, height, PANEL_W, panelH);
        int pw = Math.round(PANEL_W * scale), ph = Math.round(panelH * scale);
        originX = (width - pw) / 2;
        // Subtracting 14 scaled pixels keeps room below the panel for the hint line, and the
        // result is clamped to at least 2.
        originY = Math.max(2, (height - ph - Math.round(14 * scale)) / 2);

        List<MenuDefs.Entry> all = def.entries();
        // With 8 entries, page 1 covers indices 6 to 7.
        int start = page * PER_PAGE, end = Math.min(all.size(), start + PER_PAGE);
        for (int i = start; i < end; i++) {
            int rel = i - start, row = rel / COLS, col = rel % COLS;
            // Centrage du tuile selon le nombre de colonnes reellement remplies sur cette ligne.
            int inRow = Math.min(COLS, end - start - row * COLS);
            // A row with two tiles gets rowStart = 1 * 140 / 2 = 70, so its tiles sit at x 80 and
            // 220 and stay centred; a full row starts at 10 and ends at 290 + 132 = 422.
            int rowStart = (COLS - inRow) * (TILE_W + GAP) / 2;
            int mx = MARGIN + rowStart + col * (TILE_W + GAP);
            int my = TILES_Y + row * (TILE_H + ROW_GAP);
            MenuDefs.Entry e = all.get(i);
            PanelButton b;
            // A split tile carries two halves, each with its own icon, hint and action, and uses
            // fixed accents instead of the column colours.
            if (e.split() != null) {
                MenuDefs.Entry right = e.split();
                b = new SplitPanelButton(ox(mx), oy(my), scale, TILE_W, TILE_H,
                        icon(e.icon()), e.title(), e.subtitle(), 0xFF2FB5C9,
                        hintFor(e.key(), e.message(), e.rightKey()), () -> run(e.key(), e.message()),
                        icon(right.icon()), right.title(), right.subtitle(), 0xFFA855F7,
                        hintFor(right.key(), right.message(), right.rightKey()), () -> run(right.key(), right.message()));
            } else {
                int accent = ("ressources".equals(def.id()) ? ACCENTS_RESOURCES : ACCENTS)[col];
                b = new PanelButton(ox(mx), oy(my), scale, TILE_W, TILE_H, icon(e.icon()), e.title(), e.subtitle(),
                        accent, false,
                        hintFor(e.key(), e.message(), e.rightKey()), () -> run(e.key(), e.message()));
            }
            // Right clicks are not handled by the widget; mouseClicked() finds buttons with a
            // right action and runs it.
            if (e.rightKey() != null) b.onRightClick(() -> run(e.rightKey(), null));
            addButton(b);
        }
        // Opens the settings screen with this screen as its parent; the supplier builds a fresh
        // MenuStyles screen from the same def.
        addButton(new PanelButton(ox(358), oy(9), scale, 64, 14, null, "Réglages",
                "", 0, false, "Thème et taille de l'interface",
                () -> Minecraft.getInstance().setScreen(new SettingsScreen(this, "main", "Menus principaux",
                        () -> MenuStyles.create(def)))));
        // The "back" key is resolved through MenuConfig.command() like any other tile key.
        if (!isMain) addButton(new PanelButton(ox(MARGIN), oy(footY), scale, SIDE_BTN_W, FOOT_H, null, "< Retour", "",
                0, false, "Retour au menu principal", () -> run("back", null)));
        // Close passes neither a key nor a message to run().
        addButton(new PanelButton(ox(147), oy(footY), scale, CLOSE_BTN_W, FOOT_H, null, "Fermer",
                "", 0, true, "Fermer le menu", () -> run(null, null)));
        if (pages > 1) {
            boolean last = page == pages - 1;
            addButton(new PanelButton(ox(333), oy(footY), scale, SIDE_BTN_W, FOOT_H, null,
                    last ? "< Début" : "Plus >", "", 0, false, "Page " + (page + 1) + " / " + pages,
                    () -> pendingPage = last ? 0 : page + 1));
        }
    }

    /** Convertit une abscisse (repere logique) en coordonnee ecran. */
    private int ox(int x) { return originX + Math.round(x * scale); }
    /** Convertit une ordonnee (repere logique) en coordonnee ecran. */
    private int oy(int y) { return originY + Math.round(y * scale); }

    /** Enregistre un bouton ET son widget (les deux se font toujours par paire). */
    private void addButton(PanelButton b) { buttons.add(b); addRenderableWidget(b); }

    private static String hintFor(String key, String msg, String rightKey) {
        // Checks run in a fixed order: a message wins, then the Towny key, then a right-click key,
        // then the configured command, with an empty command shown as closing the menu.
        if (msg != null) return "Affiche l'aide de la commande dans le chat";
        if ("ville".equals(key)) return "Ouvre le panneau Towny";
        String command = MenuConfig.command(key);
        if (rightKey != null) return "Clic gauche : se téléporter  |  Clic droit : téléportation sécurisée";
        return command.isEmpty() ? "Fermer le menu" : "Ouvre : /" + command;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // Button 1 is the right mouse button; the first button under the cursor with a right
        // action handles it, and everything else falls through to the normal widget handling.
        if (event.button() == 1) {
            for (PanelButton button : buttons) {
                if (button.hasRightAction() && button.isMouseOver(event.x(), event.y())) {
                    button.runRightAction();
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubled);
    }

    @Override
    public void tick() {
        super.tick();
        // rebuildWidgets() runs init() again, which clears buttons and lays out the new page.
        if (pendingPage >= 0) { page = pendingPage; pendingPage = -1; rebuildWidgets(); }
    }

    /**
     * Ferme le menu via {@code closeContainer()}, puis affiche {@code msg} dans le chat s'il est
     * present ; sinon, apres le delai configure, ouvre le panneau Towny ou envoie la commande
     * associee a {@code key}.
     */
    private void run(String key, String msg) {
        var mc = Minecraft.getInstance();
        // Without a player nothing happens, not even closing the screen.
        if (mc.player == null) return;
        mc.player.closeContainer();
        if (msg != null) {
            mc.player.sendSystemMessage(Component.literal(msg).withStyle(ChatFormatting.YELLOW));
        } else {
            int after = MenuConfig.delayTicks();
            if ("ville".equals(key)) {
                DelayedActions.later(after, () -> {
                    // The player is checked again because the delay may outlast the session; if
                    // the Towny panel cannot be opened, the player is told which key opens it
                    // instead.
                    if (!TownyBridge.openTownyMenu() && mc.player != null)
                        mc.player.sendSystemMessage(Component.literal("Appuie sur J pour ouvrir le panneau Towny.")
                                .withStyle(ChatFormatting.YELLOW));
                });
            } else {
                String command = MenuConfig.command(key);
                // An empty command sends nothing, so the tile only closes the menu.
                if (!command.isEmpty()) {
                    // sendCommand takes the command without its slash, so one leading "/" is
                    // stripped: "/spawn" becomes "spawn".
                    String cmd = command.startsWith("/") ? command.substring(1) : command;
                    DelayedActions.later(after, () -> {
                        if (mc.player != null) mc.player.connection.sendCommand(cmd);
                    });
                }
            }
        }
    }

    @Override
    public void onClose() {
        Minecraft mc = Minecraft.getInstance();
        // With a player present, closing the container also closes this screen; the default close
        // is used only when there is no player.
        if (mc.player != null) mc.player.closeContainer();
        else super.onClose();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float pt) {
        super.extractBackground(g, mx, my, pt);
        Theme.use(Theme.main());
        Theme theme = Theme.current();
        // From here to popMatrix() all drawing uses logical coordinates; the push and pop must
        // stay paired.
        g.pose().pushMatrix();
        g.pose().translate(originX, originY);
        g.pose().scale(scale, scale);
        Ui.panel(g, PANEL_W, panelH);
        Ui.headerBox(g, 10, 9);
        // The whole 64×64 header icon texture is drawn into a 26×26 box.
        g.blit(RenderPipelines.GUI_TEXTURED, icon(def.headerIcon()), 14, 13, 0f, 0f, 26, 26, 64, 64, 64, 64);
        var brand = Component.literal("DRARONOR").withStyle(ChatFormatting.BOLD);
        var sub = Component.literal(def.subtitle()).withStyle(ChatFormatting.BOLD);
        g.text(font, brand, 52, 15, theme.titleColor, theme.textShadow);
        g.text(font, sub, 52, 29, theme.subtitleColor, theme.textShadow);
        if (pages > 1) {
            String pg = "Page " + (page + 1) + "/" + pages;
            // Right-aligned 14 logical pixels from the panel's right edge, on the subtitle's
            // baseline.
            g.text(font, pg, PANEL_W - 14 - font.width(pg), 29, theme.pageColor, theme.textShadow);
        }
        Ui.banner(g, MARGIN, 47, PANEL_W - MARGIN, 63);
        String banner = "✦ " + def.banner() + " ✦";
        // Centred across the full logical panel width.
        g.text(font, banner, (PANEL_W - font.width(banner)) / 2, 51, theme.bannerText, theme.textShadow);
        g.pose().popMatrix();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        // The main theme is selected before the widgets draw so that they pick up its colours.
        Theme.use(Theme.main());
        super.extractRenderState(g, mx, my, pt);
        String hint = "Draronor • " + def.subtitle();
        // The last hovered or focused button wins; with none, the default brand and subtitle line
        // is shown.
        for (PanelButton button : buttons) if (button.isHoveredOrFocused()) hint = button.hint();
        // Ligne d'info rendue sous le panneau, apres les widgets.
        int hintY = originY + Math.round(panelH * scale) + 4;
        g.text(font, hint, (width - font.width(hint)) / 2, hintY, Theme.current().hintColor, true);
    }

}
