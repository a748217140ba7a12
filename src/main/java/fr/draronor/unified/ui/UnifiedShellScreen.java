/*
 * Hosts one content screen inside a fixed 764x424 design window, which is scaled and centred to
 * fit the game window, with a module rail on the left, a tab sidebar and a content panel. mount()
 * picks the content for the current module and tab, taking first a screen handed in through wrap,
 * then one adopted at construction, then a per "module:tab" cache, and otherwise building or
 * requesting one. Each frame the draw methods rebuild the hit list that mouseClicked tests, so
 * clicks act only on what was last drawn. Mouse events are turned from screen pixels into design
 * units and then into panel-local units before they reach the content. A static hold lets
 * restore() reopen the shell when closing a server container dismisses it.
 */
package fr.draronor.unified.ui;

import fr.elvilia.menu.ui.CompScreen;
import fr.draronor.jobs.screen.JobsScreen;
import fr.draronor.menus.DelayedActions;
import fr.draronor.menus.MenuConfig;
import fr.draronor.menus.MenuDefs;
import fr.draronor.quests.screen.QuestScreen;
import fr.draronor.towny.TownyScreen;
import fr.draronor.unified.UnifiedClient;
import fr.draronor.unified.UnifiedConfig;
import fr.draronor.unified.nav.Modules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public final class UnifiedShellScreen extends Screen {
    /**
     * All layout constants are in this unscaled design space, and init() computes the scale that
     * maps it onto the real window.
     */
    public static final int DESIGN_W = 764;
    public static final int DESIGN_H = 424;
    private static final int RAIL_X = 6;
    private static final int RAIL_W = 54;
    private static final int SIDE_X = 66;
    private static final int SIDE_W = 150;
    /**
     * CONTENT_X = 66 + 150 + 8 = 224 and CONTENT_W = 764 - 224 - 6 = 534, so the content panel
     * spans x 224 to 758, and PANEL_H = 424 - 12 = 412.
     */
    private static final int CONTENT_X = SIDE_X + SIDE_W + 8;
    private static final int CONTENT_W = DESIGN_W - CONTENT_X - 6;
    private static final int PAD_Y = 6;
    private static final int PANEL_H = DESIGN_H - PAD_Y * 2;
    private static final int TAB_H = 23;

    /** Shell à rouvrir si le conteneur est fermé peu après un closeContainer() lancé ici. */
    private static UnifiedShellScreen lost;
    /**
     * Deadline in epoch milliseconds; after it passes, restore() discards the held shell instead
     * of reopening it.
     */
    private static long lostUntil;

    /**
     * Cleared and refilled on every render in draw order (rail, tabs, side buttons); mouseClicked
     * acts on the first rectangle that contains the pointer.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Keyed "moduleId:tabId" and holds whatever mount() last showed there, waiting panels
     * included, so returning to a tab reuses the same Screen instance.
     */
    private final Map<String, Screen> cache = new HashMap<>();
    private int moduleIndex;
    private int tabIndex;
    private Screen content;
    /**
     * Screen given to a newly created shell by wrap; mount() uses it once, the first time the
     * current module equals adoptedModule.
     */
    private Screen adopted;
    private String adoptedModule;
    private String adoptedTabId;
    /**
     * Set by wrap on a shell that is already open; the next mount() uses it before anything else
     * and clears it.
     */
    private Screen pending;
    private String pendingModule;
    private String pendingTab;
    /**
     * Same-command debounce state for request().
     */
    private String lastRequest = "";
    private long lastRequestAt;
    /**
     * Single TownyScreen shared by every "ville" tab; mount() only switches its page.
     */
    private TownyScreen towny;
    private float scale = 1f;
    private int ox;
    private int oy;
    private String hint = "Draronor • menu unifié";

    /**
     * tabIndex starts at 0; a specific tab comes later through adoptedTabId, wrap or select.
     */
    public UnifiedShellScreen(String moduleId) {
        super(Component.literal("Draronor"));
        this.moduleIndex = Modules.indexOf(moduleId);
    }

    public static void open(String moduleId) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(new UnifiedShellScreen(moduleId));
    }

    /** Place l'écran dans le shell ouvert, ou crée un shell qui l'adoptera à son init. */
    public static Screen wrap(String moduleId, String tabId, Screen screen) {
        UnifiedShellScreen shell = current();
        if (shell != null) {
            shell.pending = screen;
            shell.pendingModule = moduleId;
            shell.pendingTab = tabId;
            shell.moduleIndex = Modules.indexOf(moduleId);
            shell.tabIndex = tabIndexOf(shell.module(), tabId);
            return shell;
        }
        UnifiedShellScreen created = new UnifiedShellScreen(moduleId);
        created.adopted = screen;
        created.adoptedModule = moduleId;
        created.adoptedTabId = tabId;
        return created;
    }

    /** Affiche un menu sous forme de cartes dans le module et l'onglet qui lui correspondent. */
    public static Screen wrapMenu(MenuDefs.Def def) {
        // A null def, or a def with no module, lands on the "ville" dashboard, either in the open
        // shell or in a new one.
        UnifiedShellScreen shell = current();
        String module = def == null ? null : Modules.moduleForMenuDef(def.id());
        if (module == null) {
            if (shell != null) {
                shell.select("ville", "dashboard");
                return shell;
            }
            return new UnifiedShellScreen("ville");
        }
        // Module resolved from the def; with no tab mapping the module's first tab is used, and
        // the def's entries are shown as a CardsPanel.
        Modules.Module mod = Modules.ALL.get(Modules.indexOf(module));
        String tab = Modules.tabForMenuDef(def.id());
        if (tab == null) tab = mod.tabs().get(0).id();
        return wrap(module, tab, new CardsPanel(def.subtitle(), def.banner(), def.entries()));
    }

    private static int tabIndexOf(Modules.Module module, String tabId) {
        // A null id or an id with no match gives 0, the first tab.
        if (tabId == null) return 0;
        java.util.List<Modules.Tab> tabs = module.tabs();
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).id().equals(tabId)) return i;
        }
        return 0;
    }

    public static UnifiedShellScreen current() {
        // Null whenever another screen, or none, is showing.
        return Minecraft.getInstance().screen instanceof UnifiedShellScreen screen ? screen : null;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    protected void init() {
        // Largest scale at which the window fits with 4 px of margin on each side. On a 400x250
        // GUI: min(392/764, 242/424) = min(0.513, 0.571) = 0.513.
        float fit = Math.min((width - 8f) / DESIGN_W, (height - 8f) / DESIGN_H);
        // The configured percent scales min(1, fit) but is capped at fit and floored at 0.35. At
        // 1600x900 and 150 percent, fit is 2.08, so the scale is min(1 * 1.5, 2.08) = 1.5.
        scale = Math.max(0.35f, Math.min(Math.min(1f, fit) * (UnifiedConfig.uiScalePercent() / 100f), fit));
        // Centres the scaled window; the offsets are undone by dx/dy for input.
        ox = (width - Math.round(DESIGN_W * scale)) / 2;
        oy = (height - Math.round(DESIGN_H * scale)) / 2;
        // The adopted tab is selected at the first init only, so a later init (resize, restore)
        // keeps the tab shown; when several ids match, the last one wins.
        if (adoptedTabId != null) {
            java.util.List<Modules.Tab> tabs = module().tabs();
            for (int i = 0; i < tabs.size(); i++) {
                if (tabs.get(i).id().equals(adoptedTabId)) tabIndex = i;
            }
            adoptedTabId = null;
        }
        mount();
    }

    private Modules.Module module() {
        return Modules.ALL.get(moduleIndex);
    }

    /**
     * Falls back to the first tab when the index is past the end of the current module's tabs,
     * which assumes every module has at least one tab.
     */
    private Modules.Tab tab() {
        Modules.Module module = module();
        if (tabIndex >= module.tabs().size()) tabIndex = 0;
        return module.tabs().get(tabIndex);
    }

    /**
     * Picks the incoming screen in priority order: pending, then adopted (only when its module
     * matches), then the cache, then a newly built one. It then releases the outgoing screen if
     * needed and lays out the incoming one at panel size.
     */
    private void mount() {
        Modules.Module module = module();
        Modules.Tab tab = tab();
        String key = module.id() + ":" + tab.id();
        Screen incoming = null;
        Screen outgoing = content;
        boolean fresh = false;
        if (pending != null) {
            incoming = pending;
            fresh = true;
            pending = null;
            pendingModule = null;
            pendingTab = null;
            // Cached under the current key so that switching away and back shows this screen
            // again.
            cache.put(key, incoming);
        }
        if (incoming == null && adopted != null && module.id().equals(adoptedModule)) {
            incoming = adopted;
            fresh = true;
            adopted = null;
            cache.put(key, incoming);
        }
        if (incoming == null) incoming = cache.get(key);
        if (incoming == null) {
            // "ville" always uses the shared TownyScreen, whatever the tab, and tab.page() selects
            // what it shows.
            if ("ville".equals(module.id())) {
                if (towny == null) {
                    towny = new TownyScreen();
                    towny.setEmbedded(true);
                }
                incoming = towny;
            } else if (tab.screen() != null) {
                incoming = tab.screen().apply(this);
            } else {
                // Tabs without a screen factory are filled by the server. With no open command the
                // panel just waits; otherwise the command is sent and the real screen is expected
                // to arrive later through wrap.
                String command = Modules.openCommand(module.id());
                if (command.isEmpty()) {
                    incoming = new WaitingPanel(module.label(), "menu", "Cette vue est ouverte par le serveur");
                } else {
                    incoming = new WaitingPanel(module.label(), "/" + command, "Ouverture automatique…");
                    request(command);
                }
            }
            // Placeholders are cached too; forgetServerTab removes them when their tab is selected
            // again, so the command is re-sent.
            cache.put(key, incoming);
        }
        // Skipped for fresh screens because releaseServerPanel would close whatever container is
        // open at that moment.
        if (!fresh && outgoing != null && outgoing != incoming) {
            releaseServerPanel(outgoing);
        }
        content = incoming;
        // Content is laid out at 534x412 and always receives coordinates relative to the panel's
        // top-left corner.
        content.init(CONTENT_W, PANEL_H);
        if (content instanceof TownyScreen towny) {
            towny.setEmbedded(true);
            // A null page means the dashboard.
            towny.showPage(tab.page() == null ? "DASHBOARD" : tab.page());
        }
    }

    private void releaseServerPanel(Screen screen) {
        Minecraft minecraft = Minecraft.getInstance();
        boolean open = minecraft.player != null && minecraft.player.containerMenu != minecraft.player.inventoryMenu;
        // Only Jobs, Quest and Comp screens, and cards while a container is open (a server menu
        // shown as cards), are tied to a server container; any other screen is left alone and
        // stays cached.
        if (!(screen instanceof JobsScreen || screen instanceof QuestScreen || screen instanceof CompScreen
                || screen instanceof CardsPanel && open)) return;
        // Closes the container only when one other than the player's own inventory is open, and
        // holds the shell first so restore() can bring it back if the close dismisses it.
        if (open) {
            holdOnClose();
            minecraft.player.closeContainer();
        }
        // Values().remove drops a single mapping holding this instance, so the next visit rebuilds
        // or re-requests it.
        cache.values().remove(screen);
    }

    private static void holdOnClose() {
        // Captures current(), which is null if the shell is no longer the displayed screen, and
        // gives restore() 1500 ms to act.
        lost = current();
        lostUntil = System.currentTimeMillis() + 1500;
    }

    private static void dropHold() {
        lost = null;
    }

    /**
     * Rouvre le shell retenu si aucun autre écran ne l'a remplacé avant l'échéance.
     */
    public static void restore() {
        // With no hold there is nothing to do. The hold is dropped once the deadline passes or
        // when there is no player.
        if (lost == null) return;
        Minecraft minecraft = Minecraft.getInstance();
        if (System.currentTimeMillis() > lostUntil || minecraft.player == null) {
            lost = null;
            return;
        }
        // Reopens only when nothing is displayed; if the shell itself is still showing, the hold
        // is kept until the deadline.
        if (minecraft.screen == null) {
            minecraft.setScreen(lost);
            lost = null;
        } else if (minecraft.screen != lost) {
            // Un autre écran a pris la place : on le laisse affiché.
            UnifiedClient.LOGGER.info("Ecran remplace apres fermeture du conteneur : {}",
                    minecraft.screen.getClass().getName());
            lost = null;
        }
    }

    private void request(String command) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) return;
        long now = System.currentTimeMillis();
        // Ignores the same command repeated within 1200 ms; for example, a second request 800 ms
        // after the first is dropped, while one 1300 ms later is sent.
        if (command.equals(lastRequest) && now - lastRequestAt < 1200) return;
        lastRequest = command;
        lastRequestAt = now;
        // Any open container is closed before the command is sent, holding the shell first so
        // restore() can bring it back if the close dismisses it.
        if (minecraft.player.containerMenu != minecraft.player.inventoryMenu) {
            holdOnClose();
            minecraft.player.closeContainer();
        }
        // La commande part après le délai configuré.
        DelayedActions.later(MenuConfig.delayTicks(), () -> {
            // The player is checked again because it may be gone by the time the delayed action
            // runs.
            if (minecraft.player != null) minecraft.player.connection.sendCommand(command);
        });
    }

    public void select(String moduleId, String tabId) {
        // On a module change an unknown tabId opens the first tab. On the same module an
        // unknown tabId changes nothing and does not remount.
        int target = Modules.indexOf(moduleId);
        int tab = target != moduleIndex ? 0 : -1;
        moduleIndex = target;
        java.util.List<Modules.Tab> tabs = module().tabs();
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).id().equals(tabId)) tab = i;
        }
        if (tab < 0) return;
        tabIndex = tab;
        // Runs after tabIndex is updated, so it clears the cache entry of the tab being
        // entered, not the one being left.
        forgetServerTab();
        mount();
    }

    private void forgetServerTab() {
        Modules.Module module = module();
        // Only server-filled tabs are forgotten, and never in "ville", which builds its content
        // locally.
        if (tabIndex < 0 || tabIndex >= module.tabs().size() || "ville".equals(module.id())) return;
        Modules.Tab tab = module.tabs().get(tabIndex);
        if (tab.screen() == null) cache.remove(module.id() + ":" + tab.id());
    }

    @Override
    public void tick() {
        super.tick();
        // Forwards ticks so the embedded content keeps animating and polling while the shell is
        // the active screen.
        if (content != null) content.tick();
    }

    /**
     * Inverse of the translate-then-scale in rendering. With ox = 10 and scale = 0.5, screen x 122
     * gives (122 - 10) / 0.5 = 224, the left edge of the content panel.
     */
    private float dx(double sx) {
        return (float) ((sx - ox) / scale);
    }

    private float dy(double sy) {
        return (float) ((sy - oy) / scale);
    }

    private boolean inContent(float mx, float my) {
        // Half-open bounds, so the right and bottom edges belong to the chrome.
        return mx >= CONTENT_X && mx < CONTENT_X + CONTENT_W
                && my >= PAD_Y && my < PAD_Y + PANEL_H;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {
        // Painted in unscaled screen coordinates, so the dimmed backdrop covers the whole window.
        graphics.fillGradient(0, 0, width, height, 0xAA0A1430, 0xCC060912);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {
        UiTheme t = UiTheme.current();
        float vx = dx(mouseX);
        float vy = dy(mouseY);
        // Hits are rebuilt from scratch during the draw calls below, so they always match the
        // current layout and scale.
        hits.clear();
        hint = "Draronor • " + module().label();
        // Translate is applied before scale, so design point (x, y) lands at (ox + x*scale, oy +
        // y*scale).
        graphics.pose().pushMatrix();
        graphics.pose().translate(ox, oy);
        graphics.pose().scale(scale, scale);

        drawWindow(graphics, t, vx, vy);
        drawRail(graphics, t, vx, vy);
        drawSidebar(graphics, t, vx, vy);
        if (content != null) {
            graphics.pose().pushMatrix();
            graphics.pose().translate(CONTENT_X, PAD_Y);
            // The pointer is handed to the content in panel-local design units, rounded to ints.
            int localX = Math.round(vx - CONTENT_X);
            int localY = Math.round(vy - PAD_Y);
            // These panel types skip extractBackground; every other content draws its own
            // background between Embed.begin and Embed.end, and the finally block ensures end()
            // runs even if drawing throws.
            if (!(content instanceof TownyScreen) && !(content instanceof CardsPanel)
                    && !(content instanceof WaitingPanel) && !(content instanceof PlayerMenuScreen)
                    && !(content instanceof PlayersScreen)) {
                Embed.begin();
                try {
                    content.extractBackground(graphics, localX, localY, tickDelta);
                } finally {
                    Embed.end();
                }
            }
            content.extractRenderState(graphics, localX, localY, tickDelta);
            graphics.pose().popMatrix();
        }

        graphics.pose().popMatrix();
    }

    private void drawWindow(GuiGraphicsExtractor graphics, UiTheme t, float mx, float my) {
        // Drop shadow offset by 4 px right and 6 px down, drawn before and beneath the window
        // body.
        Paint.chamferGradient(graphics, 0 + 4, 0 + 6, DESIGN_W + 4, DESIGN_H + 6, 0x66000000, 0x66000000, 7);
        Paint.chamferGradient(graphics, 0, 0, DESIGN_W, DESIGN_H, t.windowTop, t.windowBottom, 7);
        Paint.chamferFrame(graphics, 0, 0, DESIGN_W, DESIGN_H, t.border, 7);
        Paint.chamferFrame(graphics, 1, 1, DESIGN_W - 1, DESIGN_H - 1, t.borderSoft, 7);
        graphics.fill(10, 1, DESIGN_W - 10, 2, Paint.withAlpha(t.text, 22));

        Paint.chamferGradient(graphics, RAIL_X, PAD_Y, RAIL_X + RAIL_W, PAD_Y + PANEL_H,
                t.rail, Paint.lerp(t.rail, 0xFF000000, 0.30f), 4);
        Paint.chamferFrame(graphics, RAIL_X, PAD_Y, RAIL_X + RAIL_W, PAD_Y + PANEL_H,
                Paint.withAlpha(t.border, 140), 4);

        Paint.chamferGradient(graphics, SIDE_X, PAD_Y, SIDE_X + SIDE_W, PAD_Y + PANEL_H,
                t.sidebar, Paint.lerp(t.sidebar, 0xFF000000, 0.22f), 4);
        Paint.chamferFrame(graphics, SIDE_X, PAD_Y, SIDE_X + SIDE_W, PAD_Y + PANEL_H,
                Paint.withAlpha(t.border, 120), 4);

        Paint.chamferGradient(graphics, CONTENT_X, PAD_Y, CONTENT_X + CONTENT_W, PAD_Y + PANEL_H,
                Paint.withAlpha(t.content, 232), Paint.withAlpha(Paint.lerp(t.content, t.windowBottom, 0.55f), 232), 4);
        Paint.chamferFrame(graphics, CONTENT_X, PAD_Y, CONTENT_X + CONTENT_W, PAD_Y + PANEL_H,
                Paint.withAlpha(t.border, 150), 4);
        graphics.fill(CONTENT_X + 6, PAD_Y + 1, CONTENT_X + CONTENT_W - 6, PAD_Y + 2,
                Paint.withAlpha(t.text, 16));
    }

    private void drawRail(GuiGraphicsExtractor graphics, UiTheme t, float mx, float my) {
        Icons.draw(graphics, "shield", RAIL_X + 18, PAD_Y + 9, 18);
        int y = PAD_Y + 36;
        for (int i = 0; i < Modules.ALL.size(); i++) {
            Modules.Module module = Modules.ALL.get(i);
            int x = RAIL_X + 5;
            int w = RAIL_W - 10;
            // More than seven modules shrink each button to 44 px with a 3 px gap. Eight modules
            // then take 8 * 47 = 376 px from y = 42, ending at 418, which is exactly the bottom of
            // the panel.
            int h = Modules.ALL.size() > 7 ? 44 : 46;
            boolean active = i == moduleIndex;
            boolean hover = mx >= x && mx < x + w && my >= y && my < y + h;
            if (active) {
                Paint.chamferGradient(graphics, x, y, x + w, y + h,
                        Paint.withAlpha(t.accent, 90), Paint.withAlpha(t.accent, 30), 3);
                Paint.chamferFrame(graphics, x, y, x + w, y + h, Paint.withAlpha(t.accent, 210), 3);
                graphics.fill(x, y + 8, x + 2, y + h - 8, t.accent);
            } else if (hover) {
                Paint.chamferGradient(graphics, x, y, x + w, y + h,
                        Paint.withAlpha(t.text, 18), Paint.withAlpha(t.text, 8), 3);
                hint = "Ouvrir : " + module.label();
            }
            Icons.draw(graphics, module.icon(), x + w / 2 - 9, y + 7, 18);
            Paint.centered(graphics, font, Paint.cut(font, module.label(), w - 4), x + w / 2, y + 30,
                    active ? t.text : t.textMuted, t.shadow);
            // Kind 0 means module button, with the module index as value.
            hits.add(new Hit(x, y, w, h, 0, i));
            y += h + (Modules.ALL.size() > 7 ? 3 : 4);
        }
    }

    private void drawSidebar(GuiGraphicsExtractor graphics, UiTheme t, float mx, float my) {
        Modules.Module module = module();
        graphics.text(font, Component.literal("DRARONOR").withStyle(ChatFormatting.BOLD),
                SIDE_X + 12, PAD_Y + 9, Paint.withAlpha(t.accent, 230), t.shadow);
        graphics.text(font, Component.literal(Paint.cut(font, module.label(), SIDE_W - 24))
                        .withStyle(ChatFormatting.BOLD),
                SIDE_X + 12, PAD_Y + 22, t.text, t.shadow);
        graphics.text(font, Paint.cut(font, module.subtitle(), SIDE_W - 22),
                SIDE_X + 12, PAD_Y + 33, t.textMuted, t.shadow);
        graphics.fill(SIDE_X + 10, PAD_Y + 46, SIDE_X + SIDE_W - 10, PAD_Y + 47,
                Paint.withAlpha(t.border, 160));

        // Tabs start at y = 58 and step by 23 px, with each hover and hit area 21 px tall, which
        // leaves a 2 px gap between tabs.
        int y = PAD_Y + 52;
        java.util.List<Modules.Tab> tabs = module.tabs();
        for (int i = 0; i < tabs.size(); i++) {
            Modules.Tab tab = tabs.get(i);
            int x = SIDE_X + 7;
            int w = SIDE_W - 14;
            boolean active = i == tabIndex;
            boolean hover = mx >= x && mx < x + w && my >= y && my < y + TAB_H - 2;
            if (active) {
                Paint.chamferGradient(graphics, x, y, x + w, y + TAB_H - 2,
                        Paint.withAlpha(t.accent, 105), Paint.withAlpha(t.accent, 40), 3);
                Paint.chamferFrame(graphics, x, y, x + w, y + TAB_H - 2,
                        Paint.withAlpha(t.accent, 190), 3);
                graphics.fill(x + 1, y + 5, x + 3, y + TAB_H - 7, t.accent);
            } else if (hover) {
                Paint.chamferGradient(graphics, x, y, x + w, y + TAB_H - 2,
                        Paint.withAlpha(t.text, 16), Paint.withAlpha(t.text, 6), 3);
                hint = tab.label();
            }
            graphics.text(font, Paint.cut(font, tab.label(), w - 18), x + 10, y + 6,
                    active ? t.text : t.textDim, t.shadow);
            hits.add(new Hit(x, y, w, TAB_H - 2, 1, i));
            y += TAB_H;
        }

        // by = 6 + 412 - 62 = 356, so the three 19 px buttons sit at y 356, 377 and 398, and the
        // last one ends at 417.
        int by = PAD_Y + PANEL_H - 62;
        // Hit kinds 2, 3 and 4 are theme, settings and close; activate never reads their values.
        sideButton(graphics, t, mx, my, by, "Thème : " + UnifiedConfig.THEME_NAMES[UnifiedConfig.theme()], 2, 0);
        sideButton(graphics, t, mx, my, by + 21, "Réglages", 3, -1);
        sideButton(graphics, t, mx, my, by + 42, "Fermer", 4, -1);
    }

    private void sideButton(GuiGraphicsExtractor graphics, UiTheme t, float mx, float my,
                             int y, String label, int action, int value) {
        int x = SIDE_X + 7;
        int w = SIDE_W - 14;
        boolean hover = mx >= x && mx < x + w && my >= y && my < y + 19;
        Paint.chamferGradient(graphics, x, y, x + w, y + 19,
                hover ? Paint.withAlpha(t.accent, 70) : Paint.withAlpha(t.text, 12),
                Paint.withAlpha(t.text, 4), 3);
        Paint.chamferFrame(graphics, x, y, x + w, y + 19,
                hover ? Paint.withAlpha(t.accent, 170) : Paint.withAlpha(t.border, 120), 3);
        Paint.centered(graphics, font, Paint.cut(font, label, w - 10), x + w / 2, y + 6,
                hover ? t.text : t.textDim, t.shadow);
        hits.add(new Hit(x, y, w, 19, action, value));
    }

    private void activate(Hit hit) {
        // Kinds match the ones set while drawing: 0 module, 1 tab, 2 theme, 3 settings, 4 close.
        switch (hit.kind) {
            case 0 -> {
                moduleIndex = hit.value;
                tabIndex = 0;
                forgetServerTab();
                mount();
            }
            case 1 -> {
                tabIndex = hit.value;
                forgetServerTab();
                mount();
            }
            case 2 -> {
                // Changes only the config; the new colours show on the next frame through
                // UiTheme.current().
                UnifiedConfig.toggleTheme();
                hint = "Thème : " + UnifiedConfig.THEME_NAMES[UnifiedConfig.theme()];
            }
            case 3 -> {
                // The server panel is released before leaving, and the settings screen receives
                // this shell as its screen to come back to.
                releaseServerPanel(content);
                Minecraft.getInstance().setScreen(new UnifiedSettingsScreen(this));
            }
            case 4 -> onClose();
            default -> {
            }
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Chrome hits are tested before content, so a hit rectangle takes a click even where it
        // overlaps the panel.
        float mx = dx(event.x());
        float my = dy(event.y());
        for (Hit hit : hits) {
            if (mx >= hit.x && mx < hit.x + hit.w && my >= hit.y && my < hit.y + hit.h) {
                activate(hit);
                return true;
            }
        }
        if (content != null && inContent(mx, my)) {
            // Content receives a new event in panel-local design units, while the button info is
            // passed through unchanged.
            return content.mouseClicked(new MouseButtonEvent(mx - CONTENT_X, my - PAD_Y, event.buttonInfo()), doubleClick);
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (content != null) {
            float mx = dx(event.x());
            float my = dy(event.y());
            // The release reaches the content even outside the panel, so a drag that left it ends.
            boolean used = content.mouseReleased(new MouseButtonEvent(mx - CONTENT_X, my - PAD_Y, event.buttonInfo()));
            if (inContent(mx, my)) {
                return used;
            }
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (content != null) {
            float mx = dx(event.x());
            float my = dy(event.y());
            // Nonzero movement is forwarded even outside the panel so a drag that leaves it keeps
            // going. The deltas are divided by scale to give design units.
            if (inContent(mx, my) || dragX != 0 || dragY != 0) {
                return content.mouseDragged(new MouseButtonEvent(mx - CONTENT_X, my - PAD_Y, event.buttonInfo()),
                        dragX / scale, dragY / scale);
            }
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double amountX, double amountY) {
        if (content != null) {
            float mx = dx(mouseX);
            float my = dy(mouseY);
            if (inContent(mx, my)) {
                return content.mouseScrolled(mx - CONTENT_X, my - PAD_Y, amountX, amountY);
            }
        }
        return super.mouseScrolled(mouseX, mouseY, amountX, amountY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        boolean escape = event.key() == GLFW.GLFW_KEY_ESCAPE;
        // Local copy, so that after the page handles the key the code can tell whether the shell's
        // content was swapped meanwhile.
        Screen content = this.content;
        if (content != null && content.keyPressed(event)) {
            // Échap consommé par la page : on ferme le shell s'il affiche toujours cette page.
            if (escape && content == this.content && minecraft != null && minecraft.screen == this) {
                // Drops the hold so restore() does not reopen the shell that Escape just closed.
                dropHold();
                minecraft.setScreen(null);
            }
            return true;
        }
        if (escape) {
            onClose();
            return true;
        }
        // Tab is swallowed while content is shown, so the screen's default focus cycling never
        // runs.
        if (event.key() == GLFW.GLFW_KEY_TAB && this.content != null) return true;
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Typed characters go to the page, as keys do, so its text fields receive them.
        if (content != null && content.charTyped(event)) return true;
        return super.charTyped(event);
    }

    @Override
    public void onClose() {
        dropHold();
        // Towny and waiting panels are left as they are; any other content, the server-backed
        // screens and the cards included, gets its own onClose before the shell closes.
        if (content != null && !(content instanceof TownyScreen) && !(content instanceof WaitingPanel)) {
            content.onClose();
        }
        if (minecraft != null) minecraft.setScreen(null);
    }

    /**
     * Clickable rectangle in design coordinates, with an action kind and the index or value it
     * applies to.
     */
    private record Hit(int x, int y, int w, int h, int kind, int value) {
    }
}
