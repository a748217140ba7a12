/*
 * A client-side Minecraft screen for a town management panel. Each frame it works out a UI scale
 * and draws the current page at a matching logical resolution. While drawing, it rebuilds a list
 * of clickable rectangles and, on timers, asks the client for fresh snapshot, world, build or map
 * data. Town data is read as JSON through TownyClientState, falling back between the town object
 * and the root object. A confirmation modal is drawn last and replaces every clickable zone with
 * its own two buttons. The modal is either a server confirm with an expiry countdown or a local
 * LocalAsk.
 */
package fr.draronor.towny;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fr.draronor.unified.ThemeBridge;
import fr.draronor.unified.UnifiedConfig;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * The Towny GUI. Only named actions are sent to the server, never raw commands.
 */
public final class TownyScreen extends Screen {
    /**
     * A clickable rectangle recorded while drawing; kind names the action and arg/arg2 carry its
     * parameters. contains takes the left and top edges but not the right and bottom ones, so a
     * hit at x=10 with w=20 accepts px from 10 up to 30 exclusive, as drawn.
     */
    private record Hit(int x, int y, int w, int h, String kind, String arg, String arg2) {
        boolean contains(double px, double py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    /**
     * showPage resolves these names with valueOf, so strings such as the ones in NAV must match a
     * constant exactly, case included.
     */
    enum Page { MENU, MENU2, DASHBOARD, BONUS, TERRITORY, MAP, CITIZENS, ADMIN, RANKING, HELP, NATION, WORLD, SHOP, QUESTS, STATS, BANK, SETTINGS, PERMS, BUILDS, BUILDRATE }

    private static final int VEIL = 1879576600;
    private static final int FRAME_OUT = -16249832;
    private static final int FRAME_BG = -15787984;
    private static final int FRAME_LINE = -14009764;
    private static final int CARD = -15458762;
    private static final int CARD_LINE = -13746334;
    private static final int BTN = -15590346;
    private static final int BTN_HOVER = -15063481;
    private static final int BTN_LINE = -13417109;
    private static final int TEXT = -1577220;
    private static final int MUTED = -7364419;
    private static final int GOLD = -999074;
    private static final int GREEN = -8461656;
    private static final int RED = -29299;
    private static final int CYAN = -11563521;
    private static final int MAP_FREE = -14272986;
    private static final int MAP_OWN = -12601008;
    private static final int MAP_HOME = -14275;
    private static final int MAP_SALE = -24765;
    private static final int MAP_MINE = -11688961;
    /** Autres villes : couleurs stables par id (case a=0, b=1, …). */
    private static final int[] MAP_OTHERS = {-1748149, -6065673, -2399838, -2960845, -12991025, -6641736, -3577029, -8460409};
    /**
     * Input patterns. PLAYER allows 1–16 letters, digits or underscores; TOWN allows 3–32
     * characters and also permits spaces and hyphens. Pattern.matches/matcher().matches() anchors
     * the whole string, but find() does not.
     */
    private static final Pattern PLAYER = Pattern.compile("[A-Za-z0-9_]{1,16}");
    private static final Pattern TOWN = Pattern.compile("[A-Za-z0-9 _-]{3,32}");
    /**
     * Up to nine integer digits with an optional one or two decimals. "500" and "12.50" pass,
     * while "12.505", ".5" and "5." fail; the typing cap of 12 fits the longest form of 9 + 1 + 2.
     */
    private static final Pattern AMOUNT = Pattern.compile("(?:[0-9]{1,9})(?:\\.[0-9]{1,2})?");
    private static final Pattern RANK = Pattern.compile("[A-Za-z0-9_-]{2,24}");
    private static final Pattern PLOT_NAME = Pattern.compile("[A-Za-z0-9 _-]{1,32}");
    /**
     * Each pair holds the type id sent as the action's second argument, then the label shown on
     * its button. Nine entries fill one row of five and a second row of four.
     */
    private static final String[][] PLOT_TYPES = {
        {"shop","Boutique"}, {"farm","Ferme"}, {"embassy","Ambassade"}, {"arena","Arène"},
        {"bank","Banque"}, {"inn","Auberge"}, {"jail","Prison"}, {"spleef","Spleef"}, {"wilds","Sauvage"}
    };
    private Page page = Page.MENU;
    /**
     * Emptied at the start of every renderInner and refilled by the page and modal drawing, so
     * hit-testing always reflects the last drawn frame.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Last mouse position in screen pixels. drawMap reads it to find the hovered chunk before
     * painting cells.
     */
    private int mouseX, mouseY;
    /**
     * Panel origin and size, which every layout below uses after its call to open.
     */
    private int px, py, pw, ph;
    /**
     * Null means no text field is focused. While it is set, typed characters go into input, and
     * the arrow keys and mouse wheel no longer scroll.
     */
    private String inputAction = null;
    /**
     * Typed text, drawn with a blinking underscore appended.
     */
    private String input = "";
    /**
     * Empty means no resident is selected; submit prefixes this name to the value of a
     * town_rank_add action.
     */
    private String selectedMember = "";
    /**
     * List offset shared by every page. The wheel and the up key never take it below zero, and
     * most tab or page switches reset it to 0.
     */
    private int scroll = 0;
    /**
     * When set, drawTerritory hands the whole frame to drawPlotsList instead of the territory
     * summary.
     */
    private boolean plotsView = false;
    /**
     * "add" lists the town's ranks to grant; any other value lists the selected member's current
     * ranks for removal.
     */
    private String rankMode = "";
    /** Nation page sub-view; "main" is the default. */
    private String nationView = "main";
    /** Selected town on the nation page. */
    private String selectedNationTown = "";
    /** Selected diplomacy entry (name / side). */
    private String dipSel = "";
    /**
     * Paired with dipSel; a "dsel" hit clears the selection only when both the name and the side
     * match the clicked entry.
     */
    private String dipSide = "";
    /**
     * Either "towns" or "nations"; it picks which array is filtered and which detail fields are
     * shown.
     */
    private String worldTab = "towns";
    /**
     * Selected entry, matched by exact name against the filtered rows.
     */
    private String worldSel = "";
    // Page stats : colonne de tri (play | last | contrib)
    private String statsSort = "play";
    // Page quêtes : onglet (daily | perm)
    private String questTab = "daily";
    /**
     * "all" or a plot kind id taken from column 0 of PLOT_KINDS.
     */
    private String shopType = "all";
    /** Info-bulle : aperçu de la parcelle survolée + mini-plan de la zone. */
    private JsonObject tipPlot = null;
    /**
     * The plot key and selection flag that go with tipPlot. drawPlotTip uses them to pick the
     * locator frame's role and the border colour.
     */
    private String tipKey = "";
    /**
     * True when the tooltip comes from the explicitly selected plot rather than the one the player
     * stands on.
     */
    private boolean tipSelected = false;
    /** Réservations de gouttières : barre latérale (mode hub) et onglets (glass). */
    private int navW = 0, navH = 0;
    /** Time of the last builds request. */
    private long lastBuildsMs = 0;
    /**
     * Name of the selected town, compared case-insensitively; when no town in the data matches,
     * drawBuilds selects the first town in the current sort and writes its name back here.
     */
    private String buildSel = "";
    /**
     * 0 keeps the server order and shows rank icons, 1 sorts by "count" descending, 2 by
     * "staffAvg" descending; the value equals the index of the sort button that set it.
     */
    private int buildSort = 0;
    /**
     * Town being rated, with six category scores where 0 means unrated. "brate" fills them and
     * "star" edits them.
     */
    private String rateTown = ""; private int[] rateVals = new int[6];
    /** Clé "x,z" de la parcelle sélectionnée dans la liste (cible des boutons). */
    private String selPlot = "";
    // état en cours d'exécution (notices, confirmations, carte, modales)
    /** Time of the last world request. */
    private long lastWorldMs = 0;
    private boolean modalWas = false;
    /**
     * Message set by say, visible from noticeAt until noticeUntil, four seconds later.
     */
    private String notice = "";
    /**
     * Paired with noticeUntil: the notice shows only until that time and only while
     * TownyClientState.lastUpdate() is not newer than noticeAt, so a newer server update replaces
     * it at once.
     */
    private long noticeAt = 0;
    private long noticeUntil = 0;
    /**
     * Timestamp of the last action send accepted, used for its 400 ms throttle.
     */
    private long lastActionMs = 0;
    private long lastRefreshMs = 0;
    /**
     * Zeroed by the "mapRefresh" hit together with lastMapReq.
     */
    private long lastMapMs = 0;
    /**
     * A pending local confirmation; while non-null the modal is active and shows its title instead
     * of any server confirm.
     */
    private LocalAsk localAsk = null;
    /**
     * After a server confirm is answered, townyConfirm reports nothing until this time (1.5 s
     * later), so the still-cached prompt is not shown again before a new snapshot arrives.
     */
    private long confirmHiddenUntil = 0;
    /**
     * Effective interface scale as a factor; the settings panel rounds effScale * 100 to compare
     * it with the chosen percentage.
     */
    private float effScale = 1f;
    /**
     * Each row holds the server kind, a long label, a short label and a one-character code;
     * "default" uses "-" as its code.
     */
    private static final String[][] PLOT_KINDS = {{"shop", "Boutique", "Shop", "s"}, {"farm", "Ferme", "Ferme", "f"},
            {"inn", "Auberge", "Inn", "i"}, {"bank", "Banque", "Banque", "b"},
            {"arena", "Ar\u00e8ne", "Ar\u00e8ne", "a"}, {"embassy", "Ambassade", "Amb.", "e"},
            {"jail", "Prison", "Jail", "j"}, {"wilds", "Nature", "Nat.", "w"},
            {"default", "D\u00e9faut", "D\u00e9f.", "-"}};
    /**
     * Indexed by mapZoom, so the initial value 1 selects 7.
     */
    private static final int[] ZOOMS = {5, 7, 9, 12, 16};
    private static final int MAP_VW = 168;
    private static final int MAP_VH = 128;
    private static final int MAP_UNKNOWN = -16051680;
    /**
     * Index into ZOOMS, starting at the second entry. The − and + buttons are enabled only while
     * the index can still move within 0..ZOOMS.length-1.
     */
    private int mapZoom = 1;
    /**
     * Centre of the view in chunk units, fractional so panning is smooth; while NaN, mapMaintain
     * sends no request.
     */
    private double viewCx = Double.NaN;
    private double viewCz = Double.NaN;
    /**
     * Expected values are "pan", "claim" and "unclaim". mapChunkClick treats any value other than
     * claim and unclaim as a plain pick.
     */
    private String mapTool = "pan";
    /**
     * Cleared by go on entering the map. While it is set on the MAP page, drags and releases are
     * consumed by the map handlers.
     */
    private boolean mapPress = false;
    /**
     * mapRelease acts only when this is 0. drawMap's drag preview checks the same condition.
     */
    private int mapPressBtn = 0;
    /**
     * Compared against 4.0 to tell a click from a drag, both in mapRelease and in the drag
     * preview.
     */
    private double mapDragDist = 0.0;
    /** ancre / extrémité (chunks) de la sélection de zone en cours */
    private int mapAx;
    private int mapAz;
    private int mapBx;
    private int mapBz;
    /**
     * Integer.MIN_VALUE is the "nothing picked or hovered" sentinel for these chunk coordinates.
     */
    private int mapPickX = Integer.MIN_VALUE;
    private int mapPickZ = Integer.MIN_VALUE;
    /**
     * Recomputed on every drawMap call from the panel position.
     */
    private int vpX;
    private int vpY;
    /**
     * Set to Integer.MIN_VALUE when the mouse is outside the viewport or a modal is active. This
     * hides the hover outline and makes the inspector fall back to the last pick.
     */
    private int hoverCX = Integer.MIN_VALUE;
    private int hoverCZ = Integer.MIN_VALUE;
    /**
     * lastReqNeed starts at -1 so the first mapMaintain call always differs from the computed
     * radius, which is at least 4.
     */
    private int lastReqNeed = -1;
    private int mapReqCx = Integer.MIN_VALUE;
    private int mapReqCz = Integer.MIN_VALUE;
    /**
     * Time of the last map request, used to allow at most one request every 350 ms.
     */
    private long lastMapReq = 0L;
    /**
     * Each pair is a label and a section key; the key is the Hit argument, the icon lookup key,
     * and the value compared with navActive().
     */
    private static final String[][] NAV = {{"Ville", "DASHBOARD"}, {"Terrain", "TERRITORY"}, {"Carte", "MAP"},
            {"Nation", "NATION"}, {"Boutique", "SHOP"}, {"Qu\u00eates", "QUESTS"}, {"Top", "RANKING"}};
    // Icônes 8x8 : une lettre par pixel, '.' = transparent.
    private static final String[] HOUSE = {"...rr...", "..rrrr..", ".rrrrrr.", "rrrrrrrr", ".wwwwww.", ".wwddww.",
            ".wwddww.", ".wwddww."};
    /**
     * Each icon is 8 rows of 8 characters, so at scale s it fills an 8*s square, matching
     * button()'s iconSize; icons with blank bottom rows, like BOOK, sit toward the top of that
     * square.
     */
    private static final String[] PEOPLE = {".bb..bb.", ".bb..bb.", "bbbbbbbb", "bBbbbbBb", "bBbbbbBb", ".BB..BB.",
            ".BB..BB.", "........"};
    /** Icône 8×8 de l'en-tête de la carte (épingle). */
    private static final String[] PIN = {"..rrrr..", ".rrWWrr.", ".rrWWrr.", "..rrrr..", "...rr...", "...rr...",
            "..gggg..", ".gggggg."};
    // ⚙ engrenage (admin)
    private static final String[] GEAR = {"...ss...", ".s.ss.s.", "..ssss..", "sss..sss", "sss..sss", "..ssss..",
            ".s.ss.s.", "...ss..."};
    private static final String[] TROPHY = {"yyyyyyyy", "yYyyyyYy", ".yyyyyy.", "..yyyy..", "...yy...", "...yy...",
            "..YYYY..", ".YYYYYY."};
    private static final String[] BOOK = {"bbbbbbbb", "bWWbbWWb", "bWWbbWWb", "bWWbbWWb", "bWWbbWWb", "bbbbbbbb",
            "........", "........"};
    // 👑
    private static final String[] CROWN = {"y..yy..y", "yy.yy.yy", "yyyyyyyy", "yYyYyYyy", "yyyyyyyy", "........",
            "........", "........"};
    /**
     * Each of the eight strings is one pixel row and each character selects a colour; COIN is the
     * icon of the put-on-sale button.
     */
    private static final String[] COIN = {"..yyyy..", ".yyYYyy.", "yyYyyyYy", "yyYyyyYy", "yyYyyyYy", ".yyYYyy.",
            "..yyyy..", "........"};
    // ✉ enveloppe (inviter)
    private static final String[] MAIL = {"WWWWWWWW", "WbWWWWbW", "WWbWWbWW", "WWWbbWWW", "WWWWWWWW", "WWWWWWWW",
            "........", "........"};
    // ✕ (exclure)
    private static final String[] CROSS = {"rr....rr", "rrr..rrr", ".rrrrrr.", "..rrrr..", "..rrrr..", ".rrrrrr.",
            "rrr..rrr", "rr....rr"};
    // ★ donner un rang
    private static final String[] STAR = {"...yy...", "...yy...", "yyyyyyyy", ".yyyyyy.", "..yyyy..", "..yyyy..",
            ".yy..yy.", "yy....yy"};
    // ☆ retirer un rang
    private static final String[] STARGRAY = {"...ss...", "...ss...", "ssssssss", ".ssssss.", "..ssss..", "..ssss..",
            ".ss..ss.", "ss....ss"};
    /** Icône 8×8 du bouton Retour (flèche). */
    private static final String[] BACK = {"...g....", "..gg....", ".ggggggg", "gggggggg", ".ggggggg", "..gg....",
            "...g....", "........"};
    private static final String[] SHIELD = {"yyyyyyyy", "yBBBBBBy", "yBBwwBBy", "yBwwwwBy", "yBwddwBy", ".yBBBBy.",
            "..yBBy..", "...yy..."};
    // parcelles
    private static final String[] PLOT = {"gggggggg", "gGgGgGgg", "gggggggg", "gGgGgGgg", "dddddddd", "dDdDdDdd",
            "dddddddd", "........"};
    private static final String[] GOLDCHEST = {"........", ".dddddd.", "dyyyyyyd", "dddyyddd", "dyyyyyyd", "dyyyyyyd",
            "dddddddd", "........"};
    private static final String[] FLAG = {"dd......", "dddrrrr.", "ddrrrrrr", "ddrrrrrr", "ddrrrrr.", "dd......",
            "dd......", "dd......"};
    /**
     * Header icon of the world panel.
     */
    private static final String[] GLOBE = {"..bbbb..", ".bggbbb.", "bgggbbbb", "bbgbbggb", "bbbbgggb", "bbbbggbb",
            ".bbbgbb.", "..bbbb.."};
    /**
     * Used both as the shop panel header icon and on the set-type button.
     */
    private static final String[] SHOPI = {"rwrwrwrw", "rwrwrwrw", "........", "dwwwwwwd", "dwddddwd", "dwdyydwd",
            "dwddddwd", "dddddddd"};
    private static final String[] SCROLLI = {"wwwwwww.", "wDDDDDw.", "wwwwwww.", "wDDDDDw.", "wwwwwww.", "wDDDDDw.",
            "wwwwwww.", "........"};
    private static final String[] CHARTI = {"........", ".....gg.", ".....gg.", "..bb.gg.", "..bb.gg.", "yy.bbgg.",
            "yyybbgg.", "yyybbgg."};
    private static final String[] SPEAKER = {"...s....", "..ss..s.", ".sss...s", "ssss.s.s", "ssss.s.s", ".sss...s",
            "..ss..s.", "...s...."};
    /**
     * When true, open gives the panel the whole screen with no nav reservations, and frame draws
     * nothing.
     */
    private boolean embedded;

    /**
     * Embedding forces the DASHBOARD page and changes onClose so it only clears the screen,
     * skipping the close notification and map reset.
     */
    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
        if (embedded) page = Page.DASHBOARD;
    }

    /**
     * An unknown name makes valueOf throw IllegalArgumentException, which is swallowed, so the
     * page stays unchanged.
     */
    public void showPage(String s) {
        try {
            go(Page.valueOf(s));
        } catch (IllegalArgumentException e) {
            // nom de page inconnu : on reste sur la page courante
        }
    }

    /**
     * The starting page depends on TownyStyle.mode() at construction time: DASHBOARD for a
     * non-zero mode, MENU otherwise.
     */
    public TownyScreen() {
        super(Component.literal("Bastion Towny"));
        page = home();
    }

    private static boolean newStyle() {
        return TownyStyle.mode() != TownyStyle.CLASSIC;
    }

    private static Page home() {
        return newStyle() ? Page.DASHBOARD : Page.MENU;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        if (embedded) {
            if (minecraft != null) minecraft.setScreen(null);
            return;
        }
        DraronorTownyClient.notifyClosed();
        TownyClientState.clearMap();
        if (minecraft != null) minecraft.setScreen(null);
    }

    /**
     * Divides by the scale of the last frame, e.g. with effScale 1.5 a raw 300 becomes logical
     * 200.
     */
    private double ux(double v) { return v / effScale; }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float deltaTicks) {
        int fullW = this.width, fullH = this.height;
        // Echelle > 1 plafonnée pour garder un écran logique d'au moins 480x270.
        float scaleReq = TownyTheme.scalePct() / 100f;
        float scale = scaleReq > 1f ? Math.min(scaleReq, Math.max(1f,
                Math.min(fullW / 480f, fullH / 270f))) : scaleReq;
        effScale = scale;
        // A scale within 0.001 of 1 skips the matrix push and the width/height swap entirely.
        if (Math.abs(scale - 1f) < 0.001f) { renderInner(context, mouseX, mouseY, deltaTicks); return; }
        // Rendu à résolution logique full/scale, la matrice de pose remettant à l'échelle de l'écran.
        context.pose().pushMatrix();
        context.pose().scale(scale, scale);
        this.width = Math.round(fullW / scale);
        this.height = Math.round(fullH / scale);
        // width and height are replaced by the logical size so every draw method lays out against
        // it, and the mouse is divided the same way. The finally block restores the real size and
        // pops the matrix even if drawing throws.
        try { renderInner(context, Math.round(mouseX / scale), Math.round(mouseY / scale), deltaTicks); }
        finally { this.width = fullW; this.height = fullH; context.pose().popMatrix(); }
    }

    /**
     * Order matters: the mouse is recorded and hits/tipPlot are reset before any page draws into
     * them. Data requests are throttled (snapshot every 5 s; world and builds every 10 s and only
     * on their pages). The modal comes last so it sits on top.
     */
    private void renderInner(GuiGraphicsExtractor context, int mouseX, int mouseY, float deltaTicks) {
        super.extractRenderState(context, mouseX, mouseY, deltaTicks);
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        hits.clear();
        tipPlot = null;
        long now = System.currentTimeMillis();
        if (now - lastRefreshMs > 5000) { lastRefreshMs = now; DraronorTownyClient.requestSnapshot(); }
        if (page == Page.WORLD && now - lastWorldMs > 10000) { lastWorldMs = now; DraronorTownyClient.requestWorld(); }
        if ((page == Page.BUILDS || page == Page.BUILDRATE) && now - lastBuildsMs > 10000) { lastBuildsMs = now; DraronorTownyClient.requestBuilds(); }
        if (page == Page.MAP) mapMaintain(now);
        TownyTerrain.beginFrame();
        if (!embedded) {
            // The full-screen gradient veil is drawn only for the standalone screen, not when
            // embedded.
            context.fillGradient(0, 0, this.width, this.height, shade(0x70050A14, 0.8f), shade(0x70050A14, 1.15f));
        }
        switch (page) {
            case MENU -> drawMenu(context);
            case MENU2 -> drawMenu2(context);
            case DASHBOARD -> drawDashboard(context);
            case BONUS -> drawBonus(context);
            case TERRITORY -> drawTerritory(context);
            case MAP -> drawMap(context);
            case CITIZENS -> drawCitizens(context);
            case ADMIN -> drawAdmin(context);
            case RANKING -> drawRanking(context);
            case HELP -> drawHelp(context);
            case NATION -> drawNation(context);
            case WORLD -> drawWorld(context);
            case SHOP -> drawShop(context);
            case QUESTS -> drawQuests(context);
            case STATS -> drawStats(context);
            case BANK -> drawBank(context);
            case SETTINGS -> drawSettings(context);
            case PERMS -> drawPerms(context);
            case BUILDS -> drawBuilds(context);
            case BUILDRATE -> drawBuildRate(context);
        }
        // Modale : son à l'apparition, puis dessinée par-dessus en ne gardant que ses propres zones cliquables.
        boolean modalNow = modalActive();
        if (modalNow && !modalWas) TownySounds.prompt();
        modalWas = modalNow;
        // Clearing hits here drops the page's zones, so while a modal is open only its two buttons
        // can be clicked.
        if (modalNow) { hits.clear(); drawModal(context); }
    }

    private JsonObject town() {
        return TownyClientState.object(TownyClientState.data(), "town");
    }

    private boolean hasTown() {
        return TownyClientState.bool(town(), "exists", false);
    }

    /**
     * Uses the town's member list when it is non-empty, otherwise the root-level list; plots()
     * follows the same fallback.
     */
    private JsonArray members() {
        JsonArray inTown = TownyClientState.array(town(), "members");
        return inTown.isEmpty() ? TownyClientState.array(TownyClientState.data(), "members") : inTown;
    }

    private JsonArray plots() {
        JsonArray inTown = TownyClientState.array(town(), "plots");
        return inTown.isEmpty() ? TownyClientState.array(TownyClientState.data(), "plots") : inTown;
    }

    /**
     * Prefers the root "plot" object and falls back to the town's "plot" only when the root one is
     * empty.
     */
    private JsonObject currentPlot() {
        JsonObject root = TownyClientState.object(TownyClientState.data(), "plot");
        return root.size() == 0 ? TownyClientState.object(town(), "plot") : root;
    }

    /**
     * Null or non-object input yields a fresh empty JsonObject, so callers can read fields without
     * null checks.
     */
    private static JsonObject obj(JsonElement element) {
        return element == null || !element.isJsonObject() ? new JsonObject() : element.getAsJsonObject();
    }

    /**
     * Remaining life is the server's "seconds" minus the whole seconds since the last state
     * update. For example, seconds 30 with an update 12 s ago leaves 18. An expired or temporarily
     * hidden confirm is returned as an empty object, which modalActive treats as "no confirm".
     */
    private JsonObject townyConfirm() {
        JsonObject c = TownyClientState.object(TownyClientState.data(), "confirm");
        if (c.size() == 0) return c;
        // Integer division truncates, so 1.9 s elapsed counts as 1.
        long elapsed = (System.currentTimeMillis() - TownyClientState.lastUpdate()) / 1000L;
        long alive = TownyClientState.integer(c, "seconds", 0) - elapsed;
        return alive <= 0 || System.currentTimeMillis() < confirmHiddenUntil ? new JsonObject() : c;
    }

    // Vrai si une modale (confirmation bloquante) est à afficher : réponse Towny OU saisie locale.
    private boolean modalActive() {
        return localAsk != null || townyConfirm().size() > 0;
    }

    // Modale de confirmation : demande Towny (coût, délai restant) ou demande locale.
    private void drawModal(GuiGraphicsExtractor g) {
        g.fill(0, 0, width, height, 0xB0000000);
        String text;
        String cost = "";
        int secs = -1;
        if (localAsk == null) {
            JsonObject c = townyConfirm();
            text = TownyClientState.string(c, "title", "Êtes-vous sûr de vouloir continuer ?");
            if (TownyClientState.bool(c, "hasCost", false)) {
                String cs = TownyClientState.string(c, "costText", "");
                // An empty "costText" falls back to formatting the raw "cost" through money,
                // defaulting to "0".
                if (cs.isEmpty()) cs = money(TownyClientState.string(c, "cost", "0"));
                cost = "Coût : " + cs;
            }
            long elapsed = (System.currentTimeMillis() - TownyClientState.lastUpdate()) / 1000L;
            // Clamped at 0 for display; for a local ask secs stays -1, which suppresses the
            // countdown line and its 12 px.
            secs = (int) Math.max(0, TownyClientState.integer(c, "seconds", 0) - elapsed);
        } else {
            text = localAsk.title();
        }
        int w = Math.min(380, width - 24);
        List<String> lines = wrap(text, w - 32);
        int h = 74 + lines.size() * 12 + (cost.isEmpty() ? 0 : 14) + (secs >= 0 ? 12 : 0);
        int x = (width - w) / 2;
        int y = (height - h) / 2;
        dropShadow(g, x, y, w, h);
        gradBox(g, x, y, w, h, -14798768, -15985114);
        roundBorder(g, x, y, w, h, mix(-4684277, -14275, pulse(260)));
        roundBorder(g, x + 2, y + 2, w - 4, h - 4, -14862760);
        icon(g, x + 12, y + 10, 2, STAR);
        title(g, "Confirmation", x + 34, y + 14, -14275);
        hLine(g, x + 10, y + 30, w - 20, -14275, 285198397);
        int ty = y + 38;
        for (String line : lines) { txt(g, line, x + 16, ty, -854790); ty += 12; }
        if (!cost.isEmpty()) { txt(g, cost, x + 16, ty + 2, -10231701); ty += 14; }
        if (secs >= 0) txt(g, "Expire dans " + secs + " s", x + 16, ty + 2, -6311732);
        // Two equal buttons inside 16 px side margins with a 10 px gap: at w=380 each is
        // (380-42)/2 = 169 wide.
        int bw = (w - 32 - 10) / 2;
        modalButton(g, x + 16, y + h - 28, bw, 20, "Confirmer (Entrée)", -10231701, "modal_ok");
        modalButton(g, x + 16 + bw + 10, y + h - 28, bw, 20, "Annuler (Échap)", -38037, "modal_no");
    }

    // Bouton de modale : dessin (survol en surbrillance) et enregistrement du hit-test.
    private void modalButton(GuiGraphicsExtractor g, int x, int y, int w, int h, String label, int color, String action) {
        boolean hover = inside(x, y, w, h);
        if (hover) glow(g, x, y, w, h, color, 28);
        gradBox(g, x, y, w, h,
                hover ? shade(color, 0.55f) : -14008994, hover ? shade(color, 0.3f) : -15194560);
        roundBorder(g, x, y, w, h, hover ? color : -11837566);
        rect(g, x + 2, y + 1, w - 4, 1, 0x28FFFFFF);
        gradBox(g, x, y, 3, h, color, shade(color, 0.6f));
        ctr(g, label, x + w / 2, y + (h - 8) / 2, -854790);
        // The hit uses the action string ("modal_ok" or "modal_no") as its kind, with empty
        // arguments.
        hits.add(new Hit(x, y, w, h, action, "", ""));
    }

    /**
     * A local ask is cleared first and sends its stored action and value only on yes; a no simply
     * discards it with no server message. A server confirm is always answered with accept or
     * cancel and then hidden for 1.5 s.
     */
    private void answerModal(boolean yes) {
        if (localAsk != null) {
            LocalAsk modal = localAsk;
            localAsk = null;
            if (yes) send(modal.action(), modal.value());
            return;
        }
        DraronorTownyClient.action(yes ? "confirm_accept" : "confirm_cancel", "");
        confirmHiddenUntil = System.currentTimeMillis() + 1500L;
        say(yes ? "Confirmation envoyée..." : "Action annulée.");
    }

    /**
     * Greedy word wrap on whitespace runs, using font widths. A single word wider than width still
     * gets a line of its own rather than being split. After six finished lines the loop stops and
     * drops the remaining words, so at most seven lines come back. Empty text gives an empty list.
     */
    private List<String> wrap(String text, int width) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split("\\s+")) {
            String candidate = line.isEmpty() ? word : line + " " + word;
            if (font.width(candidate) > width && !line.isEmpty()) {
                lines.add(line.toString());
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(candidate);
            }
            if (lines.size() >= 6) break;
        }
        if (!line.isEmpty() && lines.size() < 7) lines.add(line.toString());
        return lines;
    }

    /*
     * Draws the screens of a French-language town management interface: a six-tile main menu, a town
     * dashboard, a bonus chunk purchase page and a territory page. Each draw method first calls open
     * with a panel size and then lays out every element relative to the shared px, py, pw and ph
     * fields. Town and plot data are read through TownyClientState from whatever town(), currentPlot()
     * and plots() return, and each accessor is given a fallback, so missing keys still render.
     * Clickable regions are recorded as Hit entries while drawing, and each one carries an action kind
     * plus up to two string arguments. Several layouts branch on TownyStyle.mode().
     */

    /**
     * With style mode 0, the menu draws its own branded header, with a glow, a shield and two
     * title lines, in place of the shared header helper. It then shows a tagline bar, the six
     * navigation tiles and two bottom buttons, one to close and one leading to MENU2.
     */
    private void drawMenu(GuiGraphicsExtractor g) {
        open(440, 238);
        frame(g);
        if (TownyStyle.mode() != TownyStyle.CLASSIC) {
            header(g, "Menu Towny", SHIELD);
        } else {
        glow(g, px + 14, py + 10, 28, 28, -14275, 22);
        icon(g, px + 16, py + 12, 3, SHIELD);
        g.text(font, Component.literal("DRARONOR").withStyle(ChatFormatting.BOLD),
                px + 55, py + 15, TownyTheme.map(-10862848, false), false);
        title(g, "DRARONOR", px + 54, py + 14, -14275);
        title(g, "Towny", px + 54, py + 27, -10958593);
        }

        gradBox(g, px + 12, py + 46, pw - 24, 16, -15457476, -16116958);
        roundBorder(g, px + 12, py + 46, pw - 24, 16, -14007192);
        rect(g, px + 14, py + 47, pw - 28, 1, 352321535);
        ctr(g, "\u2726 G\u00e9rez votre ville et votre territoire facilement ! \u2726",
                px + pw / 2, py + 50, -14275);

        // Each row holds a title, a subtitle and the target id that becomes the tile's Hit
        // argument; the rows, ic and col must stay in the same order.
        String[][] tiles = {
                {"Tableau de bord", "Ma ville en d\u00e9tail", "DASHBOARD"},
                {"Citoyens", "G\u00e9rez votre ville", "CITIZENS"},
                {"Territoire", "Parcelles & claims", "TERRITORY"},
                {"Administration", "Options avanc\u00e9es", "ADMIN"},
                {"Classement", "Villes & joueurs", "RANKING"},
                {"Aide", "Informations utiles", "HELP"}
        };
        String[][] ic = {HOUSE, PEOPLE, PIN, GEAR, TROPHY, BOOK};
        int[] col = {-11688961, -10696612, -2534577, -4866095, -14275, -1517136};
        drawTiles(g, tiles, ic, col);

        button(g, px + pw / 2 - 70, py + ph - 24, 140, 18, "Fermer", null, CROSS, "close", "", "", true);
        button(g, px + pw - 12 - 90, py + ph - 24, 90, 18, "Plus \u203a", null, null, "go", "MENU2", "", true);
        // The status line sits four pixels below the panel's bottom edge, outside the frame.
        drawStatus(g, py + ph + 4, true);
    }

    /**
     * Lays out exactly six tiles in a 3x2 grid, so tiles, ic and col must each hold at least six
     * entries or indexing fails. For example, with pw at 440, w is 416 and each tile is (416 - 16)
     * / 3 = 133 pixels wide, with 8-pixel gaps. Hover state comes from inside() on the tile
     * rectangle, and it switches the glow, the fill and the accent colours.
     */
    private void drawTiles(GuiGraphicsExtractor g, String[][] tiles, String[][] ic, int[] col) {
        int w = pw - 24;
        int gap = 8;
        int cw = (w - gap * 2) / 3;
        int ch = 58;
        int startY = py + 70;
        int startX = px + 12;
        for (int i = 0; i < 6; i++) {
            // i % 3 picks the column and i / 3 picks the row, so tiles 0 to 2 form the top row.
            int col2 = i % 3;
            int row2 = i / 3;
            int x = startX + col2 * (cw + gap);
            int y = startY + row2 * (ch + gap);
            boolean hov = inside(x, y, cw, ch);

            int accent = col[i];
            if (hov) glow(g, x, y, cw, ch, accent, 28);
            int sty = TownyStyle.mode();
            // Mode 1 uses a flat fill, mode 2 uses gradients tinted toward the tile accent through
            // mix, and any other mode uses the default gradient with a fixed highlight line.
            if (sty == TownyStyle.HUB) {
                rect(g, x, y, cw, ch, hov ? -14996400 : -15656398);
                roundBorder(g, x, y, cw, ch, hov ? accent : -14535590);
                rect(g, x + 4, y + ch - 2, cw - 8, 1, withAlpha(accent, hov ? 255 : 176));
            } else if (sty == TownyStyle.VERRE) {
                gradBox(g, x, y, cw, ch, mix(hov ? -10980434 : -12758920, accent, .22f), mix(hov ? -13416070 : -14536625, accent, .14f));
                roundBorder(g, x, y, cw, ch, hov ? -14275 : mix(-9466688, accent, .4f));
                rect(g, x + 2, y + 1, cw - 4, 1, 822083583);
            } else {
                gradBox(g, x, y, cw, ch, hov ? -12952948 : -14008994, hov ? -14797992 : -15392199);
                roundBorder(g, x, y, cw, ch, hov ? accent : -11837566);
                rect(g, x + 2, y + 1, cw - 4, 1, 0x24FFFFFF);
                rect(g, x + 4, y + ch - 2, cw - 8, 1, withAlpha(accent, hov ? 208 : 96));
            }

            // The 28-pixel accent halo starts two pixels above and left of the icon, which puts
            // the icon inside it.
            gradBox(g, x + cw / 2 - 14, y + 3, 28, 28, withAlpha(accent, 48), 0x00000000);
            icon(g, x + cw / 2 - 12, y + 5, 3, ic[i]);

            // Text is cut to a length based on the tile width, so a 133-pixel tile allows 22 title
            // characters and 26 subtitle characters.
            ctr(g, cut(tiles[i][0], cw / 6), x + cw / 2, y + 33, -854790);
            ctr(g, cut(tiles[i][1], cw / 5), x + cw / 2, y + 44, -6311732);
            // Only a target id of SOUNDS gets the sounds kind; none of the menu's ids match, so
            // every menu tile registers as go.
            hits.add(new Hit(x, y, cw, ch, tiles[i][2].equals("SOUNDS") ? "sounds" : "go", tiles[i][2], ""));
        }
    }

    /**
     * Without a town it shows an empty state with a create button and returns early. Otherwise it
     * draws an identity card in the left three fifths, a night scene with a border toggle on the
     * right, and a quick-information list underneath.
     */
    private void drawDashboard(GuiGraphicsExtractor g) {
        open(520, 256);
        frame(g);
        header(g, "Tableau de bord \u2013 Ma ville", HOUSE);
        int x = px + 12;
        int y = py + 38;
        int w = pw - 24;

        if (!hasTown()) {
            emptyState(g, x, y, w, "Vous ne faites actuellement partie d'aucune ville.",
                    "Cr\u00e9ez votre ville pour d\u00e9bloquer le territoire et les citoyens.");
            button(g, px + pw / 2 - 80, y + 84, 160, 22, "Cr\u00e9er la ville", null, HOUSE, "create", "", "", true);
            footer(g);
            return;
        }

        var town = town();
        int claims = TownyClientState.integer(town, "claims", 0);
        int maxClaims = TownyClientState.integer(town, "maxClaims", 0);
        // The citizen count falls back to the size of the local member list when the town object
        // has no membersCount.
        int citizens = TownyClientState.integer(town, "membersCount", members().size());
        int online = TownyClientState.integer(town, "onlineCount", 0);

        // Integer maths gives w * 3 / 5, so a width of 496 yields a left card 297 pixels wide.
        int leftW = w * 3 / 5;
        card(g, x, y, leftW, 94);

        rect(g, x + 8, y + 8, 44, 78, -15985114);
        border(g, x + 8, y + 8, 44, 78, -14275);
        icon(g, x + 14, y + 14, 3, HOUSE);
        icon(g, x + 14, y + 50, 3, CROWN);

        int tx = x + 62;
        kv(g, tx, y + 8, "Ville", cut(TownyClientState.string(town, "name", "Ville"), 24), -854790);
        kv(g, tx, y + 22, "Maire", cut(TownyClientState.string(town, "mayor", "Non d\u00e9fini"), 22), -14275);
        kv(g, tx, y + 36, "Citoyens", citizens + "  (" + online + " en ligne)", -854790);
        String bal = cut(TownyClientState.string(town, "bankBalance", "Indisponible"), 22);
        kv(g, tx, y + 50, "Banque", bal, -10231701);
        // The 54-pixel button follows the balance text but is clamped to x + leftW - 62, which
        // keeps its right edge 8 pixels inside the card when the text is long.
        button(g, Math.min(tx + font.width("Banque : " + bal) + 8, x + leftW - 62), y + 47, 54, 13, "Détails", null, null, "go", "BANK", "", true);
        String claimText = claims + " / " + maxClaims;
        kv(g, tx, y + 64, "Territoire", claimText, -854790);
        button(g, Math.min(tx + font.width("Territoire : " + claimText) + 8, x + leftW - 62), y + 61, 54, 14, "+ Bonus", null, null, "go", "BONUS", "", true);
        boolean open = TownyClientState.bool(town, "open", false);
        boolean pvp = TownyClientState.bool(town, "pvp", false);
        pill(g, tx, y + 78, open ? "OUVERTE" : "FERM\u00c9E", open ? -10231701 : -6311732);
        pill(g, tx + 66, y + 78, pvp ? "PVP ON" : "PVP OFF", pvp ? -38037 : -6311732);

        nightScene(g, x + leftW + 8, y, w - leftW - 8, 94);
        // The label reflects TownyBorders.enabled() at draw time; the button sends the borders
        // kind with no arguments.
        button(g, x + leftW + 12, y + 94 - 22, w - leftW - 8 - 8, 16, "Fronti\u00e8res : " + (TownyBorders.enabled() ? "ON" : "OFF"), null, null, "borders", "", "", true);

        int yy = y + 94 + 8;
        icon(g, x, yy, 1, STAR);
        title(g, "Informations rapides", x + 12, yy, -14275);
        rect(g, x, yy + 11, w, 1, -14007192);
        String msg = TownyClientState.string(town, "board", "Aucun message de ville");
        var plot = currentPlot();
        // A claimed plot is described as town, type and owner, and any other plot, including one
        // with no claimed key, is shown as wilderness.
        String here = TownyClientState.bool(plot, "claimed", false)
                ? TownyClientState.string(plot, "town", "?") + " – " + TownyClientState.string(plot, "type", "Terrain") + " – " + TownyClientState.string(plot, "owner", "Aucun")
                : "Wilderness (non revendiqu\u00e9)";
        // The character limit scales with width but never drops below 20; a width of 496 gives
        // (496 - 130) / 6 = 61.
        int mx = Math.max(20, (w - 130) / 6);
        int iy = yy + 16;
        icon(g, x + 2, iy, 1, COIN);
        kv(g, x + 16, iy, "Message de ville", cut(msg, mx), -854790);
        iy += 14;
        icon(g, x + 2, iy, 1, PIN);
        kv(g, x + 16, iy, "Vous \u00eates ici", cut(here, mx), -854790);
        iy += 14;
        icon(g, x + 2, iy, 1, PEOPLE);
        kv(g, x + 16, iy, "Parcelles list\u00e9es", String.valueOf(plots().size()), -854790);
        // The level row appears only when the town object actually contains a level key, so the
        // list has three or four lines.
        if (town.has("level")) {
            iy += 14;
            icon(g, x + 2, iy, 1, TROPHY);
            kv(g, x + 16, iy, "Niveau de ville", String.valueOf(TownyClientState.integer(town, "level", 0)), -854790);
        }
        footer(g);
    }

    /**
     * Shows the town's bonus chunk counters and a status line, then a row of four purchase buttons
     * above an input row. Every value comes from the town's bonus object, with zero or false as
     * the default.
     */
    private void drawBonus(GuiGraphicsExtractor g) {
        open(520, 256);
        frame(g);
        header(g, "Chunks bonus", COIN);
        int x = px + 12;
        int y = py + 38;
        int w = pw - 24;
        if (!hasTown()) {
            emptyState(g, x, y, w, "Aucune ville : pas de chunks bonus.", "");
            footer(g);
            return;
        }
        var town = town();
        var bonus = TownyClientState.object(town, "bonus");
        boolean canBuy = TownyClientState.bool(bonus, "canBuy", false);
        int purchased = TownyClientState.integer(bonus, "purchased", 0);
        int maxPurchased = TownyClientState.integer(bonus, "maxPurchased", 0);
        int granted = TownyClientState.integer(bonus, "granted", 0);
        int claims = TownyClientState.integer(town, "claims", 0);
        int maxClaims = TownyClientState.integer(town, "maxClaims", 0);

        card(g, x, y, w, 84);
        icon(g, x + 10, y + 10, 2, PLOT);
        kv(g, x + 34, y + 8, "Limite actuelle de chunks", maxClaims + "  (" + claims + " utilisés)", -854790);
        kv(g, x + 34, y + 22, "Bonus achetés", purchased + " / " + maxPurchased, -14275);
        kv(g, x + 34, y + 36, "Bonus offerts (niveau / admin)", String.valueOf(granted), -854790);
        // The price row is formatted with money only when a cost key exists; otherwise it reads as
        // unavailable.
        kv(g, x + 34, y + 50, "Prix du prochain chunk", bonus.has("cost")
                ? money(TownyClientState.string(bonus, "cost", "0")) : "Indisponible", -10231701);
        // A disabled purchase takes priority over the limit message. A maxPurchased of 0 never
        // counts as reaching the limit, so purchased 3 against a maximum of 0 falls through to the
        // confirmation note.
        if (!canBuy) {
            txt(g, "L'achat de chunks bonus est d\u00e9sactiv\u00e9 sur ce serveur.", x + 34, y + 66, -38037);
        } else if (purchased >= maxPurchased && maxPurchased > 0) {
            txt(g, "Vous avez atteint la limite de chunks bonus.", x + 34, y + 66, -14275);
        } else {
            txt(g, "Le co\u00fbt total vous sera demand\u00e9 dans une fen\u00eatre de confirmation.", x + 34, y + 66, -6311732);
        }

        int gap = 8;
        // There are four equal columns with three gaps between them; w = 496 gives (496 - 24) / 4
        // = 118 pixels per button.
        int bw = (w - gap * 3) / 4;
        int ay = y + 92;
        int[] amts = {1, 5, 10};
        for (int i = 0; i < amts.length; i++) {
            // When buying is allowed, each button sends the act kind with town_buy_bonus and its
            // amount as text. When it is not, it sends noop with the disabled message as its
            // argument, and the last flag is false.
            button(g, x + i * (bw + gap), ay, bw, 24,
                    "Acheter " + amts[i],
                    amts[i] == 1 ? "chunk" : "chunks",
                    COIN, canBuy ? "act" : "noop", canBuy ? "town_buy_bonus" : "Achat de chunks bonus d\u00e9sactiv\u00e9.",
                    String.valueOf(amts[i]), canBuy);
        }
        // This fourth slot uses the same action id as the fixed buttons but carries no amount,
        // unlike them.
        button(g, x + 3 * (bw + gap), ay, bw, 24, "Autre nombre", null, null,
                canBuy ? "focus" : "noop", canBuy ? "town_buy_bonus" : "Achat de chunks bonus d\u00e9sactiv\u00e9.", "", canBuy);
        inputRow(g, ay + 32);
        footer(g);
    }

    /**
     * Shows the plot list instead whenever plotsView is set, and this check happens before open,
     * so the list sets up its own panel. Otherwise it shows claim counts, the chunk the player is
     * standing in and the territory actions.
     */
    private void drawTerritory(GuiGraphicsExtractor g) {
        if (plotsView) {
            drawPlotsList(g);
            return;
        }
        open(520, 256);
        frame(g);
        header(g, "Territoire \u2013 Parcelles", PIN);
        int x = px + 12;
        int y = py + 38;
        int w = pw - 24;

        if (!hasTown()) {
            emptyState(g, x, y, w, "Aucune ville \u00e0 administrer.",
                    "Cr\u00e9ez ou rejoignez une ville d'abord.");
            footer(g);
            return;
        }
        var town = town();
        int claims = TownyClientState.integer(town, "claims", 0);
        int maxClaims = TownyClientState.integer(town, "maxClaims", 0);
        // Clamped at zero so the display never shows a negative number if claims exceed the limit.
        int available = Math.max(0, maxClaims - claims);

        int half = w / 2;
        card(g, x, y, half, 96);
        icon(g, x + 8, y + 10, 2, PLOT);
        kv(g, x + 32, y + 14, "Parcelles disponibles", String.valueOf(available), -14275);
        icon(g, x + 8, y + 42, 2, COIN);
        kv(g, x + 32, y + 46, "Parcelles poss\u00e9d\u00e9es", String.valueOf(claims), -14275);
        icon(g, x + 8, y + 70, 2, PIN);
        // The claim price is shown only when the town provides claimPrice; otherwise the slot
        // shows the town's chunk limit.
        if (town.has("claimPrice")) {
            kv(g, x + 32, y + 74, "Co\u00fbt (parcelle)", money(TownyClientState.string(town, "claimPrice", "0")), -854790);
        } else {
            kv(g, x + 32, y + 74, "Limite de la ville", maxClaims + " chunks", -854790);
        }

        int sx = x + half + 8;
        int sw = w - half - 8;
        grassScene(g, sx, y, sw, 96);
        var plot = currentPlot();
        // A claimed plot reads as town and type, with a for-sale marker added when forSale is
        // true; an unclaimed plot reads as free land.
        String cur = TownyClientState.bool(plot, "claimed", false)
                ? TownyClientState.string(plot, "town", "?") + " \u2022 " + TownyClientState.string(plot, "type", "Terrain")
                + (TownyClientState.bool(plot, "forSale", false) ? " \u2022 En vente" : "")
                : "Terrain libre (Wilderness)";
        // A translucent strip along the bottom of the grass scene keeps the caption readable, and
        // the caption is cut to at least 10 characters.
        rect(g, sx + 4, y + 96 - 18, sw - 8, 14, -1341847020);
        ctr(g, cut(cur, Math.max(10, (sw - 12) / 6)), sx + sw / 2, y + 96 - 15, -854790);

        int gap = 8;
        int bw = (w - gap * 2) / 3;
        int yy = y + 96 + 8;
        // The plots kind takes no target, and buying and selling use different kinds, act for
        // town_claim and ask for town_unclaim.
        button(g, x, yy, bw, 34, "Mes parcelles", "Voir vos parcelles", PLOT, "plots", "", "", true);
        button(g, x + bw + gap, yy, bw, 34, "Acheter une parcelle", "\u00c9tendre votre ville", COIN, "act", "town_claim", "", true);
        button(g, x + (bw + gap) * 2, yy, bw, 34, "Vendre une parcelle", "Lib\u00e9rer du terrain", GOLDCHEST, "ask", "town_unclaim", "", true);
        button(g, x, yy + 40, w, 24, "Carte des claims \u2013 voir vos chunks en couleur", null, PIN, "go", "MAP", "", true);
        footer(g);
    }

    /*
     * A Towny town-management screen draws three pages: plots, citizens and administration. Each page
     * lays its widgets out from the card rectangle px/py/pw. While drawing, it records every clickable
     * rectangle in hits, tagged with an action kind and arguments. The plots page also records which
     * row the mouse is over. It draws that plot's tooltip last, after the footer, so the tooltip
     * covers everything else, including a mini map built from the chunk keys of all plots. Both lists
     * share one scroll field, which each page clamps to its own list size on every draw.
     */

    // ═════════════════════════════════════════════════════════════
    //   PAGE « PARCELLES » — liste (chunk / type / statut)
    // ═════════════════════════════════════════════════════════════

    private void drawPlotsList(GuiGraphicsExtractor g) {
        // open must run before anything reads px, py or pw.
        open(520, 256);
        frame(g);
        header(g, "Territoire – Mes parcelles", PLOT);

        int cx = px + 12;
        int cy = py + 38;
        int cw = pw - 24;

        // Rows are 18 px, and four are shown at once.
        JsonArray plots = plots();
        final int row = 18;
        final int visible = 4;
        int listW = cw * 58 / 100;
        card(g, cx, cy, listW, visible * row + 16);
        txt(g, "Parcelles (" + plots.size() + ")", cx + 6, cy + 4, -6311732);
        // The scroll is clamped on every draw because the field is shared with the citizens list.
        // For example, 7 plots give maxScroll 3, so rows 3 to 6 are the last view. An empty list
        // clamps it to 0.
        int maxScroll = Math.max(0, plots.size() - visible);
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        if (plots.isEmpty()) {
            ctr(g, "Aucune autre parcelle détaillée.", cx + listW / 2, cy + 40, -6311732);
        }
        for (int i = 0; i < visible && i + scroll < plots.size(); i++) {
            JsonObject p = obj(plots.get(i + scroll));
            int ry = cy + 16 + i * row;
            String key = plotKey(p);
            boolean sel = key.equals(selPlot);
            // Hover is ignored while a modal is open, so rows under a dialog neither highlight nor
            // set the tooltip.
            boolean rowHover = inside(cx + 4, ry, listW - 8, row - 2) && !modalActive();
            // Colour priority is selection, then hover, then alternating stripes by even or odd
            // visible index.
            rect(g, cx + 4, ry, listW - 8, row - 2,
                sel ? -13809030 : (rowHover ? -14534822 : (i % 2 == 0 ? -15062459 : -15392455)));
            if (sel) {
                border(g, cx + 4, ry, listW - 8, row - 2, -14275);
            }
            if (rowHover) {
                // Aperçu flottant de la parcelle survolée (plan de la zone + détails).
                tipPlot = p;
                tipKey = key;
                tipSelected = sel;
            }
            // Each row registers a "plotsel" hit that carries its key.
            hits.add(new Hit(cx + 4, ry, listW - 8, row - 2, "plotsel", key, ""));
            String coords = TownyClientState.string(p, "coords", "?");
            // A marker is prepended when the row's key equals hereKey. Both keys use the same
            // space-free "x,z" form, so they can match.
            txt(g, (key.equals(hereKey()) ? "◉ " : "") + cut(coords, 12), cx + 8, ry + 5, sel ? -14275 : -854790);
            txt(g, cut(TownyClientState.string(p, "type", "Terrain"), 10), cx + 8 + listW * 32 / 100, ry + 5, -10958593);
            // Status priority: for sale, then home ("Spawn"), then the cut owner name. A plot that
            // is both for sale and home shows "En vente".
            String status = TownyClientState.bool(p, "forSale", false) ? "En vente"
                : TownyClientState.bool(p, "home", false) ? "Spawn"
                : cut(TownyClientState.string(p, "owner", ""), 9);
            int col = TownyClientState.bool(p, "forSale", false) ? -14275 : -6311732;
            txt(g, status, cx + listW - 8 - font.width(status), ry + 5, col);
        }
        // The scroll arrows pass false as the last argument at each end of the range: up at scroll
        // 0, down at maxScroll.
        button(g, cx + listW + 4, cy, 16, 16, "▲", null, null, "scroll", "-1", "", scroll > 0);
        button(g, cx + listW + 4, cy + 20, 16, 16, "▼", null, null, "scroll", "1", "", scroll < maxScroll);

        // Panneau d’actions ciblant la parcelle sélectionnée.
        int ax = cx + listW + 28;
        int aw = cw - listW - 28;
        boolean hasSel = !selPlot.isEmpty();
        JsonObject selP = hasSel ? plotByKey(selPlot) : null;
        if (hasSel) {
            String label = "✕ SÉLECTION " + selPlot.replace(",", ", ");
            // The selection label is itself a "plotsel" hit, with an empty key argument. Hovering
            // it shows the selected plot's tooltip, but only if the key still resolves to an entry
            // in plots().
            boolean sh = inside(ax, cy - 1, aw, 11) && !modalActive();
            txt(g, cut(label, Math.max(10, aw / 6)), ax, cy, sh ? -10958593 : -14275);
            hits.add(new Hit(ax, cy - 1, aw, 11, "plotsel", "", ""));
            if (sh && selP != null) {
                tipPlot = selP;
                tipKey = selPlot;
                tipSelected = true;
            }
        } else {
            txt(g, "PARCELLE OÙ VOUS ÊTES", ax, cy, -6311732);
        }
        button(g, ax, cy + 12, aw, 18, "Mettre en vente", null, null, "focus", "plot_forsale", "", true);
        button(g, ax, cy + 34, aw, 18, "Retirer la vente", null, null, "ask", "plot_notforsale", "", true);
        button(g, ax, cy + 56, aw, 18, "Renommer", null, null, "focus", "plot_set_name", "", true);
        button(g, ax, cy + 78, aw, 16, "Permissions", null, null, "go", "PERMS", "", true);

        // Rangée des types de parcelle.
        int typeY = cy + visible * row + 22;
        txt(g, hasSel ? "TYPE DE LA PARCELLE SÉLECTIONNÉE (" + selPlot.replace(",", ", ") + ")"
            : "TYPE DE LA PARCELLE OÙ VOUS ÊTES", cx, typeY, hasSel ? -14275 : -6311732);
        final int g2 = 4;                                // espacement en pixels
        // The width left after four 4 px gaps is split into five equal buttons. For example, cw
        // 496 gives (496-16)/5 = 96 px.
        int bw = (cw - g2 * 4) / 5;                      // 5 types par rangée
        for (int i = 0; i < PLOT_TYPES.length; i++) {
            // Column is i%5 and row is i/5, 18 px apart. For example, i=7 lands in column 2 of row
            // 1.
            int bx = cx + (i % 5) * (bw + g2);
            int by = typeY + 11 + (i / 5) * 18;
            button(g, bx, by, bw, 16, PLOT_TYPES[i][1], null, null, "act", "plot_set_type", PLOT_TYPES[i][0], true);
        }
        // Two button rows of 18 px plus 4 px of spacing keep the input row below the second type
        // row.
        inputRow(g, typeY + 11 + 36 + 4);

        footer(g);

        // Drawn last so the tooltip overlays the footer and the other widgets.
        if (tipPlot != null && !modalActive()) {
            drawPlotTip(g, tipPlot, tipKey, tipSelected);
        }
    }

    // ── Aides « parcelles » (positions, plan de zone, info-bulle) ──

    /** Clé canonique d’une parcelle d’après son champ "coords" ("x, z" → "x,z"). */
    private static String plotKey(JsonObject p) {
        // Matching between list rows, selPlot, hereKey and the locator relies on this form without
        // spaces. For example, "3, -5" becomes "3,-5".
        return TownyClientState.string(p, "coords", "").replace(" ", "");
    }

    /** Coordonnées chunk (x, z) extraites d’une clé "x,z" ; null si invalide. */
    private static int[] keyXZ(String key) {
        // Any parse failure returns null: a missing comma (array index out of range) or a
        // non-integer part. Parts beyond the second are ignored, so "1,2,9" gives {1, 2}.
        try {
            String[] parts = key.split(",");
            return new int[] {Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())};
        } catch (Exception ignored) {
            return null;
        }
    }

    /** Parcelle (entrée du tableau) correspondant à une clé chunk, ou null. */
    private JsonObject plotByKey(String key) {
        // Linear scan that returns the first match, so with duplicate keys the earliest entry
        // wins.
        for (JsonElement e : plots()) {
            JsonObject p = obj(e);
            if (plotKey(p).equals(key)) {
                return p;
            }
        }
        return null;
    }

    /** Clé chunk de la parcelle où se trouve le joueur (ou "" s’il n’est pas dans un chunk revendiqué). */
    private String hereKey() {
        JsonObject here = currentPlot();
        // The key is built only for a claimed chunk that has chunkX. A missing chunkZ then
        // defaults to 0.
        if (!TownyClientState.bool(here, "claimed", false) || !here.has("chunkX")) {
            return "";
        }
        return TownyClientState.integer(here, "chunkX", 0) + "," + TownyClientState.integer(here, "chunkZ", 0);
    }

    /** Indique si l’action porte sur une parcelle (« plot_* »). */
    private static boolean isPlotAction(String a) {
        // Exact string matches only; a name merely starting with "plot_" but absent here returns
        // false.
        return a.equals("plot_forsale") || a.equals("plot_notforsale") || a.equals("plot_set_type")
            || a.equals("plot_set_name") || a.equals("plot_perm") || a.equals("plot_perm_all");
    }

    /** Mini-plan de la zone : une case par parcelle, couleur = statut. */
    private void drawLocator(GuiGraphicsExtractor g, int x, int y, int w, int h, String selKey, String hoverKey, String hereKeyStr) {
        gradBox(g, x, y, w, h, -15985114, -16248803);
        roundBorder(g, x, y, w, h, -14007192);
        JsonArray plots = plots();
        // The first pass computes the bounding box of all parsable keys. Entries whose key fails
        // to parse are skipped.
        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxZ = Integer.MIN_VALUE;
        for (JsonElement e : plots) {
            int[] xz = keyXZ(plotKey(obj(e)));
            if (xz != null) {
                minX = Math.min(minX, xz[0]);
                maxX = Math.max(maxX, xz[0]);
                minZ = Math.min(minZ, xz[1]);
                maxZ = Math.max(maxZ, xz[1]);
            }
        }
        // minX keeps its start value only when no key parsed, including when there are no plots.
        if (minX == Integer.MAX_VALUE) {
            ctr(g, "Plan indisponible", x + w / 2, y + h / 2 - 4, -6311732);
            return;
        }
        int spanX = maxX - minX + 1;
        int spanZ = maxZ - minZ + 1;
        // Cell size is the smaller fit per axis, clamped to 2..10 px. For example, w=158 and h=62
        // with spans 5 by 3 give min(29, 17) = 17, capped to 10. The floor of 2 keeps cells
        // visible when the span is wide.
        int cell = Math.max(2, Math.min(10, Math.min((w - 10) / spanX, (h - 10) / spanZ)));
        // Centres the grid. For example, w=158 with 5 cells of 10 gives an offset of (158-50)/2 =
        // 54.
        int ox = x + (w - spanX * cell) / 2;
        int oy = y + (h - spanZ * cell) / 2;
        for (JsonElement e : plots) {
            JsonObject p = obj(e);
            int[] xz = keyXZ(plotKey(p));
            if (xz == null) {
                continue;
            }
            int cx0 = ox + (xz[0] - minX) * cell;
            int cy0 = oy + (xz[1] - minZ) * cell;
            int col = TownyClientState.bool(p, "forSale", false) ? MAP_SALE
                : TownyClientState.bool(p, "home", false) ? MAP_HOME : MAP_OWN;
            // The cell is drawn one pixel smaller than its step, which leaves a 1 px gap between
            // neighbours.
            rect(g, cx0, cy0, Math.max(1, cell - 1), Math.max(1, cell - 1), withAlpha(col, 0xB0));
        }
        // Cadre clignotant de la sélection puis du survol.
        for (String sq : new String[] {selKey, hoverKey}) {
            int[] xz = sq == null || sq.isEmpty() ? null : keyXZ(sq);
            if (xz == null || xz[0] < minX || xz[0] > maxX || xz[1] < minZ || xz[1] > maxZ) {
                continue;
            }
            int cx0 = ox + (xz[0] - minX) * cell;
            int cy0 = oy + (xz[1] - minZ) * cell;
            int col = sq.equals(selKey) ? -14275 : -10958593;
            // A halo one pixel larger than the cell. Its alpha is 96 plus pulse(160.0) scaled by
            // 159, so a pulse of 1 gives 255.
            rect(g, cx0 - 1, cy0 - 1, cell + 1, cell + 1, withAlpha(col, 96 + (int) (pulse(160.0) * 159.0F)));
            rect(g, cx0, cy0, Math.max(1, cell - 1), Math.max(1, cell - 1), col);
        }
        if (hereKeyStr != null && !hereKeyStr.isEmpty()) {
            int[] xz = keyXZ(hereKeyStr);
            if (xz != null && xz[0] >= minX && xz[0] <= maxX && xz[1] >= minZ && xz[1] <= maxZ) {
                // Centre of the player's cell; with cell 10 the offset is (10-1)/2 = 4. A 3x3 dark
                // square is drawn with a 1 px light dot inside it.
                int mx = ox + (xz[0] - minX) * cell + (cell - 1) / 2;
                int my = oy + (xz[1] - minZ) * cell + (cell - 1) / 2;
                rect(g, mx - 1, my - 1, 3, 3, 0xFF000000);
                rect(g, mx, my, 1, 1, 0xFFFFFFFF);
            }
        }
    }

    /** Info-bulle flottante d’une parcelle : plan de la zone + type, propriétaire, prix, où vous êtes. */
    private void drawPlotTip(GuiGraphicsExtractor g, JsonObject p, String key, boolean selected) {
        String plotName = TownyClientState.string(p, "name", "");
        String price = TownyClientState.string(p, "price", "");
        boolean forSale = TownyClientState.bool(p, "forSale", false);
        boolean here = key.equals(hereKey());
        String title = "Parcelle " + key.replace(",", ", ")
            + (plotName.isEmpty() ? "" : " – " + plotName);
        String sub = TownyClientState.string(p, "type", "Terrain") + " · " + TownyClientState.string(p, "owner", "");
        String price2 = forSale ? "En vente" + (price.isEmpty() ? "" : " : " + price) : "Pas en vente";
        String foot = here ? "◉ Vous êtes dans cette parcelle" : "Blanc : vous · Or : sélection";
        // Width is the widest of the four text lines plus 16, clamped to 170..260 px.
        int tw = Math.max(170, Math.min(260, Math.max(Math.max(font.width(title), font.width(sub)),
            Math.max(font.width(price2), font.width(foot))) + 16));
        int th = 130;
        // Placed below and to the right of the cursor, then pulled back inside the screen with a 4
        // px margin. For example, mouseX 500, width 600 and tw 200 give min(514, 396) = 396.
        int tx = Math.max(4, Math.min(mouseX + 14, width - tw - 4));
        int ty = Math.max(4, Math.min(mouseY + 10, height - th - 4));
        dropShadow(g, tx, ty, tw, th);
        gradBox(g, tx, ty, tw, th, -14930612, -15787474);
        roundBorder(g, tx, ty, tw, th, selected ? -14275 : -10958593);
        // The key goes to the locator as the selection key when selected, otherwise as the hover
        // key. Only one frame is drawn, in the colour of its role.
        drawLocator(g, tx + 6, ty + 6, tw - 12, 62, selected ? key : "", selected ? "" : key, hereKey());
        int iw = tw - 12;
        // Text lines start below the 62 px locator and are fitted to the inner width tw-12.
        txt(g, fit(title, iw), tx + 8, ty + 74, -854790);
        txt(g, fit(sub, iw), tx + 8, ty + 85, -10958593);
        txt(g, fit(price2, iw), tx + 8, ty + 96, forSale ? -14275 : -6311732);
        txt(g, fit(foot, iw), tx + 8, ty + 108, here ? -10231701 : -6311732);
    }

    /** Tronque une chaîne à {@code max} pixels réels (suffixe « ... »). */
    private String fit(String s, int max) {
        // Null becomes an empty string, and text that already fits is returned unchanged.
        if (s == null || font.width(s) <= max) {
            return s == null ? "" : s;
        }
        String t = s;
        // Drops one character at a time until the text plus "..." fits. It stops at one character,
        // so a very small max can still return text wider than max.
        while (t.length() > 1 && font.width(t + "...") > max) {
            t = t.substring(0, t.length() - 1);
        }
        return t + "...";
    }

    // ═════════════════════════════════════════════════════════════
    //   PAGE « CITOYENS » — liste + actions + rangée de saisie
    // ═════════════════════════════════════════════════════════════

    private void drawCitizens(GuiGraphicsExtractor g) {
        open(520, 256);
        frame(g);
        header(g, "Citoyens – Gestion", PEOPLE);

        int cx = px + 12;
        int cy = py + 38;
        int cw = pw - 24;

        // Without a town, only the empty-state message and the footer are drawn; no list or action
        // hits are registered.
        if (!hasTown()) {
            emptyState(g, cx, cy, cw, "Vous devez rejoindre une ville pour gérer ses citoyens.", "");
            footer(g);
            return;
        }

        JsonArray members = members();
        JsonObject town = town();
        // The count falls back to the array size when membersCount is missing. If fewer members
        // were sent than the total, the header adds how many are displayed.
        int total = TownyClientState.integer(town, "membersCount", members.size());

        txt(g, "Liste des citoyens (" + total + ")"
            + (members.size() < total ? " – " + members.size() + " affichés" : "") + " :", cx, cy, -854790);

        // Liste à gauche
        final int visible = 5;
        final int row = 22;
        // The list takes 62% of the width. Rows are listW-22 wide, leaving the strip where the
        // scroll arrows sit at listW-18.
        int listW = cw * 62 / 100;
        int listY = cy + 12;
        card(g, cx, listY, listW, visible * row + 4);
        int maxScroll = Math.max(0, members.size() - visible);
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        for (int i = 0; i < visible && i + scroll < members.size(); i++) {
            JsonObject m = obj(members.get(i + scroll));
            String name = TownyClientState.string(m, "name", "Inconnu");
            String rank = TownyClientState.string(m, "rank", "Citoyen");
            boolean online = TownyClientState.bool(m, "online", false);
            // The crown and colours follow a rank string of "Maire" (any case). The action buttons
            // instead exclude the name stored in the town's "mayor" field.
            boolean mayor = rank.equalsIgnoreCase("Maire");
            int ry = listY + 2 + i * row;
            boolean sel = name.equals(selectedMember);
            // Unlike the plots page, this hover test does not check modalActive.
            boolean rh = inside(cx + 2, ry, listW - 22, row - 2);
            rect(g, cx + 2, ry, listW - 22, row - 2, sel ? -13940102 : (rh ? -14535078 : 0));
            if (sel) {
                border(g, cx + 2, ry, listW - 22, row - 2, -10958593);
            }
            rect(g, cx + 8, ry + 7, 8, 8, online ? -10231701 : -9735032);
            border(g, cx + 8, ry + 7, 8, 8, -16116958);
            txt(g, name, cx + 22, ry + 7, mayor ? -14275 : -854790);
            if (mayor) {
                icon(g, cx + 24 + font.width(name), ry + 7, 1, CROWN);
            }
            // The rank is right-aligned by measuring the same cut string that is drawn.
            txt(g, cut(rank, 12), cx + listW - 26 - font.width(cut(rank, 12)), ry + 7, mayor ? -14275 : -6311732);
            // Each row registers a "select" hit that carries the member name.
            hits.add(new Hit(cx + 2, ry, listW - 22, row - 2, "select", name, ""));
        }
        // Défilement de la liste
        button(g, cx + listW - 18, listY + 2, 16, 16, "▲", null, null, "scroll", "-1", "", scroll > 0);
        button(g, cx + listW - 18, listY + visible * row - 14, 16, 16, "▼", null, null, "scroll", "1", "", scroll < maxScroll);

        // Actions à droite
        int ax = cx + listW + 8;
        int aw = cw - listW - 8;
        int ay = listY;
        int bh = 26;
        int gap = 4;
        button(g, ax, ay, aw, bh, "Inviter un joueur", null, MAIL, "focus", "town_invite", "", true);

        // A selection counts only when it is not the town mayor, so the mayor can never be kicked
        // or re-ranked from here.
        boolean hasSel = !selectedMember.isEmpty() && !selectedMember.equals(TownyClientState.string(town, "mayor", ""));
        if (hasSel) {
            // With a selection, kick uses "ask" with the member name. Without one, it falls back
            // to "focus" on the input row with no target.
            button(g, ax, ay + bh + gap, aw, bh, "Exclure " + cut(selectedMember, 9), null, CROSS, "ask", "town_kick", selectedMember, true);
        } else {
            button(g, ax, ay + bh + gap, aw, bh, "Exclure un joueur", null, CROSS, "focus", "town_kick", "", true);
        }
        if (hasSel) {
            // The label turns to "Annuler" while that rank mode is active. The same "rank" hit
            // with "add" or "remove" therefore both starts and cancels the mode.
            button(g, ax, ay + (bh + gap) * 2, aw, bh, rankMode.equals("add") ? "Annuler" : "Donner un rang", null, STAR, "rank", "add", "", true);
            button(g, ax, ay + (bh + gap) * 3, aw, bh, rankMode.equals("remove") ? "Annuler" : "Retirer un rang", null, STARGRAY, "rank", "remove", "", true);
        } else {
            // Disabled placeholders use "noop" and carry the explanatory message as their
            // argument.
            button(g, ax, ay + (bh + gap) * 2, aw, bh, "Donner un rang", null, STAR, "noop", "Sélectionnez d'abord un citoyen (hors maire).", "", false);
            button(g, ax, ay + (bh + gap) * 3, aw, bh, "Retirer un rang", null, STARGRAY, "noop", "Sélectionnez d'abord un citoyen (hors maire).", "", false);
        }

        int inputY = ay + visible * row + 10;
        // rankRow needs both a rank mode and a valid selection. A leftover rankMode without a
        // selection falls back to the normal input row.
        if (!rankMode.isEmpty() && hasSel) {
            rankRow(g, inputY);
        } else {
            inputRow(g, inputY);
        }

        footer(g);
    }

    // ═════════════════════════════════════════════════════════════
    //   PAGE « ADMINISTRATION » — options ville + échange rapide
    // ═════════════════════════════════════════════════════════════

    private void drawAdmin(GuiGraphicsExtractor g) {
        open(520, 256);
        frame(g);
        header(g, "Administration – Options avancées", GEAR);

        int cx = px + 12;
        int cy = py + 38;
        int cw = pw - 24;

        if (!hasTown()) {
            emptyState(g, cx, cy, cw, "Aucune ville à administrer pour le moment.", "Saisissez un nom ci-dessous (3 à 32 caractères) pour créer votre ville.");
            // Set only when no action is pending, so an input action already chosen is kept.
            if (inputAction == null) {
                inputAction = "town_create";
            }
            inputRow(g, cy + 84);
            footer(g);
            return;
        }

        JsonObject town = town();

        // ── Rangée d'options de Ville (bascules)
        txt(g, "OPTIONS DE LA VILLE", cx, cy, -6311732);
        String[][] opts = {
            {"Ville ouverte", "open"}, {"PVP", "pvp"}, {"Explosions", "explosion"},
            {"Feu", "fire"}, {"Mobs", "mobs"}
        };
        int gap = 6;
        // Three columns with two 6 px gaps.
        int bw = (cw - gap * 2) / 3;
        for (int i = 0; i < opts.length; i++) {
            // Column is i%3 and row is i/3, 26 px apart. The five options fill slots 0 to 4. The
            // spawn button below takes the sixth slot (column 2, row 1, at cy+12+26).
            int bx = cx + (i % 3) * (bw + gap);
            int by = cy + 12 + (i / 3) * 26;
            // A missing option flag reads as OFF.
            boolean on = TownyClientState.bool(town, opts[i][1], false);
            // Each toggle sends "town_toggle_" plus the flag name read for its pill, so the action
            // and the pill always refer to the same key.
            button(g, bx, by, bw, 22, opts[i][0], null, null, "act", "town_toggle_" + opts[i][1], "", true);
            // Pastille ON/OFF à droite
            pill(g, bx + bw - 40, by + 5, on ? "ON" : "OFF", on ? -10231701 : -38037);
        }
        button(g, cx + 2 * (bw + gap), cy + 38, bw, 22, "Aller au spawn", null, null, "act", "town_spawn", "", true);

        // ── Échange rapide : Ville
        int ey = cy + 68;
        txt(g, "BANQUE & MESSAGE", cx, ey, -6311732);
        kv(g, cx + cw / 2, ey, "Solde", cut(TownyClientState.string(town, "bankBalance", "Indisponible"), 20), -10231701);
        int bh = 22;
        // Four equal bank buttons with three 6 px gaps: (cw-18)/4 each.
        int wq = (cw - gap * 3) / 4;
        button(g, cx, ey + 12, wq, bh, "+ Déposer", null, null, "focus", "town_deposit", "", true);
        button(g, cx + wq + gap, ey + 12, wq, bh, "- Retirer", null, null, "focus", "town_withdraw", "", true);
        button(g, cx + (wq + gap) * 2, ey + 12, wq, bh, "Message", null, null, "focus", "town_set_board", "", true);
        button(g, cx + (wq + gap) * 3, ey + 12, wq, bh, "Quitter", null, null, "ask", "town_leave", "", true);
        // The cut length grows with the width, never below 20; cw-60 leaves room for the "Message
        // : " prefix.
        txt(g, "Message : " + cut(TownyClientState.string(town, "board", "Aucun message de ville"), Math.max(20, (cw - 60) / 6)), cx, ey + 40, -854790);

        // The input row sits under the message line and serves the "focus" buttons above.
        inputRow(g, ey + 54);
        footer(g);
    }

    /*
     * Draws three panels of a Towny client screen (a build ranking, a build rating form and a town
     * ranking) from JSON read through TownyClientState, and records every clickable area as it draws.
     * Each draw method first calls open with the panel size and then lays out relative to px, py and
     * pw. While painting, it appends a Hit per clickable region, tagged with a kind string and
     * arguments such as "bsort", "bsel", "brate", "star", "scroll", "go" or "ask". The fields scroll,
     * buildSel, buildSort, rateTown and rateVals carry selection and input from one frame to the next.
     * Static helpers format durations, relative times, money and colours.
     */

    /**
     * Linear scan of the "towns" array in builds(), matching names case-insensitively; returns
     * null when nothing matches, which callers treat as a missing town.
     */
    private JsonObject buildTown(String name) {
        for (JsonElement element : TownyClientState.array(TownyClientState.builds(), "towns")) {
            JsonObject town = obj(element);
            if (TownyClientState.string(town, "name", "").equalsIgnoreCase(name)) return town;
        }
        return null;
    }

    /**
     * Rounds the average to the nearest whole star and lights that many of five: 3.5 lights 4, 3.4
     * lights 3, and anything from 4.5 up lights all five; stars are spaced gap pixels apart.
     */
    private void stars(GuiGraphicsExtractor graphics, int x, int y, double avg, int gap) {
        int full = (int) Math.round(avg);
        for (int i = 1; i <= 5; i++) txt(graphics, "★", x + (i - 1) * gap, y, i <= full ? -14275 : -11837566);
    }

    private void drawBuilds(GuiGraphicsExtractor graphics) {
        open(520, 256);
        frame(graphics);
        header(graphics, "Classement des builds", STAR);
        int x = px + 12;
        int y = py + 38;
        int width = pw - 24;
        JsonObject builds = TownyClientState.builds();
        // A builds update of 0 is taken as no data received yet, so the loading message shows
        // before the enabled flag or the town list are read; every early exit still draws the
        // footer.
        if (TownyClientState.buildsUpdate() == 0) {
            emptyState(graphics, x, y, width, "Chargement du classement...", "Les notes sont demandées au serveur.");
            footer(graphics);
            return;
        }
        if (!TownyClientState.bool(builds, "enabled", true)) {
            emptyState(graphics, x, y, width, "Le classement des builds est désactivé.", "Un administrateur peut l'activer (build-ranking.enabled).");
            footer(graphics);
            return;
        }
        List<JsonObject> towns = new ArrayList<>();
        for (JsonElement element : TownyClientState.array(builds, "towns")) towns.add(obj(element));
        // Sorts a separate list in descending order by comparing b to a; List.sort is stable, so
        // ties keep the server order, and sort 0 leaves that order untouched.
        if (buildSort == 1) towns.sort((a, b) -> Integer.compare(TownyClientState.integer(b, "count", 0), TownyClientState.integer(a, "count", 0)));
        else if (buildSort == 2) towns.sort((a, b) -> Double.compare(TownyClientState.dbl(b, "staffAvg", 0.0), TownyClientState.dbl(a, "staffAvg", 0.0)));
        if (towns.isEmpty()) {
            emptyState(graphics, x, y, width, "Aucune ville à noter pour le moment.", "");
            footer(graphics);
            return;
        }
        // Resolved after sorting, so the fallback is the top town of the current sort; storing its
        // name keeps the row highlight and later frames in agreement.
        JsonObject selection = buildTown(buildSel);
        if (selection == null) {
            selection = towns.get(0);
            buildSel = TownyClientState.string(selection, "name", "");
        }
        String[] sortLabels = {"Meilleurs", "Plus d'avis", "Staff"};
        // The list takes 58% of the width, and the three sort buttons share it minus two 4-pixel
        // gaps: a width of 496 gives listWidth 287 and buttons 93 wide.
        int listWidth = width * 58 / 100;
        int buttonWidth = (listWidth - 8) / 3;
        for (int i = 0; i < 3; i++) {
            int buttonX = x + i * (buttonWidth + 4);
            boolean active = buildSort == i;
            boolean hover = inside(buttonX, y, buttonWidth, 14) && !modalActive();
            gradBox(graphics, buttonX, y, buttonWidth, 14, active ? -12952948 : hover ? -13677964 : -14008994, active ? -14534048 : -15194560);
            roundBorder(graphics, buttonX, y, buttonWidth, 14, active ? -14275 : hover ? -10958593 : -11837566);
            ctr(graphics, sortLabels[i], buttonX + buttonWidth / 2, y + 3, active ? -14275 : -854790);
            hits.add(new Hit(buttonX, y, buttonWidth, 14, "bsort", String.valueOf(i), ""));
        }
        int rowHeight = 18;
        int listY = y + 18;
        int maxVisible = 8;
        // Re-clamped every frame because a sort change or new data can shrink the list below the
        // stored offset.
        int maxScroll = Math.max(0, towns.size() - maxVisible);
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        card(graphics, x, listY, listWidth, maxVisible * rowHeight + 2);
        // Row i shows town i + scroll, and the loop stops early when fewer than eight towns
        // remain.
        for (int i = 0; i < maxVisible && i + scroll < towns.size(); i++) {
            JsonObject town = towns.get(i + scroll);
            String name = TownyClientState.string(town, "name", "?");
            boolean selected = name.equalsIgnoreCase(buildSel);
            boolean hover = inside(x + 2, listY + 1 + i * rowHeight, listWidth - 4, rowHeight - 2) && !modalActive();
            int rowY = listY + 2 + i * rowHeight;
            rect(graphics, x + 2, rowY - 1, listWidth - 4, rowHeight - 2, selected ? -13809030 : hover ? -14534822 : i % 2 == 0 ? -15062459 : -15392455);
            if (selected) border(graphics, x + 2, rowY - 1, listWidth - 4, rowHeight - 2, -14275);
            hits.add(new Hit(x + 2, rowY - 1, listWidth - 4, rowHeight - 2, "bsel", name, ""));
            int rank = TownyClientState.integer(town, "rank", 0);
            int count = TownyClientState.integer(town, "count", 0);
            // Rank icons and numbers only make sense in the server order, so the other sorts show
            // a dash instead.
            if (rank > 0 && rank <= 3 && buildSort == 0) icon(graphics, x + 5, rowY + 2, 1, rank == 1 ? TROPHY : STAR);
            else txt(graphics, rank > 0 && buildSort == 0 ? String.valueOf(rank) : "–", x + 8, rowY + 4, -6311732);
            boolean ownTown = TownyClientState.bool(town, "own", false);
            // The player's own town gets the same highlight colour as the selected one.
            txt(graphics, cut(name, 11), x + 26, rowY + 4, ownTown ? -14275 : selected ? -14275 : -854790);
            // A count of 0 means no ratings, so stars and averages appear only with at least one
            // rating.
            if (count > 0) {
                stars(graphics, x + 104, rowY + 4, TownyClientState.dbl(town, "avg", 0.0), 7);
                txt(graphics, String.format("%.1f", TownyClientState.dbl(town, "avg", 0.0)), x + 142, rowY + 4, -854790);
                txt(graphics, "(" + count + ")", x + 168, rowY + 4, -6311732);
                // The staff average is added at the right edge only when at least one staff rating
                // exists.
                if (TownyClientState.integer(town, "staffCount", 0) > 0) txt(graphics, "S" + String.format("%.1f", TownyClientState.dbl(town, "staffAvg", 0.0)), x + listWidth - 46, rowY + 4, -10958593);
            } else {
                txt(graphics, "Pas encore noté", x + 104, rowY + 4, -6311732);
            }
        }
        // The scroll buttons carry the step -1 or +1 as their argument and are disabled at each
        // end of the clamped range.
        button(graphics, x + listWidth + 4, listY, 16, 16, "▲", null, null, "scroll", "-1", "", scroll > 0);
        button(graphics, x + listWidth + 4, listY + 20, 16, 16, "▼", null, null, "scroll", "1", "", scroll < maxScroll);
        String lastTown = TownyTheme.lastVisit();
        // The last-visit shortcut appears only when that town exists in the builds data, and it
        // opens the rating form the same way the Noter button does.
        if (!lastTown.isEmpty() && buildTown(lastTown) != null) {
            boolean hover = inside(x, listY + maxVisible * rowHeight + 5, listWidth, 11) && !modalActive();
            txt(graphics, cut("Dernière visite : " + lastTown + " – cliquer pour noter", Math.max(20, listWidth / 6)), x, listY + maxVisible * rowHeight + 6, hover ? -10958593 : -14275);
            hits.add(new Hit(x, listY + maxVisible * rowHeight + 5, listWidth, 11, "brate", lastTown, ""));
        }

        // The detail column starts 28 pixels after the list, leaving room for the 16-pixel scroll
        // buttons placed 4 pixels past it.
        int detailX = x + listWidth + 28;
        int detailWidth = width - listWidth - 28;
        String selectedName = TownyClientState.string(selection, "name", "?");
        int selectedCount = TownyClientState.integer(selection, "count", 0);
        txt(graphics, cut(selectedName, Math.max(8, detailWidth / 6)), detailX, y, -14275);
        txt(graphics, cut("Maire " + TownyClientState.string(selection, "mayor", "?") + (TownyClientState.string(selection, "nation", "").isEmpty() ? "" : " · " + TownyClientState.string(selection, "nation", "")), Math.max(10, detailWidth / 6)), detailX, y + 11, -6311732);
        if (selectedCount > 0) {
            txt(graphics, String.format("%.1f", TownyClientState.dbl(selection, "avg", 0.0)), detailX, y + 24, -14275);
            stars(graphics, detailX + 24, y + 24, TownyClientState.dbl(selection, "avg", 0.0), 8);
            txt(graphics, selectedCount + " avis", detailX + 68, y + 24, -6311732);
            int staffCount = TownyClientState.integer(selection, "staffCount", 0);
            // The staff multiplier falls back to 3 when the builds object does not provide
            // "staffWeight".
            txt(graphics, staffCount > 0 ? "Staff : " + String.format("%.1f", TownyClientState.dbl(selection, "staffAvg", 0.0)) + " (" + staffCount + ")  x" + TownyClientState.integer(builds, "staffWeight", 3) : "Aucun avis du staff", detailX, y + 36, staffCount > 0 ? -10958593 : -6311732);
            JsonArray distribution = TownyClientState.array(selection, "dist");
            JsonArray distCount = TownyClientState.array(selection, "distN");
            // Bars run from five stars down to one; index 0 of "dist" and "distN" is one star, and
            // missing entries count as 0. Any positive fraction gets at least 2 pixels: 0.01 of a
            // 100-pixel bar draws 2 pixels, not 1.
            for (int star = 4; star >= 0; star--) {
                int barY = y + 48 + (4 - star) * 9;
                txt(graphics, String.valueOf(star + 1), detailX, barY, -6311732);
                int barWidth = detailWidth - 40;
                rect(graphics, detailX + 10, barY + 1, barWidth, 6, -15985114);
                double fraction = star < distribution.size() ? TownyClientState.dblAt(distribution, star, 0.0) : 0.0;
                if (fraction > 0) rect(graphics, detailX + 10, barY + 1, Math.max(2, (int) (barWidth * fraction)), 6, -14275);
                txt(graphics, String.valueOf(star < distCount.size() ? TownyClientState.intAt(distCount, star, 0) : 0), detailX + 14 + barWidth, barY, -6311732);
            }
            JsonArray categories = TownyClientState.array(builds, "categories");
            JsonArray categoryAverages = TownyClientState.array(selection, "cats");
            // Category names come from the builds object and averages from the selected town,
            // aligned by index and capped at six rows; a missing or zero average shows a dash.
            for (int i = 0; i < categories.size() && i < 6; i++) {
                int categoryY = y + 96 + i * 9;
                txt(graphics, cut(TownyClientState.strAt(categories, i, ""), 12), detailX, categoryY, -6311732);
                txt(graphics, i < categoryAverages.size() && TownyClientState.dblAt(categoryAverages, i, 0.0) > 0 ? String.format("%.1f", TownyClientState.dblAt(categoryAverages, i, 0.0)) : "–", detailX + detailWidth - 22, categoryY, -854790);
            }
        } else {
            txt(graphics, "Pas encore noté.", detailX, y + 28, -6311732);
            txt(graphics, "Soyez le premier à donner", detailX, y + 42, -6311732);
            txt(graphics, "votre avis sur ce build !", detailX, y + 52, -6311732);
        }
        // Teleport is offered when the town is either open or public; otherwise the button becomes
        // "noop" and carries the explanatory message as its argument.
        boolean open = TownyClientState.bool(selection, "open", false) || TownyClientState.bool(selection, "public", false);
        int actionY = y + 152;
        int buttonWidth2 = (detailWidth - 4) / 2;
        button(graphics, detailX, actionY, buttonWidth2, 18, open ? "Téléporter" : "Fermée", null, PIN, open ? "ask" : "noop", open ? "town_tp" : "Cette ville n'est pas ouverte : téléportation impossible.", open ? selectedName : "", open);
        // canRate defaults to true, so a town without the flag is rateable; when it is false, the
        // button carries the server's "reason" text instead of the town name.
        boolean canRate = TownyClientState.bool(selection, "canRate", true);
        button(graphics, detailX + buttonWidth2 + 4, actionY, buttonWidth2, 18, "Noter", null, STAR, canRate ? "brate" : "noop", canRate ? selectedName : TownyClientState.string(selection, "reason", ""), "", canRate);
        footer(graphics);
    }

    private void drawBuildRate(GuiGraphicsExtractor graphics) {
        open(440, 238);
        frame(graphics);
        header(graphics, "Noter un build", STAR);
        int x = px + 12;
        int y = py + 38;
        int width = pw - 24;
        JsonObject builds = TownyClientState.builds();
        JsonObject town = buildTown(rateTown);
        JsonArray categories = TownyClientState.array(builds, "categories");
        // The form needs both the town and at least one category; either missing shows the empty
        // state.
        if (town == null || categories.isEmpty()) {
            emptyState(graphics, x, y, width, "Ville introuvable.", "Revenez au classement.");
            footer(graphics);
            return;
        }
        txt(graphics, "Ville : " + TownyClientState.string(town, "name", rateTown), x, y, -14275);
        boolean staff = TownyClientState.bool(builds, "isStaff", false);
        int staffWeight = TownyClientState.integer(builds, "staffWeight", 3);
        txt(graphics, staff ? "Vos notes comptent x" + staffWeight + " (staff)." : "Notez de 1 à 5 étoiles. Re-cliquez une étoile pour l'effacer.", x, y + 11, staff ? -10958593 : -6311732);
        int categoryX = 120;
        int starWidth = 28;
        int rowY0 = y + 26;
        // At most six rows, matching the length of rateVals, so indexing rateVals[i] stays in
        // range.
        int visible = Math.min(6, categories.size());
        double sum = 0;
        int count = 0;
        for (int i = 0; i < visible; i++) {
            int currentY = rowY0 + i * 20;
            rect(graphics, x, currentY, width, 18, i % 2 == 0 ? -15062459 : -15392455);
            txt(graphics, cut(TownyClientState.strAt(categories, i, ""), 18), x + 8, currentY + 5, -854790);
            int value = rateVals[i];
            int hover = 0;
            // When the pointer is over a row, the last star cell containing it becomes the preview
            // value, which overrides the saved value for display only.
            for (int star = 1; star <= 5; star++) if (inside(x + categoryX + (star - 1) * starWidth, currentY, starWidth, 18) && !modalActive()) hover = star;
            int shown = hover > 0 ? hover : value;
            for (int star = 1; star <= 5; star++) {
                int starX = x + categoryX + (star - 1) * starWidth;
                txt(graphics, "★", starX + 10, currentY + 5, star <= shown ? (hover > 0 ? -8054 : -14275) : -11837566);
                // Each star hit carries the category index and the star number as strings.
                hits.add(new Hit(starX, currentY, starWidth, 18, "star", String.valueOf(i), String.valueOf(star)));
            }
            txt(graphics, value > 0 ? value + " / 5" : "pas de note", x + categoryX + 5 * starWidth + 10, currentY + 5, value > 0 ? -854790 : -6311732);
            if (value > 0) {
                sum += value;
                count++;
            }
        }
        int summaryY = rowY0 + visible * 20 + 6;
        // Averages only categories with a note: values 4, 0, 5 give 9 / 2 = 4.5.
        txt(graphics, count > 0 ? "Ma moyenne : " + String.format("%.1f", sum / count) + " / 5" : "Aucune note saisie", x, summaryY, count > 0 ? -14275 : -6311732);
        boolean canRate = TownyClientState.bool(town, "canRate", true);
        boolean alreadyRated = false;
        // The player counts as having rated already when any value in the town's "mine" array is
        // positive.
        for (JsonElement element : TownyClientState.array(town, "mine")) alreadyRated |= TownyClientState.number(element, 0) > 0;
        StringBuilder values = new StringBuilder();
        // Joins every visible value, zeros included, so 4, 0, 5 for town Foo becomes the action
        // "Foo;4,0,5".
        for (int i = 0; i < visible; i++) values.append(i == 0 ? "" : ",").append(rateVals[i]);
        String action = TownyClientState.string(town, "name", rateTown) + ";" + values;
        // Sending is allowed with at least one star, or with none when an earlier rating exists;
        // in that case the label reads "Retirer ma note" and all zeros are sent.
        boolean enableAction = canRate && (count > 0 || alreadyRated);
        button(graphics, x, summaryY + 14, 170, 18, count == 0 && alreadyRated ? "Retirer ma note" : alreadyRated ? "Mettre à jour ma note" : "Envoyer ma note", null, STAR, enableAction ? "act" : "noop", enableAction ? "build_rate" : (canRate ? "Choisissez au moins une étoile." : TownyClientState.string(town, "reason", "")), enableAction ? action : "", enableAction);
        if (!canRate) txt(graphics, cut(TownyClientState.string(town, "reason", ""), Math.max(20, width / 6)), x, summaryY + 38, -38037);
        footer(graphics);
    }

    private void drawRanking(GuiGraphicsExtractor graphics) {
        open(520, 256);
        frame(graphics);
        header(graphics, "Classement – Villes", TROPHY);
        int x = px + 12;
        int y = py + 38;
        int width = pw - 24;
        JsonObject ranking = TownyClientState.object(TownyClientState.data(), "ranking");
        JsonArray towns = TownyClientState.array(ranking, "towns");
        // Even with no ranking data, the button to the build ranking ("go" with "BUILDS") is still
        // offered.
        if (towns.isEmpty()) {
            emptyState(graphics, x, y, width, "Classement indisponible pour le moment.", "Aucune ville trouvée ou Towny ne l'a pas communiquée.");
            button(graphics, x, y + 60, 200, 18, "★ Classement des builds", null, null, "go", "BUILDS", "", true);
            footer(graphics);
            return;
        }
        gradBox(graphics, x, y, 120, 16, -12952948, -14534048);
        roundBorder(graphics, x, y, 120, 16, -14275);
        ctr(graphics, "Villes", x + 60, y + 4, -14275);
        button(graphics, x + 126, y, 190, 16, "★ Classement des builds", null, null, "go", "BUILDS", "", true);
        y += 20;
        rect(graphics, x, y, width, 14, -15985114);
        txt(graphics, "#", x + 8, y + 3, -6311732);
        txt(graphics, "VILLE", x + 30, y + 3, -6311732);
        txt(graphics, "MAIRE", x + width * 42 / 100, y + 3, -6311732);
        txt(graphics, "CITOYENS", x + width * 66 / 100, y + 3, -6311732);
        txt(graphics, "CHUNKS", x + width * 84 / 100, y + 3, -6311732);
        int rowHeight = 16;
        // Shows at most eight towns; "pos" falls back to the 1-based row index, and positions 1 to
        // 3 get icons.
        for (int i = 0; i < towns.size() && i < 8; i++) {
            JsonObject town = obj(towns.get(i));
            boolean mine = TownyClientState.bool(town, "mine", false);
            int rowY = y + 16 + i * rowHeight;
            rect(graphics, x, rowY, width, rowHeight - 2, mine ? -13940102 : i % 2 == 0 ? -15062459 : -15392455);
            int position = TownyClientState.integer(town, "pos", i + 1);
            if (position <= 3) icon(graphics, x + 4, rowY + 3, 1, position == 1 ? TROPHY : STAR);
            else txt(graphics, String.valueOf(position), x + 8, rowY + 3, -6311732);
            // The name is cut to width * 38 / 100 / 6 characters with integer division, at least
            // 8: a width of 496 allows 31.
            txt(graphics, cut(TownyClientState.string(town, "name", "?"), Math.max(8, width * 38 / 100 / 6)), x + 30, rowY + 3, mine ? -14275 : -854790);
            txt(graphics, cut(TownyClientState.string(town, "mayor", "?"), 14), x + width * 42 / 100, rowY + 3, -6311732);
            txt(graphics, String.valueOf(TownyClientState.integer(town, "members", 0)), x + width * 70 / 100, rowY + 3, -854790);
            txt(graphics, String.valueOf(TownyClientState.integer(town, "claims", 0)), x + width * 87 / 100, rowY + 3, -854790);
        }
        footer(graphics);
    }

    private JsonObject nationData() {
        return TownyClientState.object(TownyClientState.data(), "nation");
    }

    /** Parses an "#RRGGBB" colour into an opaque ARGB value, or returns the fallback. */
    private static int hexColor(String hex, int fallback) {
        try {
            // Every "#" is removed, not just a leading one; any length other than six digits
            // returns the fallback, and non-hex digits throw and are caught below. Full alpha is
            // ORed in, so "#FF8800" becomes 0xFFFF8800.
            String digits = hex == null ? "" : hex.replace("#", "").trim();
            return digits.length() == 6 ? 0xff000000 | Integer.parseInt(digits, 16) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String duration(long minutes) {
        // 135 gives "2 h 15", 60 gives "1 h 00", and 45 gives "45 min".
        return minutes >= 60L ? minutes / 60L + " h " + String.format("%02d", minutes % 60L) : minutes + " min";
    }

    /**
     * Takes epoch milliseconds; 0 or less gives a dash. Times under two minutes, including future
     * times that yield negative minutes, read "à l'instant". 150 minutes gives "2 h", and 3000
     * minutes (50 h) gives "2 j".
     */
    private static String ago(long timestamp) {
        if (timestamp <= 0L) {
            return "—";
        }
        long minutes = (System.currentTimeMillis() - timestamp) / 60000L;
        if (minutes < 2L) {
            return "à l'instant";
        }
        if (minutes < 60L) {
            return minutes + " min";
        }
        long hours = minutes / 60L;
        return hours < 24L ? hours + " h" : hours / 24L + " j";
    }

    private static String moneyD(double amount) {
        // Formats through String.valueOf before delegating, so 12.5 is passed to money as "12.5".
        return money(String.valueOf(amount));
    }

    private void bar(GuiGraphicsExtractor graphics, int x, int y, int w, int h, double fraction, int color) {
        gradBox(graphics, x, y, w, h, -16380904, -15985114);
        roundBorder(graphics, x, y, w, h, -14007192);
        // Clamps the fraction to 0..1 and fills the inner w - 2 pixels: w 102 at 0.5 fills 50, and
        // a fraction below 1/(2(w-2)) rounds to nothing.
        int filled = (int) Math.round((w - 2) * Math.max(0.0, Math.min(1.0, fraction)));
        if (filled > 0) {
            graphics.fillGradient(x + 1, y + 1, x + 1 + filled, y + h - 1, shade(color, 1.15F), shade(color, 0.8F));
        }
    }

    private void miniCard(GuiGraphicsExtractor graphics, int x, int y, int w, int h, String label, String value, int color) {
        card(graphics, x, y, w, h);
        rect(graphics, x + 1, y + 2, 2, h - 4, color);
        txt(graphics, cut(label, Math.max(4, w / 6)), x + 7, y + 4, -6311732);
        // Text is cut to w / 6 characters, at least 4. When color equals the label's constant, the
        // value switches to another constant so label and value never share a colour.
        txt(graphics, cut(value, Math.max(4, w / 6)), x + 7, y + 15, color == -6311732 ? -854790 : color);
    }

    /**
     * Shares the scroll field with drawBuilds; the down button is placed so its bottom edge sits
     * on bottom.
     */
    private void scrollButtons(GuiGraphicsExtractor graphics, int x, int top, int bottom, int maxScroll) {
        button(graphics, x, top, 16, 16, "▲", null, null, "scroll", "-1", "", scroll > 0);
        button(graphics, x, bottom - 16, 16, 16, "▼", null, null, "scroll", "1", "", scroll < maxScroll);
    }

    /*
     * Draws the Nation screen of the Towny client GUI. It reads a nation JSON object and renders one
     * of four sub-views (main, towns, diplo, manage), chosen by nationView, in a left card with a
     * column of action buttons on the right. Every clickable area drawn here is recorded as a Hit in
     * the shared hits list, with a kind and up to two arguments, so clicks can be matched against what
     * the last frame showed. The scroll offset and the current selections live in fields that persist
     * across frames and decide both row highlighting and which buttons are enabled.
     */

    /**
     * Returns early with an empty state when the player has no town, and draws a separate
     * creation/invitation layout when the town has no nation; otherwise the switch on nationView
     * fills the card and buttons, and the input row and footer close every path.
     */
    private void drawNation(GuiGraphicsExtractor g) {
        open(520, 256);
        frame(g);
        header(g, "Nation – Diplomatie", FLAG);
        int cx = px + 12, cy = py + 38, cw = pw - 24;
        // The guard comes before nationData() is read, so a player without a town never sees
        // nation fields.
        if (!hasTown()) { emptyState(g, cx, cy, cw, "Vous devez avoir une ville pour rejoindre une nation.", ""); footer(g); return; }

        JsonObject nation = nationData();
        boolean exists = TownyClientState.bool(nation, "exists", false);
        boolean king = TownyClientState.bool(nation, "isKing", false), mayor = TownyClientState.bool(nation, "isMayor", false);
        // Splits the width 62/38 with an 8 px gutter: with cw = 496, colW = 30752 / 100 = 307, the
        // button column starts at cx + 315 and bwd = 181; stacked buttons step by bh + gap = 23
        // px.
        int colW = cw * 62 / 100, bx = cx + colW + 8, bwd = cw - colW - 8, by = cy + 12, bh = 20, gap = 3;

        if (!exists) {
            // Ville SANS nation : statut + création réservée au maire + invitations.
            txt(g, "Votre ville n'appartient à aucune nation.", cx, cy, 0xFFF2F4FA);
            card(g, cx, by, colW, 114);
            String[] blurb = {
                    "Une nation regroupe plusieurs villes sous un roi.",
                    "Le maire peut créer sa nation (coût fixé par Towny)",
                    "ou accepter l'invitation d'une nation existante.",
                    "Alliances et paix se gèrent ensuite ici."};
            for (int i = 0; i < blurb.length; i++) {
                // The character budget assumes about 6 px per character: colW = 307 gives (307 -
                // 16) / 6 = 48 characters, and narrow panels still allow at least 10.
                txt(g, cut(blurb[i], Math.max(10, (colW - 16) / 6)), cx + 8, by + 10 + i * 13, i == 0 ? 0xFFF2F4FA : 0xFF9FB0CC);
            }
            icon(g, cx + colW - 28, by + 114 - 26, 2, FLAG); // accroche visuelle : emblème de nation
            // For a non-mayor the button becomes "noop" and its argument carries the explanation
            // text instead of an action id, the same convention every gated button below follows.
            button(g, bx, by, bwd, 26, "Créer une nation", null, FLAG, mayor ? "focus" : "noop",
                    mayor ? "nation_create" : "Seul le maire peut créer une nation.", "", mayor);
            button(g, bx, by + 30, bwd, 26, "Accepter invitation", null, MAIL, mayor ? "focus" : "noop",
                    mayor ? "nation_join" : "Seul le maire peut accepter une invitation.", "", mayor);
            // Placed at by + 122, which equals fcy + ch + 8 in the nation branch, so the input row
            // sits at the same height whether or not a nation exists.
            inputRow(g, by + 114 + 8);
            footer(g);
            return;
        }

        String nationName = TownyClientState.string(nation, "name", "Nation");
        // A missing or unparsable color falls back to the supplied grey, and that value is used
        // for every member town's swatch.
        int nationColor = hexColor(TownyClientState.string(nation, "color", ""), 0xFF9AA7B8);
        txt(g, "Nation : " + nationName + (king ? "  (vous êtes le roi)" : ""), cx, cy, 0xFFF2F4FA);
        int fcy = by, ch = 114;

        // Any value of nationView other than towns, diplo or manage falls through to the main
        // view.
        switch (nationView) {
            case "towns": {
                JsonArray towns = TownyClientState.array(nation, "towns");
                // Five 22 px rows plus 4 px padding gives 114, the same height as ch, so the list
                // card lines up with the other views and the input row below.
                int vis = 5, rowH = 22; card(g, cx, fcy, colW, vis * rowH + 4);
                // Clamps the shared offset: with 8 towns and 5 visible rows maxScroll = 3, so a
                // scroll of 7 left over from another view becomes 3.
                int maxScroll = Math.max(0, towns.size() - vis); scroll = Math.max(0, Math.min(scroll, maxScroll));
                for (int i = 0; i < vis && (i + scroll) < towns.size(); i++) {
                    JsonObject t = obj(towns.get(i + scroll)); String tname = TownyClientState.string(t, "name", "?");
                    boolean capital = TownyClientState.bool(t, "capital", false), sel = tname.equals(selectedNationTown);
                    // Rows stop 22 px short of the card's right edge to leave room for the scroll
                    // buttons drawn at cx + colW - 18.
                    int ry = fcy + 2 + i * rowH; boolean hov = inside(cx + 2, ry, colW - 22, rowH - 2);
                    rect(g, cx + 2, ry, colW - 22, rowH - 2, sel ? 0xFF2B4A7A : hov ? 0xFF22365A : 0x00000000);
                    if (sel) border(g, cx + 2, ry, colW - 22, rowH - 2, 0xFF58C8FF);
                    rect(g, cx + 8, ry + 7, 8, 8, nationColor); border(g, cx + 8, ry + 7, 8, 8, 0xFF0A1322);
                    txt(g, cut(tname, 14), cx + 22, ry + 7, capital ? 0xFFFFC83D : 0xFFF2F4FA);
                    // The crown is placed after the measured width of the truncated name, so it
                    // always follows the visible text.
                    if (capital) icon(g, cx + 24 + font.width(cut(tname, 14)), ry + 7, 1, CROWN);
                    String mem = TownyClientState.integer(t, "members", 0) + " cit. · " + TownyClientState.integer(t, "claims", 0) + " ch.";
                    // Right-aligned by subtracting the measured string width from the row's right
                    // limit.
                    txt(g, mem, cx + colW - 26 - font.width(mem), ry + 7, 0xFF9FB0CC);
                    // Selection is kept by town name rather than index, so the highlight follows
                    // the town while the list scrolls.
                    hits.add(new Hit(cx + 2, ry, colW - 22, rowH - 2, "ntown", tname, ""));
                }
                scrollButtons(g, cx + colW - 18, fcy + 2, fcy + vis * rowH + 2, maxScroll);
                button(g, bx, by, bwd, bh, "‹ Infos", null, null, "nview", "main", "", true);
                button(g, bx, by + bh + gap, bwd, bh, "Inviter une ville", null, MAIL, king ? "focus" : "noop", king ? "nation_invite" : "Réservé au roi de la nation.", "", king);
                // Kicking needs both the king role and a selected town; the selected name travels
                // as the button's second argument.
                boolean canKick = king && !selectedNationTown.isEmpty();
                button(g, bx, by + (bh + gap) * 2, bwd, bh, canKick ? "Exclure " + cut(selectedNationTown, 8) : "Exclure une ville", null, CROSS, canKick ? "ask" : "noop", canKick ? "nation_kick" : "Sélectionnez une ville (roi uniquement).", canKick ? selectedNationTown : "", canKick);
                break;
            }
            case "diplo": {
                // Liste unifiée : demandes (attente) + alliés + ennemis.
                List<String[]> entries = new ArrayList<>();
                for (JsonElement r : TownyClientState.array(nation, "allyRequests")) entries.add(new String[]{TownyClientState.text(r, ""), "req"});
                for (JsonElement r : TownyClientState.array(nation, "allies")) entries.add(new String[]{TownyClientState.text(r, ""), "ally"});
                for (JsonElement r : TownyClientState.array(nation, "enemies")) entries.add(new String[]{TownyClientState.text(r, ""), "enemy"});
                int vis = 5, rowH = 22; card(g, cx, fcy, colW, vis * rowH + 4);
                int maxScroll = Math.max(0, entries.size() - vis); scroll = Math.max(0, Math.min(scroll, maxScroll));
                // The empty-list hint is drawn in addition to the loop below, which simply draws
                // no rows when there are no entries.
                if (entries.isEmpty()) {
                    ctr(g, "Aucune alliance, demande ou inimitié.", cx + colW / 2, fcy + 48, 0xFF9FB0CC);
                    ctr(g, "Proposez une alliance ou déclarez un ennemi →", cx + colW / 2, fcy + 62, 0xFF9FB0CC);
                }
                for (int i = 0; i < vis && (i + scroll) < entries.size(); i++) {
                    String[] en = entries.get(i + scroll);
                    int ry = fcy + 2 + i * rowH;
                    // Matching on both name and side means a nation listed both as a request and
                    // as an ally highlights only the row actually clicked.
                    boolean sel = en[0].equals(dipSel) && en[1].equals(dipSide), hov = inside(cx + 2, ry, colW - 22, rowH - 2);
                    rect(g, cx + 2, ry, colW - 22, rowH - 2, sel ? 0xFF2B4A7A : hov ? 0xFF22365A : 0x00000000);
                    if (sel) border(g, cx + 2, ry, colW - 22, rowH - 2, 0xFF58C8FF);
                    // Any side other than ally or enemy is treated as a request for the tag colour
                    // and label.
                    int tag = en[1].equals("ally") ? 0xFF63E06B : en[1].equals("enemy") ? 0xFFFF6B6B : 0xFFFFC83D;
                    String tagName = en[1].equals("ally") ? "Allié" : en[1].equals("enemy") ? "Ennemi" : "Demande";
                    rect(g, cx + 8, ry + 7, 8, 8, tag); border(g, cx + 8, ry + 7, 8, 8, 0xFF0A1322);
                    txt(g, cut(en[0], 16), cx + 22, ry + 7, 0xFFF2F4FA);
                    txt(g, tagName, cx + colW - 26 - font.width(tagName), ry + 7, tag);
                    // The Hit carries name and side so a click can set dipSel and dipSide
                    // together.
                    hits.add(new Hit(cx + 2, ry, colW - 22, rowH - 2, "dsel", en[0], en[1]));
                }
                scrollButtons(g, cx + colW - 18, fcy + 2, fcy + vis * rowH + 2, maxScroll);
                // Boutons : ajout réservé au roi ; actions ciblées sur la sélection.
                String advise = "Réservé au roi de la nation.";
                button(g, bx, by, bwd, bh, "‹ Infos", null, null, "nview", "main", "", true);
                button(g, bx, by + bh + gap, bwd, bh, "Proposer alliance", null, STAR, king ? "focus" : "noop", king ? "nation_ally_add" : advise, "", king);
                button(g, bx, by + (bh + gap) * 2, bwd, bh, "Déclarer ennemi", null, CROSS, king ? "focus" : "noop", king ? "nation_enemy_add" : advise, "", king);
                // Bouton contextuel selon le côté de la sélection.
                boolean has = king && !dipSel.isEmpty();
                String deny = "—";
                String act, lab, mode;
                // A request maps to an immediate "act" accept and also turns the fifth button into
                // Refuse; breaking an alliance or making peace uses "ask" mode; no side leaves a
                // placeholder "noop" button.
                switch (dipSide) {
                    case "req": act = "nation_ally_accept"; lab = "Accepter"; mode = "act"; deny = "Refuser"; break;
                    case "ally": act = "nation_ally_remove"; lab = "Rompre l'alliance"; mode = "ask"; break;
                    case "enemy": act = "nation_peace"; lab = "Faire la paix"; mode = "ask"; break;
                    default: act = ""; lab = "Diplomatie…"; mode = "noop"; break;
                }
                // When disabled, the argument is a hint: a king is told to select an entry, anyone
                // else gets the king-only message.
                button(g, bx, by + (bh + gap) * 3, bwd, bh, lab, null, null, has ? mode : "noop", has ? act : king ? "Sélectionnez une entrée de la liste." : advise, has ? dipSel : "", has);
                // bouton secondaire en 5e position (Refuser si demande)
                boolean secondCanHappen = has && dipSide.equals("req");
                button(g, bx, by + (bh + gap) * 4, bwd, bh, deny, null, null, secondCanHappen ? "act" : "noop", secondCanHappen ? "nation_ally_deny" : "", secondCanHappen ? dipSel : "", secondCanHappen);
                break;
            }
            case "manage": {
                card(g, cx, fcy, colW, ch);
                String[] lines = {"Gestion de la nation", "• Message : affiché aux citoyens de la nation.", "• Taxes : prélevées sur chaque ville membre.",
                                  "• Banque : retrait réservé au roi.", "• Quitter : la capitale ne peut pas quitter."};
                // Each line is cut to the same 6 px-per-character budget; the first line is the
                // title and uses the accent colour.
                for (int i = 0; i < lines.length; i++) txt(g, cut(lines[i], Math.max(10, (colW - 16) / 6)), cx + 8, fcy + 8 + i * 14, i == 0 ? 0xFFFFC83D : 0xFF9FB0CC);
                String advise = "Réservé au roi de la nation.";
                button(g, bx, by, bwd, bh, "‹ Infos", null, null, "nview", "main", "", true);
                button(g, bx, by + bh + gap, bwd, bh, "Message nation", null, BOOK, king ? "focus" : "noop", king ? "nation_set_board" : advise, "", king);
                button(g, bx, by + (bh + gap) * 2, bwd, bh, "Taxes nation", null, COIN, king ? "focus" : "noop", king ? "nation_set_taxes" : advise, "", king);
                button(g, bx, by + (bh + gap) * 3, bwd, bh, "Retrait banque", null, GOLDCHEST, king ? "focus" : "noop", king ? "nation_withdraw" : advise, "", king);
                // Leaving is gated on the mayor role rather than king, unlike the other management
                // actions.
                button(g, bx, by + (bh + gap) * 4, bwd, bh, "Quitter nation", null, BACK, mayor ? "ask" : "noop", mayor ? "nation_leave" : "Seul le maire peut quitter.", "", mayor);
                break;
            }
            default: { // main
                card(g, cx, fcy, colW, ch);
                icon(g, cx + 8, fcy + 8, 2, FLAG);
                title(g, cut(nationName, Math.max(6, (colW - 60) / 6)), cx + 30, fcy + 12, 0xFFFFC83D);
                int mw = 10; rect(g, cx + colW - 20, fcy + 10, mw, mw, nationColor);
                border(g, cx + colW - 20, fcy + 10, mw, mw, 0xFF0A1322); // point couleur de la nation
                int l1 = fcy + 30;
                kv(g, cx + 10, l1, "Capitale", TownyClientState.string(nation, "capital", "?"), 0xFFFFC83D);
                kv(g, cx + 10, l1 + 12, "Roi", TownyClientState.string(nation, "king", "?"), 0xFFF2F4FA);
                kv(g, cx + 10, l1 + 24, "Villes", String.valueOf(TownyClientState.array(nation, "towns").size()), 0xFFF2F4FA);
                kv(g, cx + colW / 2, l1 + 24, "Citoyens", String.valueOf(TownyClientState.integer(nation, "residents", 0)), 0xFFF2F4FA);
                // Read directly from the object: a missing key shows 0, and with taxPercent set
                // the raw number is shown with " %" (5.0 gives "5.0 %"), otherwise moneyD formats
                // it.
                double tax = nation.has("taxes") ? nation.get("taxes").getAsDouble() : 0D;
                kv(g, cx + 10, l1 + 36, "Taxes", TownyClientState.bool(nation, "taxPercent", false) ? tax + " %" : moneyD(tax), 0xFFF2F4FA);
                kv(g, cx + 10, l1 + 48, "Banque", TownyClientState.string(nation, "bank", "?"), 0xFF63E06B);
                String nboard = TownyClientState.string(nation, "board", "");
                // The nation message is quoted and drawn at the bottom of the card only when
                // non-empty.
                if (!nboard.isEmpty()) txt(g, cut("« " + nboard + " »", Math.max(10, (colW - 16) / 6)), cx + 8, fcy + ch - 14, 0xFF9FB0CC);
                // "nview" buttons only switch the sub-view, passing its name as the argument,
                // while teleport runs directly as "act" and deposit uses "focus".
                button(g, bx, by, bwd, bh, "Villes membres", null, HOUSE, "nview", "towns", "", true);
                button(g, bx, by + bh + gap, bwd, bh, "Diplomatie", null, STAR, "nview", "diplo", "", true);
                button(g, bx, by + (bh + gap) * 2, bwd, bh, "Gestion", null, GEAR, "nview", "manage", "", true);
                button(g, bx, by + (bh + gap) * 3, bwd, bh, "Téléportation", null, PIN, "act", "nation_spawn", "", true);
                button(g, bx, by + (bh + gap) * 4, bwd, bh, "Dépôt banque", null, COIN, "focus", "nation_deposit", "", true);
                break;
            }
        }
        // Every sub-view's card is 114 px tall, so the input row always lands 8 px below it.
        inputRow(g, fcy + ch + 8);
        footer(g);
    }

    /*
     * Draws two panels of a Towny client screen from JSON held by TownyClientState: a searchable list
     * of towns or nations with a detail card, and a plot panel filtered by plot type with totals,
     * owner counts and actions. Each draw method first calls open, frame and header, then lays
     * everything out relative to px, py and pw. As rows and buttons are drawn, clickable rectangles
     * are appended to hits as Hit records, each with a kind and arguments that Hit.contains can match
     * against a click. The fields worldTab, worldSel, shopType, scroll and the text input keep their
     * values between frames, so each redraw re-filters the data and clamps scroll to the current
     * result count.
     */

    private void drawWorld(GuiGraphicsExtractor g) {
        open(520, 256);
        frame(g);
        header(g, "Carte du monde – Villes & nations", GLOBE);
        int x = px + 12, y = py + 38, cw = pw - 24;
        JsonObject w = TownyClientState.world();
        JsonArray towns = TownyClientState.array(w, "towns");
        JsonArray nations = TownyClientState.array(w, "nations");
        boolean onTowns = worldTab.equals("towns");

        // Barre : champ de recherche par nom + bascule Villes / Nations
        int searchW = cw * 48 / 100;
        // The search box takes 48% of the content width; with cw=496 that is 238px, leaving two
        // tab buttons of (496-238-12)/2 = 123px each.
        gradBox(g, x, y, searchW, 16, 0xFF060C18, 0xFF0C1626);
        roundBorder(g, x, y, searchW, 16, mix(0xFF2B7FBF, 0xFF58C8FF, pulse(300.0)));
        String live = (inputAction != null && inputAction.equals("world_search")) ? input : "";
        // Caret blinks: it is shown while the count of elapsed half-seconds is even.
        boolean caret = (System.currentTimeMillis() / 500) % 2 == 0;
        if (live.isEmpty()) txt(g, "🔍 Rechercher par nom…", x + 5, y + 4, 0xFF6B7488);
        else txt(g, live + (caret ? "_" : ""), x + 5, y + 4, 0xFFF2F4FA);
        int half = (cw - searchW - 12) / 2;
        button(g, x + searchW + 6, y, half, 16, (onTowns ? "● " : "") + "Villes (" + towns.size() + ")", null, null, "wtab", "towns", "", true);
        // The second tab takes whatever width is left, so any pixel lost to integer division in
        // half ends up here.
        button(g, x + searchW + 12 + half, y, cw - searchW - 12 - half, 16, (onTowns ? "" : "● ") + "Nations (" + nations.size() + ")", null, null, "wtab", "nations", "", true);

        // Filtre par nom (insensible à la casse)
        String q = live.toLowerCase();
        List<JsonObject> filtered = new ArrayList<>();
        // In the towns tab a query also matches the nation name, so typing a nation lists all of
        // its towns.
        for (JsonElement el : (onTowns ? towns : nations)) {
            JsonObject o = obj(el);
            String nm = TownyClientState.string(o, "name", "").toLowerCase();
            String nat = TownyClientState.string(o, "nation", "").toLowerCase();
            if (q.isEmpty() || nm.contains(q) || (onTowns && nat.contains(q))) filtered.add(o);
        }

        // Six visible rows of 16px plus 4px padding gives a 100px list.
        int HROW = 6, listH = HROW * 16 + 4;
        int listW = cw * 58 / 100;
        card(g, x, y + 22, listW, listH);
        int maxScroll = Math.max(0, filtered.size() - HROW);
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        // An empty world object means no data has arrived yet, which is shown differently from a
        // search with no match.
        if (w.size() == 0) ctr(g, "Chargement des villes…", x + listW / 2, y + 22 + 40, 0xFF9FB0CC);
        else if (filtered.isEmpty()) ctr(g, "Aucun résultat.", x + listW / 2, y + 22 + 40, 0xFF9FB0CC);

        // Sélection : la ligne cliquée, sinon la première affichée
        JsonObject selObj = null;
        // If two entries share a name, the last one wins; with no match the first filtered entry
        // is used even when it is scrolled out of view.
        for (JsonObject o : filtered) if (TownyClientState.string(o, "name", "").equals(worldSel)) selObj = o;
        if (selObj == null && !filtered.isEmpty()) selObj = filtered.get(0);

        for (int r = 0; r < HROW && r + scroll < filtered.size(); r++) {
            JsonObject row = filtered.get(r + scroll);
            String name = TownyClientState.string(row, "name", "?");
            int yy = y + 22 + 2 + r * 16;
            // Compared by reference, which works because selObj was taken from this same filtered
            // list.
            boolean sel = row == selObj, hov = inside(x + 2, yy, listW - 22, 15);
            rect(g, x + 2, yy, listW - 22, 15, sel ? 0xFF2B4A7A : (hov ? 0xFF22365A : 0));
            rect(g, x + 6, yy + 4, 6, 7, hexColor(TownyClientState.string(row, "color", ""), 0xFF6B7488));
            txt(g, cut(name, 14), x + 16, yy + 4, sel ? 0xFFFFC83D : 0xFFF2F4FA);
            String sub = onTowns ? cut(TownyClientState.string(row, "nation", ""), 10)
                    : TownyClientState.integer(row, "towns", 0) + " villes";
            txt(g, sub, x + listW - 26 - font.width(sub), yy + 4, 0xFF9FB0CC);
            // The hit carries the displayed name ("?" when missing), and that name is later
            // matched against worldSel.
            hits.add(new Hit(x + 2, yy, listW - 22, 15, "wsel", name, ""));
        }
        scrollButtons(g, x + listW - 18, y + 22 + 2, y + 22 + listH - 2, maxScroll);

        // Fiche texte de la sélection
        int dx = x + listW + 8, dw = cw - listW - 8;
        card(g, dx, y + 22, dw, listH);
        if (selObj != null) {
            int col = hexColor(TownyClientState.string(selObj, "color", ""), 0xFF6B7488);
            rect(g, dx + 8, y + 22 + 8, 8, 8, col);
            // The cut length is about one character per 6px of card width, never below 6; with
            // dw=201 it is (201-30)/6 = 28.
            title(g, cut(TownyClientState.string(selObj, "name", "?"), Math.max(6, (dw - 30) / 6)), dx + 20, y + 22 + 8, 0xFFFFC83D);
            int yy = y + 22 + 26;
            if (onTowns) {
                String nation = TownyClientState.string(selObj, "nation", "");
                kv(g, dx + 8, yy, "Maire", cut(TownyClientState.string(selObj, "mayor", "?"), 12), 0xFFF2F4FA);
                kv(g, dx + 8, yy + 12, "Citoyens", String.valueOf(TownyClientState.integer(selObj, "members", 0)), 0xFFF2F4FA);
                kv(g, dx + 8, yy + 24, "Chunks", String.valueOf(TownyClientState.integer(selObj, "claims", 0)), 0xFFF2F4FA);
                kv(g, dx + 8, yy + 36, "Nation", nation.isEmpty() ? "Aucune" : cut(nation, 11), nation.isEmpty() ? 0xFF9FB0CC : col);
                // Both text and colour read the "open" flag, defaulting to closed when the key is
                // absent.
                kv(g, dx + 8, yy + 48, "Ouverte", TownyClientState.bool(selObj, "open", false) ? "Oui" : "Non",
                        TownyClientState.bool(selObj, "open", false) ? 0xFF63E06B : 0xFF9FB0CC);
            } else {
                kv(g, dx + 8, yy, "Roi", cut(TownyClientState.string(selObj, "king", "?"), 12), 0xFFF2F4FA);
                kv(g, dx + 8, yy + 12, "Capitale", cut(TownyClientState.string(selObj, "capital", "?"), 10), 0xFFFFC83D);
                kv(g, dx + 8, yy + 24, "Villes", String.valueOf(TownyClientState.integer(selObj, "towns", 0)), 0xFFF2F4FA);
                kv(g, dx + 8, yy + 36, "Citoyens", String.valueOf(TownyClientState.integer(selObj, "residents", 0)), 0xFFF2F4FA);
            }
        }

        // The counts cover the whole data set, while the last number reflects the current search.
        txt(g, towns.size() + " villes · " + nations.size() + " nations · "
                + filtered.size() + " résultat(s)", x, y + 22 + listH + 8, 0xFF9FB0CC);
        // Téléportation vers la ville sélectionnée (seulement si elle est ouverte / publique).
        if (onTowns && selObj != null) {
            String selName = TownyClientState.string(selObj, "name", "");
            // Teleporting is offered when the town is either open or public.
            boolean can = TownyClientState.bool(selObj, "open", false) || TownyClientState.bool(selObj, "public", false);
            // When refused, the button gets kind "noop" with the explanation as its argument and
            // is passed false; otherwise it asks for "town_tp" with the town name.
            button(g, dx, y + 22 + listH + 4, dw, 18, can ? "Se téléporter" : "Ville fermée", null, PIN,
                    can ? "ask" : "noop",
                    can ? "town_tp" : "Cette ville n'est pas ouverte : téléportation impossible.",
                    can ? selName : "", can);
        }
        footer(g);
    }

    private void drawShop(GuiGraphicsExtractor g) {
        open(520, 256);
        frame(g);
        header(g, "Parcelles & commerces", SHOPI);
        int x = px + 12, y = py + 38, cw = pw - 24;
        // Returns before any shop data is read, so a player without a town never reaches the stats
        // below.
        if (!hasTown()) {
            emptyState(g, x, y, cw, "Vous devez avoir une ville pour gérer des parcelles.", "");
            footer(g);
            return;
        }
        JsonObject shop = TownyClientState.object(TownyClientState.data(), "shop");
        JsonObject byType = TownyClientState.object(shop, "byType");
        boolean all = shopType.equals("all");

        int total, owned, fsale; double sval;
        // "all" reads totals from the shop object itself, while a single type reads its own entry
        // in byType, where the sale total sits under "value" instead of "saleValue"; missing keys
        // give 0.
        if (all) {
            total = TownyClientState.integer(shop, "total", 0);
            owned = TownyClientState.integer(shop, "owned", 0);
            fsale = TownyClientState.integer(shop, "forSale", 0);
            sval = shop.has("saleValue") ? shop.get("saleValue").getAsDouble() : 0;
        } else {
            JsonObject t = TownyClientState.object(byType, shopType);
            total = TownyClientState.integer(t, "total", 0);
            owned = TownyClientState.integer(t, "owned", 0);
            fsale = TownyClientState.integer(t, "forSale", 0);
            sval = t.has("value") ? t.get("value").getAsDouble() : 0;
        }
        // Four stat cards with 6px gaps; the last one takes the remainder, so with cw=496 the
        // widths are 119, 119, 119 and 121.
        int sw = (cw - 18) / 4;
        miniCard(g, x, y, sw, 28, cut(all ? "Parcelles" : typeLabelByKey(shopType), Math.max(4, sw / 6 - 1)), String.valueOf(total), all ? 0xFF58C8FF : typeColorByKey(shopType));
        miniCard(g, x + sw + 6, y, sw, 28, "Occupées", String.valueOf(owned), 0xFF63E06B);
        miniCard(g, x + (sw + 6) * 2, y, sw, 28, "En vente", String.valueOf(fsale), 0xFFFF9F43);
        miniCard(g, x + (sw + 6) * 3, y, cw - (sw + 6) * 3, 28, "Valeur en vente", moneyD(sval), 0xFFFFC83D);

        // Onglets de type (libellés courts si le panneau est étroit)
        boolean narrow = cw < 470;
        int ty = y + 32, tx = x;
        String[] ids = new String[PLOT_KINDS.length + 1];
        String[] labels = new String[PLOT_KINDS.length + 1];
        ids[0] = "all"; labels[0] = "Tous";
        for (int i = 0; i < PLOT_KINDS.length; i++) {
            ids[i + 1] = PLOT_KINDS[i][0];
            labels[i + 1] = narrow ? PLOT_KINDS[i][2] : PLOT_KINDS[i][1];
        }
        // Les onglets se répartissent sur toute la largeur du panneau.
        int tabsTw = 0;
        for (String s : labels) tabsTw += font.width(s);
        // Spare width after the label text and 2px separators is shared equally as padding,
        // clamped to 2..10px; with cw=496, seven tabs and 300px of text, (496-300-12)/7 = 26
        // becomes 10.
        int tabsGap = Math.max(2, Math.min(10, (cw - tabsTw - 2 * (ids.length - 1)) / ids.length));
        for (int i = 0; i < ids.length; i++) {
            int bw = font.width(labels[i]) + tabsGap;
            // The last tab is stretched so the row reaches the right edge of the content area.
            if (i == ids.length - 1) bw = Math.max(bw, x + cw - tx); // le dernier atteint le bord droit
            button(g, tx, ty, bw, 14, labels[i], null, null, "stype", ids[i], "", true);
            // Underlines the active tab, in blue for "Tous" and in the type's own colour
            // otherwise.
            if (ids[i].equals(shopType)) rect(g, tx + 2, ty + 12, bw - 4, 2, i == 0 ? 0xFF58C8FF : typeColorByKey(ids[i]));
            tx += bw + 2;
        }

        // Filtrage par type.
        JsonArray plots = TownyClientState.array(shop, "plots");
        List<JsonObject> filtered = new ArrayList<>();
        for (JsonElement el : plots) {
            JsonObject pl = obj(el);
            // Plots with no "type" key count as "default".
            if (all || shopType.equals(TownyClientState.string(pl, "type", "default"))) filtered.add(pl);
        }

        int ROWS = 5;
        int bodyY = y + 50, rowH = 16;
        int listH = ROWS * rowH + 4, listW = cw * 62 / 100;
        card(g, x, bodyY, listW, listH);
        // Same clamp as the world list, here against five visible rows.
        int maxScroll = Math.max(0, filtered.size() - ROWS);
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        if (filtered.isEmpty()) {
            ctr(g, all ? "Aucune parcelle." : "Aucune parcelle de ce type.", x + listW / 2, bodyY + 28, 0xFF9FB0CC);
            if (!all) ctr(g, "Placez-vous sur un chunk puis « Chunk actuel → " + typeLabelByKey(shopType) + " ».",
                    x + listW / 2, bodyY + 42, 0xFF9FB0CC);
        }
        for (int r = 0; r < ROWS && r + scroll < filtered.size(); r++) {
            JsonObject pl = filtered.get(r + scroll);
            int yy = bodyY + 2 + r * rowH;
            // Alternating shades set even and odd rows apart.
            rect(g, x + 2, yy, listW - 22, 15, r % 2 == 0 ? 0xFF1A2A45 : 0xFF152139);
            boolean sale = TownyClientState.bool(pl, "forSale", false);
            String pt = TownyClientState.string(pl, "type", "default");
            rect(g, x + 6, yy + 4, 6, 7, typeColorByKey(pt));
            txt(g, cut(TownyClientState.string(pl, "coords", "?"), 10), x + 16, yy + 4, 0xFFF2F4FA);
            txt(g, cut(typeLabelByKey(pt), 8), x + listW * 26 / 100, yy + 4, typeColorByKey(pt));
            txt(g, cut(TownyClientState.string(pl, "owner", "?"), 9), x + listW * 48 / 100, yy + 4, 0xFF9FB0CC);
            // A price is shown only for plots flagged for sale, and a missing price shows as 0.
            String price = sale ? moneyD(pl.has("price") ? pl.get("price").getAsDouble() : 0) : "";
            txt(g, price, x + listW - 26 - font.width(price), yy + 4, 0xFFFFC83D);
        }
        scrollButtons(g, x + listW - 18, bodyY + 2, bodyY + listH - 2, maxScroll);

        // Propriétaires (sur ce type)
        int rx = x + listW + 8, rw = cw - listW - 8;
        card(g, rx, bodyY, rw, listH);
        txt(g, "Propriétaires", rx + 8, bodyY + 6, 0xFFFFC83D);
        // Insertion order is kept, so the five owners listed are the first ones found in plot
        // order; plots owned by "Ville", which is also the default for a missing owner, are not
        // counted.
        Map<String, Integer> owners = new LinkedHashMap<>();
        for (JsonObject pl : filtered) {
            String o = TownyClientState.string(pl, "owner", "Ville");
            if (!o.equals("Ville")) owners.merge(o, 1, Integer::sum);
        }
        if (owners.isEmpty()) txt(g, "Aucun propriétaire", rx + 8, bodyY + 22, 0xFF9FB0CC);
        int n = 0;
        for (Map.Entry<String, Integer> e : owners.entrySet()) {
            // Only five owners fit in the card, and the rest are silently dropped.
            if (n >= 5) break;
            txt(g, cut(e.getKey(), Math.max(6, (rw - 40) / 6)), rx + 8, bodyY + 20 + n * 11, 0xFFF2F4FA);
            String cntS = "×" + e.getValue();
            txt(g, cntS, rx + rw - 8 - font.width(cntS), bodyY + 20 + n * 11, 0xFF9FB0CC);
            n++;
        }

        // Barre d'actions
        int ay = bodyY + listH + 6;
        // While a text field is being edited, the action buttons are replaced by the input row at
        // the same height.
        if (inputAction != null) {
            inputRow(g, ay);
        } else {
            double tax = shop.has("plotTax") ? shop.get("plotTax").getAsDouble() : 0;
            int hbw = (cw - 8) / 2;
            // Under "Tous" no target type exists, so the button turns into a disabled noop that
            // shows a hint; otherwise it sends plot_set_type with the selected type.
            button(g, x, ay, hbw, 20, cut(all ? "Chunk actuel → type…" : "Chunk actuel → " + typeLabelByKey(shopType), Math.max(8, (hbw - 30) / 6)), null, SHOPI,
                    all ? "noop" : "act", all ? "Choisissez d'abord un type ci-dessus." : "plot_set_type", all ? "" : shopType, !all);
            button(g, x + hbw + 8, ay, cw - hbw - 8, 20, "Mettre en vente ce chunk", null, COIN, "focus", "plot_forsale", "", true);
            double pmax = shop.has("maxPrice") ? shop.get("maxPrice").getAsDouble() : 0;
            // The maximum price is appended only when it is positive.
            txt(g, cut("Taxe commerce : " + moneyD(tax) + " / parcelle"
                    + (pmax > 0 ? " · Prix de vente max : " + moneyD(pmax) : ""), Math.max(20, cw / 6)), x, ay + 26, 0xFF9FB0CC);
        }
        footer(g);
    }

    // --- formatage ------------------------------------------------------------------------------

    private static String compact(double v) {
        // Thresholds compare the absolute value, so negatives keep their sign: 1 234 567 gives
        // "1.2M", 12 345 gives "12k", 1 500 gives "1.5k", 42.0 gives "42" and 3.5 gives "3.5".
        // String.format follows the default locale, so the decimal mark may be a comma.
        double a = Math.abs(v);
        if (a >= 1_000_000) return String.format("%.1fM", v / 1_000_000);
        if (a >= 10_000) return String.format("%.0fk", v / 1000);
        if (a >= 1_000) return String.format("%.1fk", v / 1000);
        return v == Math.floor(v) ? String.format("%.0f", v) : String.format("%.1f", v);
    }

    private static String spanLabel(long ms) {
        // Negative spans are clamped to 0, and every unit is truncated: 90 minutes gives "1 h" and
        // 50 hours gives "2 j".
        long m = Math.max(0, ms) / 60000;
        if (m < 60) return m + " min";
        long h = m / 60;
        if (h < 48) return h + " h";
        return h / 24 + " j";
    }

    /*
     * Draws three town panels (bank, quests and member statistics), each rebuilt on every frame from
     * the JSON snapshot held by TownyClientState. Every draw method follows the same order: open,
     * frame and header, then an early empty state when there is no town, then cards, list and buttons,
     * and footer last on both paths. Labels that depend on time are carried forward between syncs by
     * adding the time elapsed since TownyClientState.lastUpdate(). Buttons are given an action kind
     * and a value, such as focus/town_deposit or ssort/contrib, rather than callbacks. The fields
     * scroll, statsSort, questTab and inputAction keep their values across frames.
     */

    /**
     * Paints the bank page: four summary cards, a balance curve on the left, paged transaction
     * history on the right, a fee line, then either the deposit and withdraw buttons or the input
     * row.
     */
    private void drawBank(GuiGraphicsExtractor g) {
        open(520, 256);
        frame(g);
        header(g, "Banque de ville – Détails", COIN);
        int x = px + 12, y = py + 38, pw2 = pw - 24;

        if (!hasTown()) {
            emptyState(g, x, y, pw2, "Vous devez avoir une ville pour consulter sa banque.", "");
            footer(g);
            return;
        }
        JsonObject b = TownyClientState.object(TownyClientState.data(), "bank");
        double balance = b.has("balance") ? b.get("balance").getAsDouble() : 0;
        double dailyCost = b.has("dailyCost") ? b.get("dailyCost").getAsDouble() : 0;
        // A default of -1 keeps the Autonomy card on its "< 1 jour" branch when the server sends
        // no value.
        double daysLeft = b.has("daysLeft") ? b.get("daysLeft").getAsDouble() : -1;
        // The server's "now" anchors every server timestamp; without it the local time of the sync
        // is used.
        long now = b.has("now") ? b.get("now").getAsLong() : TownyClientState.lastUpdate();
        long nextMs = b.has("nextMs") ? b.get("nextMs").getAsLong() : 0L;
        // Prochain prélèvement décompté en temps réel, entre deux synchros.
        long tick = System.currentTimeMillis() - TownyClientState.lastUpdate();
        // The remaining time is the server gap minus the local time since sync. With nextMs = now
        // + 3600000 and tick = 600000, spanLabel receives 3000000 ms.
        String nextLabel = nextMs == 0 ? "?" : "dans " + spanLabel(nextMs - now - tick);

        // --- 4 stat-cards ---
        int cw = (pw2 - 18) / 4;
        miniCard(g, x, y, cw, 28, "Solde", moneyD(balance), 0xFF63E06B);
        miniCard(g, x + cw + 6, y, cw, 28, "Coût par jour", moneyD(dailyCost), dailyCost > 0 ? 0xFFFF6B6B : 0xFF9FB0CC);
        miniCard(g, x + (cw + 6) * 2, y, cw, 28, "Prochain prélèvement", nextLabel, 0xFF58C8FF);
        // No cost shows "Aucun frais". Otherwise the value is the day count, or "< 1 jour", and it
        // turns red below three days.
        miniCard(g, x + (cw + 6) * 3, y, pw2 - (cw + 6) * 3, 28, "Autonomie",
                dailyCost <= 0 ? "Aucun frais" : (daysLeft < 1 ? "< 1 jour" : String.format("%.0f jour(s)", daysLeft)),
                daysLeft < 3 && dailyCost > 0 ? 0xFFFF6B6B : 0xFFF2F4FA);

        // --- Graphe (avec axes) + historique à droite ---
        int top = y + 34;
        // The chart takes 54% of the width and the history list takes the rest after an 8-pixel
        // gap.
        int chartW = pw2 * 54 / 100, ch = 88;
        int listX = x + chartW + 8, listW = pw2 - chartW - 8;
        card(g, x, top, chartW, ch);

        JsonArray pts = TownyClientState.array(b, "points");
        List<double[]> series = new ArrayList<>();
        for (JsonElement e : pts) {
            // Each point is a [time, balance] pair; missing entries read as 0.
            JsonArray a = e.getAsJsonArray();
            series.add(new double[]{TownyClientState.dblAt(a, 0, 0), TownyClientState.dblAt(a, 1, 0)});
        }
        // The closing point sits at the server time moved forward by tick, so the curve always
        // ends at the current balance.
        series.add(new double[]{now + tick, balance}); // le solde courant clôt la courbe

        int gx = x + 44, gy = top + 8;
        // With ch = 88, plotH is 64 after an 8-pixel top margin and a 16-pixel band for the time
        // labels.
        int plotW = chartW - 44 - 8, plotH = ch - 8 - 16;
        // There are at least two points once the history holds any point, because the current
        // balance is always appended.
        if (series.size() < 2) {
            ctr(g, "Pas encore d'historique.", x + chartW / 2, top + 30, 0xFF9FB0CC);
            ctr(g, "Il se remplit à chaque transaction.", x + chartW / 2, top + 44, 0xFF9FB0CC);
        } else {
            double t0 = series.get(0)[0];
            double t1 = series.get(series.size() - 1)[0];
            if (t1 - t0 < 60000)
                t1 = t0 + 60000; // fenêtre minimale d'1 min : un seul point ne sature pas l'axe
            double vmin = Double.MAX_VALUE, vmax = -Double.MAX_VALUE;
            for (double[] p : series) {
                vmin = Math.min(vmin, p[1]);
                vmax = Math.max(vmax, p[1]);
            }
            // A flat series would make vmax - vmin zero and divide by zero further down, so the
            // range is widened by 1 on each side. The 8% padding then keeps the line away from the
            // edges.
            if (vmax - vmin < 1) {
                vmin -= 1;
                vmax += 1;
            }
            double pad = (vmax - vmin) * 0.08;
            vmin -= pad;
            vmax += pad;
            // axes + 3 lignes de grille
            rect(g, gx - 1, gy, 1, plotH, 0xFF2A4468);
            rect(g, gx - 1, gy + plotH, plotW + 1, 1, 0xFF2A4468);
            for (int k = 1; k < 4; k++)
                rect(g, gx, gy + plotH * k / 4, plotW, 1, 0x18FFFFFF);
            // courbe : dégradé sous la courbe + barre par colonne
            int prevPy = -1, idx = 0;
            // One time sample per pixel column. Each column holds the value of the last point at
            // or before its time, which draws a step curve.
            for (int i = 0; i < plotW; i++) {
                double ti = t0 + (t1 - t0) * i / Math.max(1, plotW - 1);
                // idx only moves forward, so this relies on the points arriving in ascending time
                // order.
                while (idx + 1 < series.size() && series.get(idx + 1)[0] <= ti)
                    idx++;
                double vi = series.get(idx)[1];
                // The value is mapped linearly onto the plot height, with larger values higher up.
                // With vmin 90, vmax 110, plotH 64 and vi 100, py2 = gy + 32.
                int py2 = gy + plotH - (int) Math.round((vi - vmin) / (vmax - vmin) * plotH);
                // Clamped to the plot so a rounding step cannot draw on the axis or above the top.
                py2 = Math.max(gy, Math.min(gy + plotH - 1, py2));
                g.fillGradient(gx + i, py2, gx + i + 1, gy + plotH, 0x3855E0E0, 0x0855E0E0);
                // The first column has no previous height and draws a single point. Later columns
                // draw a vertical run from the previous height to the current one, so sudden jumps
                // stay joined.
                int pyFrom = prevPy < 0 ? py2 : Math.min(prevPy, py2);
                int pyTo = prevPy < 0 ? py2 : Math.max(prevPy, py2);
                rect(g, gx + i, pyFrom, 1, pyTo - pyFrom + 2, 0xFF58C8FF); // relie les bonds entre colonnes
                prevPy = py2;
            }
            // libellés axes
            txt(g, compact(vmax), x + 6, gy - 2, 0xFF9FB0CC);
            txt(g, compact(vmin), x + 6, gy + plotH - 8, 0xFF9FB0CC);
            // The left label gives the length of the window, which is at least one minute because
            // of the earlier extension.
            txt(g, "il y a " + spanLabel((long) (t1 - t0)), gx, gy + plotH + 4, 0xFF9FB0CC);
            String maintenant = "maintenant";
            txt(g, maintenant, gx + plotW - font.width(maintenant), gy + plotH + 4, 0xFF9FB0CC);
        }

        // --- Historique avec pagination ---
        JsonArray hist = TownyClientState.array(b, "history");
        int rowH = 16, rows = 5;
        card(g, listX, top, listW, ch);
        int maxScroll = Math.max(0, hist.size() - rows);
        // Clamping happens before the empty check, so an empty history forces scroll to 0.
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        if (hist.isEmpty()) {
            ctr(g, "Aucune transaction", listX + listW / 2 - 8, top + 34, 0xFF9FB0CC);
            ctr(g, "enregistrée pour l'instant.", listX + listW / 2 - 8, top + 46, 0xFF9FB0CC);
        }
        for (int i = 0; i < rows && i + scroll < hist.size(); i++) {
            JsonObject it = obj(hist.get(i + scroll));
            int ry = top + 4 + i * rowH;
            rect(g, listX + 2, ry, listW - 22, rowH - 1, i % 2 == 0 ? 0xFF1A2A45 : 0xFF152139);
            double a = it.has("amount") ? it.get("amount").getAsDouble() : 0;
            String amt = (a >= 0 ? "+" : "-") + moneyD(Math.abs(a));
            txt(g, cut(amt, 9), listX + 6, ry + 4, a >= 0 ? 0xFF63E06B : 0xFFFF6B6B);
            // The server timestamp is moved onto the local clock by the offset between the server's
            // now and the local time of that sync before ago formats it.
            long ago = it.has("t") ? it.get("t").getAsLong() - (now - TownyClientState.lastUpdate()) : 0L;
            String agoS = ago(ago);
            txt(g, agoS, listX + listW - 24 - font.width(agoS), ry + 4, 0xFF9FB0CC);
            // The free pixel width between the amount and the age is divided by 6 to give the
            // budget for cut, with a floor of 4.
            int wmax = Math.max(4, (listW - 24 - 58 - font.width(agoS)) / 6); // ancré juste après le montant
            txt(g, cut(TownyClientState.string(it, "who", "?"), wmax), listX + 58, ry + 4, 0xFFF2F4FA);
        }
        scrollButtons(g, listX + listW - 18, top + 2, top + ch - 2, maxScroll);

        // --- méta + actions ---
        double upkeep = b.has("upkeep") ? b.get("upkeep").getAsDouble() : 0;
        double penalty = b.has("penalty") ? b.get("penalty").getAsDouble() : 0;
        double nation = b.has("nationTax") ? b.get("nationTax").getAsDouble() : 0;
        // The fee line is cut to a budget of one sixth of the width, and never less than 20.
        txt(g, cut("Frais/jour : entretien " + moneyD(upkeep) + " · pénalité " + moneyD(penalty)
                + " · taxe nation " + moneyD(nation), Math.max(20, pw2 / 6)), x, top + ch + 5, 0xFF9FB0CC);

        int by = top + ch + 17;
        // While inputAction is set, the input row takes the place of both buttons.
        if (inputAction != null) {
            inputRow(g, by - 4);
        } else {
            int hw = (pw2 - 8) / 2;
            button(g, x, by, hw, 20, "Déposer de l'argent", null, COIN, "focus", "town_deposit", "", true);
            button(g, x + hw + 8, by, pw2 - hw - 8, 20, "Retirer de l'argent", null, GOLDCHEST, "focus",
                    "town_withdraw", "", true);
        }
        footer(g);
    }

    /**
     * Paints the quest page. questTab picks either the daily list under quests.daily or the
     * permanent list under quests, and each row shows an icon, the title, the reward, a progress
     * bar and a claim button or a claimed marker.
     */
    private void drawQuests(GuiGraphicsExtractor g) {
        open(520, 256);
        frame(g);
        header(g, "Quêtes & objectifs de ville", SCROLLI);
        int x = px + 12, y = py + 38, pw2 = pw - 24;
        if (!hasTown()) {
            emptyState(g, x, y, pw2, "Rejoignez ou créez une ville pour relever des objectifs.", "");
            footer(g);
            return;
        }
        JsonObject q = TownyClientState.object(TownyClientState.data(), "quests");
        boolean daily = questTab.equals("daily");
        JsonObject dq = TownyClientState.object(q, "daily");
        JsonArray list = daily ? TownyClientState.array(dq, "list") : TownyClientState.array(q, "list");
        // canClaim gates every claim button and also dims the header text.
        boolean open = TownyClientState.bool(q, "canClaim", false);
        int done = 0;
        for (JsonElement e : list)
            if (TownyClientState.bool(obj(e), "claimed", false))
                done++;
        // delta is in seconds because resetIn is in seconds. With resetIn = 7200 and delta = 120,
        // resetM = 7080 / 60 = 118 minutes, and a countdown that has run out is held at 0.
        long delta = (System.currentTimeMillis() - TownyClientState.lastUpdate()) / 1000L;
        long resetM = Math.max(0, (dq.has("resetIn") ? dq.get("resetIn").getAsLong() - delta : 0) / 60);
        String head = daily
                ? "Quotidiennes : " + done + "/" + list.size() + " · renouvellement dans " + duration(resetM)
                : "Permanentes : " + done + "/" + list.size() + " réclamées";
        txt(g, cut(head, Math.max(12, (pw2 - 214) / 6)), x, y, open ? 0xFFF2F4FA : 0xFF9FB0CC);
        int tw = 104;
        // A leading dot marks the active tab; both buttons send the qtab action with the tab key.
        button(g, x + pw2 - tw * 2 - 6, y - 4, tw, 14, (daily ? "● " : "") + "Quotidiennes", null, null, "qtab", "daily", "",
                true);
        button(g, x + pw2 - tw, y - 4, tw, 14, (daily ? "" : "● ") + "Permanentes", null, null, "qtab", "perm", "", true);
        int rowH = 30, rows = 5;
        int ly = y + 12, lh = rows * rowH + 4;
        card(g, x, ly, pw2, lh);
        int maxScroll = Math.max(0, list.size() - rows);
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        if (list.isEmpty())
            ctr(g, TownyClientState.bool(daily ? dq : q, "enabled", true) ? "Aucune quête configurée sur ce serveur."
                    : "Les quêtes sont désactivées.", x + pw2 / 2, ly + lh / 2 - 4, 0xFF9FB0CC);
        for (int i = 0; i < rows && i + scroll < list.size(); i++) {
            JsonObject it = obj(list.get(i + scroll));
            int ry = ly + 2 + i * rowH;
            boolean claimed = TownyClientState.bool(it, "claimed", false);
            // target defaults to 1, so a quest without one is ready as soon as progress reaches 1.
            double target = it.has("target") ? it.get("target").getAsDouble() : 1;
            double progress = it.has("progress") ? it.get("progress").getAsDouble() : 0;
            // Ready means the target is reached and the quest is not yet claimed; this choice
            // drives the icon, the colors and the button.
            boolean ready = progress >= target && !claimed;
            rect(g, x + 2, ry, pw2 - 26, rowH - 2, i % 2 == 0 ? 0xFF1A2A45 : 0xFF152139);
            icon(g, x + 6, ry + 3, 1, claimed ? STAR : (ready ? GOLDCHEST : SCROLLI));
            txt(g, cut(TownyClientState.string(it, "title", "Quête"), Math.max(10, (pw2 - 140) / 6)), x + 18, ry + 3,
                    claimed ? 0xFF63E06B : (ready ? 0xFFFFC83D : 0xFFF2F4FA));
            String rew = TownyClientState.string(it, "reward", "");
            if (!rew.isEmpty())
                txt(g, cut("Récompense : " + rew, Math.max(10, (pw2 - 140) / 6)), x + 18, ry + 13, 0xFF9FB0CC);
            // by is the button's top edge and bx its left edge, 26 pixels from the right to leave
            // room for the scroll buttons.
            int bw = 76, by = ry + 4, bx = x + pw2 - bw - 26;
            String pr = (int) progress + " / " + (int) target;
            // The bar fills the space between the title column and the progress text, and is at
            // least 30 wide.
            int barW = Math.max(30, bx - 8 - font.width(pr) - 6 - (x + 18));
            // A target of zero or less shows a full bar instead of dividing by it.
            bar(g, x + 18, ry + 22, barW, 5, target <= 0 ? 1 : progress / target,
                    claimed ? 0xFF63E06B : (ready ? 0xFFFFC83D : 0xFF58C8FF));
            txt(g, pr, x + 18 + barW + 6, ry + 20, 0xFF9FB0CC);
            if (claimed) {
                txt(g, "✔ Réclamée", bx + 6, by + 6, 0xFF63E06B);
            } else {
                // Only a ready quest with canClaim sends act with the tab's claim action and the
                // quest id. Otherwise the button sends noop, carries the reason text in the action
                // slot and is drawn disabled.
                button(g, bx, by, bw, 20, "Réclamer", null, null, (ready && open) ? "act" : "noop",
                        ready && open ? (daily ? "quest_claim_daily" : "quest_claim") : (ready
                                ? "Seul le maire peut réclamer."
                                : "Objectif pas encore atteint."),
                        ready && open ? TownyClientState.string(it, "id", "") : "", ready && open);
            }
        }
        scrollButtons(g, x + pw2 - 20, ly + 2, ly + lh - 2, maxScroll);
        footer(g);
    }

    /**
     * Paints the statistics page: four summary cards, then a member ranking sorted by statsSort
     * with five rows per page and three buttons that change the sort.
     */
    private void drawStats(GuiGraphicsExtractor g) {
        open(520, 256);
        frame(g);
        header(g, "Statistiques de la ville", CHARTI);
        int x = px + 12, y = py + 38, pw2 = pw - 24;
        if (!hasTown()) {
            emptyState(g, x, y, pw2, "Rejoignez ou créez une ville pour voir ses statistiques.", "");
            footer(g);
            return;
        }
        JsonObject st = TownyClientState.object(TownyClientState.data(), "stats");
        JsonArray members = TownyClientState.array(st, "members");
        // The total takes the larger of the listed members and the town's membersCount, so the
        // active count never reads above it.
        int total = Math.max(members.size(), TownyClientState.integer(town(), "membersCount", members.size()));

        // --- 4 stat-cards ---
        int cw = (pw2 - 18) / 4;
        long totalMin = st.has("totalPlayMinutes") ? st.get("totalPlayMinutes").getAsLong() : 0;
        double totalContrib = st.has("totalContributed") ? st.get("totalContributed").getAsDouble() : 0;
        miniCard(g, x, y, cw, 28, "Citoyens actifs (7 j)", TownyClientState.integer(st, "active7d", 0) + " / " + total, 0xFF63E06B);
        miniCard(g, x + cw + 6, y, cw, 28, "En ligne", String.valueOf(TownyClientState.integer(town(), "onlineCount", 0)), 0xFF58C8FF);
        miniCard(g, x + (cw + 6) * 2, y, cw, 28, "Temps de jeu total", duration(totalMin), 0xFF9FB0CC);
        miniCard(g, x + (cw + 6) * 3, y, pw2 - (cw + 6) * 3, 28, "Contributions", moneyD(totalContrib), 0xFFFFC83D);

        // --- Classement triable (défaut : temps de jeu) ---
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : members)
            rows.add(obj(e));
        // statsSort is copied into a final local so the comparator lambda can capture it.
        final String s = statsSort;
        // Every order is descending because b is compared with a, and missing fields count as 0.
        // Any key other than last or contrib falls back to play time. With play times 30, 120 and
        // 45, the order is 120, 45, 30.
        rows.sort((a, b) -> switch (s) {
            case "last" -> Long.compare(b.has("lastOnline") ? b.get("lastOnline").getAsLong() : 0,
                    a.has("lastOnline") ? a.get("lastOnline").getAsLong() : 0);
            case "contrib" -> Double.compare(b.has("contributed") ? b.get("contributed").getAsDouble() : 0,
                    a.has("contributed") ? a.get("contributed").getAsDouble() : 0);
            default -> Long.compare(b.has("playMinutes") ? b.get("playMinutes").getAsLong() : 0,
                    a.has("playMinutes") ? a.get("playMinutes").getAsLong() : 0);
        });

        int top = y + 34;
        int rowH = 16, rows2 = 5;
        int lh = 16 + rows2 * rowH + 4;
        card(g, x, top, pw2, lh);
        rect(g, x + 2, top + 2, pw2 - 24, 12, 0xFF0C1626);
        txt(g, "#", x + 8, top + 4, 0xFF9FB0CC);
        txt(g, "CITOYEN", x + 26, top + 4, 0xFF9FB0CC);
        // The header of the active sort column is drawn in gold.
        txt(g, "TEMPS DE JEU", x + pw2 * 36 / 100, top + 4, s.equals("play") ? 0xFFFFC83D : 0xFF9FB0CC);
        txt(g, "DERNIÈRE CO.", x + pw2 * 56 / 100, top + 4, s.equals("last") ? 0xFFFFC83D : 0xFF9FB0CC);
        txt(g, "CONTRIBUÉ", x + pw2 * 76 / 100, top + 4, s.equals("contrib") ? 0xFFFFC83D : 0xFF9FB0CC);
        int ly = top + 16;
        int maxScroll = Math.max(0, rows.size() - rows2);
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        for (int i = 0; i < rows2 && i + scroll < rows.size(); i++) {
            JsonObject it = rows.get(i + scroll);
            // The rank counts from the top of the whole sorted list, not from the visible page, so
            // scrolling keeps the numbering right.
            int rank = i + scroll + 1, ry = ly + i * rowH;
            rect(g, x + 2, ry, pw2 - 24, rowH - 1, i % 2 == 0 ? 0xFF1A2A45 : 0xFF152139);
            // Rank 1 gets the trophy, ranks 2 and 3 the star, and all others their number.
            if (rank <= 3)
                icon(g, x + 5, ry + 4, 1, rank == 1 ? TROPHY : STAR);
            else
                txt(g, String.valueOf(rank), x + 8, ry + 4, 0xFF9FB0CC);
            boolean online = TownyClientState.bool(it, "online", false);
            rect(g, x + 22, ry + 5, 4, 4, online ? 0xFF63E06B : 0xFF6B7488);
            txt(g, cut(TownyClientState.string(it, "name", "?"), 12), x + 30, ry + 4, 0xFFF2F4FA);
            txt(g, duration(it.has("playMinutes") ? it.get("playMinutes").getAsLong() : 0), x + pw2 * 36 / 100, ry + 4, 0xFFF2F4FA);
            // Online members show "En ligne" instead of the time since their last login.
            txt(g, online ? "En ligne" : ago(it.has("lastOnline") ? it.get("lastOnline").getAsLong() : 0), x + pw2 * 56 / 100,
                    ry + 4, online ? 0xFF63E06B : 0xFF9FB0CC);
            txt(g, moneyD(it.has("contributed") ? it.get("contributed").getAsDouble() : 0), x + pw2 * 76 / 100, ry + 4,
                    0xFFFFC83D);
        }
        scrollButtons(g, x + pw2 - 20, top + 2, top + lh - 2, maxScroll);
        int tr = top + lh + 6;
        int tw = (pw2 - 12) / 3;
        // Each sort button sends ssort with the key that the comparator above switches on.
        button(g, x, tr, tw, 18, "Tri : temps de jeu", null, null, "ssort", "play", "", true);
        button(g, x + tw + 6, tr, tw, 18, "Tri : contributions", null, null, "ssort", "contrib", "", true);
        button(g, x + (tw + 6) * 2, tr, pw2 - (tw + 6) * 2, 18, "Tri : connexion", null, null, "ssort", "last", "", true);
        footer(g);
    }

    /*
     * Client-side Minecraft screen that draws several Towny panels (a secondary menu, appearance
     * settings, plot permissions, help) and the logic behind a chunk map viewport. Every draw pass
     * lays out widgets relative to the window box px, py, pw, ph and appends one Hit per clickable
     * region to hits, so a pointer position can later be matched to a kind and its arguments. The map
     * keeps its own view state: a centre in chunk coordinates (NaN while auto-centred), a zoom index
     * into ZOOMS, and the press/drag gesture fields. mapMaintain decides when to ask the server for a
     * fresh map, and mapPressStart then mapDrag turn pointer movement into either a chunk selection or
     * a pan.
     */

    /* ====================================================================================
                                            Menu 2
       ==================================================================================== */

    private void drawMenu2(GuiGraphicsExtractor g)
    {
        // Runs first, because every coordinate below is derived from px, py, pw and ph.
        open(440, 238);
        frame(g);
        // Style 0 (listed as "Classique" in the settings) gets a custom branded header; other
        // styles use the shared header.
        if (TownyStyle.mode() != TownyStyle.CLASSIC)
            header(g, "Menu Towny – Plus", SHIELD);
        else
        {
            glow(g, px + 14, py + 10, 28, 28, 0xFFFFC83D, 22);
            icon(g, px + 16, py + 12, 3, SHIELD);
            // Bold text one pixel right and down in a dark colour, drawn before the title at px +
            // 54, py + 14, so it shows as a shadow.
            g.text(font, Component.literal("DRARONOR").withStyle(ChatFormatting.BOLD),
                   px + 55, py + 15, TownyTheme.map(0xFF5A3F00, false), false);
            title(g, "DRARONOR", px + 54, py + 14, 0xFFFFC83D);
            title(g, "Towny – Plus", px + 54, py + 27, 0xFF58C8FF);
        }
        gradBox(g, px + 12, py + 46, pw - 24, 16, 0xFF14233C, 0xFF0A1322);
        roundBorder(g, px + 12, py + 46, pw - 24, 16, 0xFF2A4468);
        // reflet lumineux haut
        rect(g, px + 14, py + 47, pw - 28, 1, 0x14FFFFFF);
        // accroche
        ctr(g, "✦ Nations, monde, commerces, quêtes et statistiques ✦", px + pw / 2, py + 50, 0xFFFFC83D);
        // Three parallel tables indexed the same way: label, subtitle and target key, then the
        // icon, then the accent colour of each tile.
        drawTiles(g, new String[][]{
            {"Nation",           "Diplomatie & villes",     "NATION"},
            {"Carte du monde",   "Villes & nations",        "WORLD"},
            {"Boutique",         "Commerces de la ville",   "SHOP"},
            {"Quêtes",           "Objectifs & primes",      "QUESTS"},
            {"Statistiques",     "Activité & banque",       "STATS"},
            {"Réglages",         "Thème, taille, sons",     "SETTINGS"} }, new String[][]{FLAG, GLOBE, SHOPI, SCROLLI,
            CHARTI, GEAR}, new int[]{0xFFD9534F, 0xFF4DA3FF, 0xFFFFC83D, 0xFFE8D9B0, 0xFF5CC85C, 0xFFB5BFD1});
        // Centred 140-pixel button whose hit is kind "go" with target "MENU".
        button(g, px + pw / 2 - 70, py + ph - 24, 140, 18, "‹ Menu principal", null, null, "go", "MENU", "", true);
        // Status line sits 4 pixels below the window, outside its frame.
        drawStatus(g, py + ph + 4, true);
    }

    private void drawSettings(GuiGraphicsExtractor g)
    {
        open(440, 262);
        frame(g);
        header(g, "Réglages – Apparence", GEAR);
        int x = px + 12, y = py + 38, w = pw - 24;

        txt(g, "Style du menu", x, y, 0xFFFFC83D);
        // Three equal buttons with two 8-pixel gaps: with pw 440, w is 416 and each button is (416
        // - 16) / 3 = 133 pixels wide.
        int sw = (w - 16) / 3;
        String[] styleNames = {"Hub", "Verre", "Classique"};
        // Display order differs from mode values (Hub = 1, Verre = 2, Classique = 0), so the hit
        // stores the mode value, not the loop index.
        int[] styleVal      = {TownyStyle.HUB, TownyStyle.VERRE, TownyStyle.CLASSIC};
        for (int i = 0; i < 3; i++)
        {
            int bx = x + i * (sw + 8), by = y + 12;
            boolean on = TownyStyle.mode() == styleVal[i], hh = inside(bx, by, sw, 18);
            gradBox(g, bx, by, sw, 18, hh ? 0xFF3A5A8C : 0xFF2A3D5E, hh ? 0xFF223A60 : 0xFF182640);
            roundBorder(g, bx, by, sw, 18, on ? 0xFFFFC83D : hh ? 0xFF58C8FF : 0xFF4B5F82);
            ctr(g, styleNames[i] + (on ? " ✔" : "") + (styleVal[i] == TownyStyle.HUB ? " (défaut)" : ""),
                bx + sw / 2, by + 5, on ? 0xFFFFC83D : 0xFFF2F4FA);
            hits.add(new Hit(bx, by, sw, 18, "style", String.valueOf(styleVal[i]), ""));
        }
        y += 36;

        // ── Thème ──
        txt(g, "Thème", x, y, 0xFFFFC83D);
        // miniatures de couleurs par thème (fond / panneau / accent / texte)
        int[][] mini = {
            {0xFF101C30, 0xFF1E2C44, 0xFF3A86C8, 0xFFF2F4FA},
            {0xFFE4EAF3, 0xFFC9D3E3, 0xFF3A86C8, 0xFF0D1426},
            {0xFF241A0E, 0xFF3A2A14, 0xFFD9A441, 0xFFF8EBD0} };
        // Same split as the style row: (416 - 16) / 3 = 133 pixels per theme preview.
        int gap = 8, tw = (w - gap * 2) / 3;
        for (int i = 0; i < 3; i++)
        {
            int tx = x + i * (tw + gap), ty = y + 12;
            // Theme index i is the mode value itself, unlike the style buttons.
            boolean on = TownyTheme.mode() == i, hh = inside(tx, ty, tw, 44);
            g.fill(tx, ty, tx + tw, ty + 44, on ? 0xFFFFC83D : hh ? 0xFF58C8FF : 0xFF4B5F82);   // liseré
            g.fill(tx + 1, ty + 1, tx + tw - 1, ty + 43, mini[i][0]);                            // aperçu
            g.fill(tx + 6, ty + 5, tx + tw - 6, ty + 15, mini[i][1]);                             // panneau
            g.fill(tx + 6, ty + 5, tx + tw - 6, ty + 7, mini[i][2]);                              // bande accent
            g.fill(tx + 6, ty + 19, tx + 6 + (tw - 12) / 2, ty + 23, mini[i][3]);                 // texte clair
            g.fill(tx + tw - 18, ty + 18, tx + tw - 6, ty + 27, mini[i][2]);                      // bouton accent
            ctr(g, TownyTheme.NAMES[i] + (on ? "  ✔" : ""), tx + tw / 2, ty + 31,
                on ? 0xFFFFC83D : 0xFFF2F4FA);
            hits.add(new Hit(tx, ty, tw, 44, "theme", String.valueOf(i), ""));
        }
        y += 62;

        // ── Taille de l'interface ──
        txt(g, "Taille de l'interface", x, y, 0xFFFFC83D);
        // Width adapts to the number of scales: with 4 entries, (416 - 3 * 8) / 4 = 98 pixels
        // each.
        int cn = TownyTheme.SCALES.length, cw = (w - gap * (cn - 1)) / cn;
        for (int i = 0; i < cn; i++)
        {
            int sx = x + i * (cw + gap), sy = y + 12;
            boolean on = TownyTheme.scalePct() == TownyTheme.SCALES[i], hh = inside(sx, sy, cw, 18);
            gradBox(g, sx, sy, cw, 18, hh ? 0xFF3A5A8C : 0xFF2A3D5E, hh ? 0xFF223A60 : 0xFF182640);
            roundBorder(g, sx, sy, cw, 18, on ? 0xFFFFC83D : hh ? 0xFF58C8FF : 0xFF4B5F82);
            ctr(g, TownyTheme.SCALES[i] + " %", sx + cw / 2, sy + 5, on ? 0xFFFFC83D : 0xFFF2F4FA);
            hits.add(new Hit(sx, sy, cw, 18, "uiscale", String.valueOf(TownyTheme.SCALES[i]), ""));
        }
        // si la fenêtre est trop petite, le menu ne peut pas atteindre le % choisi : on l'indique
        int chosen = TownyTheme.scalePct(), real = Math.round(effScale * 100);
        // The warning only appears when enlarging beyond 100 % was not honoured, e.g. chosen 150
        // with effScale 1.25 shows "Limitée à 125 %".
        if (chosen > 100 && real < chosen)
            txt(g, "Limitée à " + real + " % par la taille de la fenêtre.", x, y + 34, 0xFF9FB0CC);
        else
            txt(g, "Agrandit ou réduit tout le menu.", x, y + 34, 0xFF9FB0CC);
        y += 50;

        // Toggle buttons: hit kinds "sounds" and "terrain" carry no arguments; the label reflects
        // the current state.
        button(g, x, y, 150, 18, "Sons : " + (TownySounds.enabled() ? "ON" : "OFF"), null, SPEAKER, "sounds", "", "", true);
        // fond de carte réel : on/off
        button(g, x + 160, y, 200, 18, "Fond de carte réel : " + (TownyTerrain.enabled() ? "ON" : "OFF"), null, GLOBE, "terrain", "", "", true);
        footer(g);
    }

    /* ====================================================================================
                               Fenêtre Permissions de la parcelle
       ==================================================================================== */

    private void drawPerms(GuiGraphicsExtractor g)
    {
        open(520, 256);
        frame(g);
        header(g, "Permissions de la parcelle", PLOT);
        int x = px + 12, y = py + 38, w = pw - 24;
        JsonObject m = currentPlot();
        // A non-empty selPlot means a plot was picked elsewhere; otherwise the plot under the
        // player is shown.
        boolean chosen = !selPlot.isEmpty();
        JsonObject pl = chosen ? plotByKey(selPlot) : null;

        // Only the current-plot path checks "claimed"; a selected plot goes straight on, even when
        // plotByKey finds nothing.
        if (!chosen && !TownyClientState.bool(m, "claimed", false))
        {
            emptyState(g, x, y, w, "Vous n'êtes pas sur une parcelle revendiquée.",
                       "Placez-vous sur la parcelle, ou sélectionnez-en une dans Territoire.");
            footer(g);
            return;
        }

        JsonObject perms;
        if (chosen)
        {
            // Permissions arrive as 16 characters, row-major: character i * 4 + j is '1' when role
            // i may do action j. Fewer than 16 leaves perms empty, which leads to the empty state
            // below.
            String bits = pl == null ? "" : TownyClientState.string(pl, "perms", "");
            perms = new JsonObject();
            if (bits.length() >= 16)
            {
                String[] rows = {"resident", "nation", "ally", "outsider"};
                for (int i = 0; i < 4; i++)
                {
                    JsonArray a = new JsonArray();
                    for (int j = 0; j < 4; j++) a.add(bits.charAt(i * 4 + j) == '1');
                    perms.add(rows[i], a);
                }
            }
            // Trimmed to max(20, w / 6) characters, about 6 pixels per glyph: with w = 496 that is
            // 82 characters.
            txt(g, cut("Parcelle sélectionnée " + selPlot.replace(",", ", ") + " – propriétaire : "
                + (pl == null ? "?" : TownyClientState.string(pl, "owner", "?")), Math.max(20, w / 6)),
                x, y, 0xFFFFC83D);
            // survol de la ligne : mémorise la parcelle pour l'infobulle
            if (pl != null && inside(x, y - 1, w, 11) && !modalActive())
            { tipPlot = pl; tipKey = selPlot; tipSelected = true; }
        }
        else
        {
            perms = TownyClientState.object(m, "perms");
            txt(g, cut("Parcelle " + TownyClientState.string(m, "chunkX", "") + ", "
                + TownyClientState.string(m, "chunkZ", "") + " – "
                + TownyClientState.string(m, "town", "?") + " – propriétaire : "
                + TownyClientState.string(m, "owner", "Aucun"), Math.max(20, w / 6)), x, y, 0xFFF2F4FA);
        }
        // Reached when the bits were too short or the current plot has no "perms" object.
        if (perms.size() == 0)
        {
            emptyState(g, x, y + 16, w, "Permissions indisponibles pour cette parcelle.",
                       "Mettez à jour le plugin pont serveur (1.8.0).");
            footer(g);
            return;
        }
        String[] roles = {"resident", "nation", "ally", "outsider"};
        String[] roleNames = {"Résident", "Nation", "Allié", "Étranger"};
        String[] acts = {"build", "destroy", "switch", "itemuse"};
        String[] actNames = {"Construire", "Casser", "Interagir", "Utiliser"};
        // First 100 pixels hold role names; the four cells share the rest with 6-pixel gaps: (496
        // - 124) / 4 = 93 pixels each.
        int cellW = (w - 100 - 24) / 4;

        for (int c = 0; c < 4; c++)
            ctr(g, actNames[c], x + 100 + 6 + c * (cellW + 6) + cellW / 2, y + 16, 0xFFFFC83D);
        for (int r = 0; r < 4; r++)
        {
            int ry = y + 28 + r * 22;
            rect(g, x, ry, w, 20, r % 2 == 0 ? 0xFF1A2A45 : 0xFF152139);
            txt(g, roleNames[r], x + 8, ry + 6, 0xFFF2F4FA);
            JsonArray row = TownyClientState.array(perms, roles[r]);
            for (int c = 0; c < 4; c++)
            {
                // Missing or short rows count as denied rather than failing.
                boolean on = c < row.size() && TownyClientState.boolAt(row, c, false);
                int cx = x + 100 + 6 + c * (cellW + 6);
                boolean hh = inside(cx, ry, cellW, 20);
                gradBox(g, cx + 2, ry + 1, cellW - 4, 18, on ? 0xFF2F6B3A : 0xFF5A2A2A, on ? 0xFF1E4A28 : 0xFF3C1B1B);
                roundBorder(g, cx + 2, ry + 1, cellW - 4, 18, hh ? 0xFF58C8FF : on ? 0xFF63E06B : 0xFFFF6B6B);
                ctr(g, on ? "✔ Autorisé" : "✘ Interdit", cx + cellW / 2, ry + 6,
                    on ? 0xFF63E06B : 0xFFFF6B6B);
                // arg2 : "rôle:action:nouvel état"
                hits.add(new Hit(cx + 2, ry + 1, cellW - 4, 18, "act", "plot_perm",
                    roles[r] + ":" + acts[c] + ":" + (on ? "off" : "on")));
            }
        }
        // Notes start below the grid: four 22-pixel rows (88) after the header offset of 28, plus
        // a 6-pixel gap.
        int ny = y + 28 + 88 + 6;
        txt(g, "Interagir : portes, leviers, boutons, coffres.   Utiliser : seaux, briquet, objets.", x, ny, 0xFF9FB0CC);
        txt(g, "Cliquez sur une case pour l'inverser. Seuls le propriétaire et le maire peuvent modifier.", x, ny + 11, 0xFF9FB0CC);
        // Both bulk buttons use kind "ask" with "plot_perm_all" and differ only in the "on"/"off"
        // argument.
        button(g, x, ny + 26, 130, 18, "Tout autoriser", null, null, "ask", "plot_perm_all", "on", true);
        button(g, x + 138, ny + 26, 130, 18, "Tout interdire", null, null, "ask", "plot_perm_all", "off", true);
        footer(g);
        // Tooltip is drawn after the footer so it stays on top, and is skipped while a modal is
        // open.
        if (tipPlot != null && !modalActive()) drawPlotTip(g, tipPlot, tipKey, tipSelected);
    }

    /* ====================================================================================
                                          Fenêtre Aide
       ==================================================================================== */

    private void drawHelp(GuiGraphicsExtractor g)
    {
        open(520, 236);
        frame(g);
        header(g, "Aide – Informations utiles", BOOK);
        int x = px + 12, y = py + 40;
        // Character budget from the width at about 6 pixels per glyph: (520 - 24) / 6 = 82, never
        // below 30.
        int max = Math.max(30, (pw - 24) / 6);
        String[] lines = {
            "• Touche J : ouvre ce menu (modifiable dans Options > Contrôles > Draronor).",
            "• Les actions passent par Towny : vos permissions et règles s'appliquent.",
            "• Les confirmations de Towny s'affichent dans une fenêtre du menu.",
            "• Rangs : sélectionnez un citoyen puis « Donner / Retirer un rang ».",
            "• Acheter une parcelle = revendiquer (claim) le chunk où vous vous tenez.",
            "• Vendre une parcelle = libérer (unclaim) le chunk où vous vous tenez.",
            "• Carte des claims : Territoire > Carte. G = claim le chunk où vous vous tenez.",
            "• Création de ville : 3 à 32 caractères (lettres, chiffres, espace, _ et -).",
            "• Échap : retour au menu principal, puis fermeture." };
        for (String l : lines)
        {
            txt(g, cut(l, max), x, y, 0xFFF2F4FA);
            // Fixed 15-pixel pitch; the nine lines take 135 pixels from y = py + 40.
            y += 15;
        }
        footer(g);
    }

    /* ====================================================================================
                                     Types de parcelles
       ==================================================================================== */

    // couleur associée au code d'un type de parcelle
    static int typeColor(char c)
    {
        // Unknown type codes fall back to white.
        return switch (c)
        {
            case 'a' -> 0xFFFF5555;
            case 'b' -> 0xFF55E0E0;
            case 'e' -> 0xFFB070FF;
            case 'f' -> 0xFF7BD66A;
            case 'i' -> 0xFFFFA040;
            case 'j' -> 0xFFB0B8C4;
            case 's' -> 0xFFFFC83D;
            case 'w' -> 0xFFB08850;
            default  -> 0xFFFFFFFF;
        };
    }

    static String typeName(char c)
    {
        // Linear scan of PLOT_KINDS, whose column 3 starts with the type code and column 1 holds
        // the label; the first match wins and no match gives "".
        for (String[] k : PLOT_KINDS)
            if (k[3].charAt(0) == c) return k[1];
        return "";
    }

    private static int typeColorByKey(String key)
    {
        // A code of '-' means the kind has no colour of its own and gets the same muted grey as an
        // unknown key.
        for (String[] k : PLOT_KINDS)
            if (k[0].equals(key)) return k[3].charAt(0) == '-' ? 0xFF9FB0CC : typeColor(k[3].charAt(0));
        return 0xFF9FB0CC;
    }

    private static String typeLabelByKey(String key)
    {
        for (String[] k : PLOT_KINDS)
            if (k[0].equals(key)) return k[1];
        // An unknown key is shown as is, so the label is never empty for a non-empty key.
        return key;
    }

    /* ====================================================================================
                                  Carte : viewport et navigation
       ==================================================================================== */

    private int cellSize() { return ZOOMS[mapZoom]; }

    // viewport de la carte : 168 x 128 pixels
    private boolean insideVp(double mx, double my)
    {
        // Half-open bounds over a fixed 168 x 128 viewport whose centre is vpX + 84, vpY + 64.
        return mx >= vpX && mx < vpX + MAP_VW && my >= vpY && my < vpY + MAP_VH;
    }

    /**
     * Pixel offset from the viewport centre divided by the cell size, added to the view centre and
     * floored. With viewCx 10.5, zoom 7 and the pointer 14 pixels right of centre: 10.5 + 2 =
     * 12.5, so chunk 12. Flooring keeps negatives right: -0.5 gives -1.
     */
    private int chunkAtX(double mx) { return (int) Math.floor(viewCx + (mx - (vpX + MAP_VW / 2.0)) / cellSize()); }

    private int chunkAtZ(double my) { return (int) Math.floor(viewCz + (my - (vpY + MAP_VH / 2.0)) / cellSize()); }

    private void mapRecenter()
    {
        // NaN returns the view to auto-centring, and lastMapMs = 0 marks the map as stale.
        viewCx = Double.NaN;
        viewCz = Double.NaN;
        lastMapMs = 0;
        mapPickX = Integer.MIN_VALUE;
    }

    private void mapZoomBy(int delta)
    {
        // Clamped to the ZOOMS range; at either end the call changes nothing.
        int z = Math.max(0, Math.min(ZOOMS.length - 1, mapZoom + delta));
        if (z != mapZoom)
        {
            mapZoom = z;
            // Marking the map stale makes the next mapMaintain ask again, subject to the 350 ms
            // throttle.
            lastMapMs = 0;
        }
    }

    // redemande la carte au serveur si la vue s'est éloignée du centre reçu, si elle est périmée
    // ou si le rayon nécessaire a changé (au plus une requête toutes les 350 ms)
    private void mapMaintain(long now)
    {
        // No request while the centre is unknown (NaN).
        if (Double.isNaN(viewCx)) return;
        // Radius in chunks that covers half the larger viewport side, plus 2, clamped to 4..24.
        // Zoom 7: 84 / 7 = 12, so 14; zoom 5: ceil(16.8) = 17, so 19; zoom 16: ceil(5.25) = 6, so
        // 8.
        int need = Math.max(4, Math.min(24, (int) Math.ceil(Math.max(MAP_VW, MAP_VH) / 2.0 / cellSize()) + 2));
        int cx = (int) Math.floor(viewCx), cz = (int) Math.floor(viewCz);
        JsonObject map = TownyClientState.map();
        // Missing centre fields default to the current centre, so an empty map never counts as
        // moved.
        int mcx = TownyClientState.integer(map, "cx", cx);
        int mcz = TownyClientState.integer(map, "cz", cz);
        int radius = TownyClientState.integer(map, "radius", 0);
        // Counts as moved only once rows exist and the view drifted at least max(2, radius / 3)
        // chunks on an axis: radius 14 gives 4.
        boolean moved = map.has("rows") && (Math.abs(cx - mcx) >= Math.max(2, radius / 3)
                || Math.abs(cz - mcz) >= Math.max(2, radius / 3));
        // Anything older than 3 seconds is refreshed even when the view is still.
        boolean stale = now - lastMapMs > 3000L;
        // All three triggers share the 350 ms throttle; a request also resets lastMapMs, so
        // staleness counts from the request, not from the reply.
        if ((moved || stale || need != lastReqNeed) && now - lastMapReq > 350L)
        {
            lastMapReq = now;
            lastMapMs = now;
            lastReqNeed = need;
            mapReqCx = cx;
            mapReqCz = cz;
            DraronorTownyClient.requestMap(need, cx, cz);
        }
    }

    // remplit un rectangle découpé aux bords du viewport de la carte
    private void clipFill(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2, int color)
    {
        // Intersects the rectangle with the viewport and draws nothing if the overlap is empty or
        // inverted.
        int ax = Math.max(x1, vpX), ay = Math.max(y1, vpY);
        int bx = Math.min(x2, vpX + MAP_VW), by = Math.min(y2, vpY + MAP_VH);
        if (bx > ax && by > ay) g.fill(ax, ay, bx, by, color);
    }

    private void clipBorder(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2, int color)
    {
        // Four one-pixel edges drawn inside the rectangle, each clipped on its own, so a partly
        // visible cell keeps its visible sides.
        clipFill(g, x1, y1, x2, y1 + 1, color);
        clipFill(g, x1, y2 - 1, x2, y2, color);
        clipFill(g, x1, y1, x1 + 1, y2, color);
        clipFill(g, x2 - 1, y1, x2, y2, color);
    }

    private void mapPressStart(double mx, double my, int button)
    {
        // Start and end chunks begin equal, so a press without movement spans a single chunk;
        // mapDragDist is reset only here.
        mapPress = true;
        mapPressBtn = button;
        mapDragDist = 0;
        mapAx = chunkAtX(mx);
        mapAz = chunkAtZ(my);
        mapBx = mapAx;
        mapBz = mapAz;
    }

    // clic gauche avec un outil de sélection : étend la sélection ; sinon déplace la vue
    private void mapDrag(double mx, double my, double dx, double dy)
    {
        // Pixel distance accumulated as |dx| + |dy| over the whole gesture, so back-and-forth
        // movement still adds up.
        mapDragDist += Math.abs(dx) + Math.abs(dy);
        // Only the left button with a tool other than "pan" moves the end corner; any other
        // button, or the pan tool, scrolls the view.
        if (mapPressBtn == 0 && !mapTool.equals("pan"))
        {
            mapBx = chunkAtX(mx);
            mapBz = chunkAtZ(my);
        }
        else
        {
            // Subtracting makes the map follow the pointer: dragging 14 pixels right at 7 pixels
            // per chunk moves the centre 2 chunks left. A NaN centre stays NaN.
            viewCx -= dx / cellSize();
            viewCz -= dy / cellSize();
        }
    }

    /*
     * Draws a chunk-claims map tab in a Minecraft client screen and turns mouse input on it into Towny
     * requests. drawMap reads the grid sent by the server through TownyClientState and places each
     * visible chunk in that grid, which is centred on (cx, cz). It paints terrain from TownyTerrain,
     * then owner colours and plot-type badges, then the hover, pick and drag overlays and the control
     * panel. The pan, zoom, tool and drag fields are shared between drawing and mapRelease, which
     * depends on the press and drag fields already being set. open must run before frame and before
     * any drawing, since it sets the panel rectangle and the nav reservations that they read.
     */

    /**
     * Only left-button presses lead to an action. A movement under 4.0 is a click on the chunk
     * under the release point. A longer drag with the claim or unclaim tool becomes an area from
     * the anchor to the release chunk. A long drag with the pan tool does nothing here.
     */
    private void mapRelease(double mx, double my)
    {
        // mapPress is copied before it is cleared. Clearing it unconditionally stops the drag
        // preview even when the release is ignored.
        boolean drag = mapPress;
        mapPress = false;
        if (!(drag && mapPressBtn == 0)) return;
        if (mapDragDist < 4.0)
        {
            mapChunkClick(chunkAtX(mx), chunkAtZ(my)); // simple clic
        }
        else if (!mapTool.equals("pan"))
        {
            mapAreaAction(mapAx, mapAz, chunkAtX(mx), chunkAtZ(my)); // glisser = zone
        }
    }

    /** Un clic simple = le genre d'action selon l'outil actif. */
    private void mapChunkClick(int cx, int cz)
    {
        switch (mapTool)
        {
            case "claim":
                send("map_claim", cx + "," + cz);
                break;
            case "unclaim":
                localAsk = new LocalAsk("Libérer le chunk " + cx + ", " + cz + " ?",
                    "map_unclaim", cx + "," + cz);
                break;
            default:
                mapPickX = cx;
                mapPickZ = cz; // pan : sélectionner
        }
    }

    /** Glisser = zone : seul-action 1 chunk, confirmation sinon (compte les chunks). */
    private void mapAreaAction(int ax, int az, int bx, int bz)
    {
        int x0 = Math.min(ax, bx), x1 = Math.max(ax, bx);
        int z0 = Math.min(az, bz), z1 = Math.max(az, bz);
        // The width is cast to long before multiplying, so huge spans cannot overflow int.
        long count = (long) (x1 - x0 + 1) * (z1 - z0 + 1);
        if (count <= 1)
        {
            mapChunkClick(x0, z0);
            return;
        }
        boolean isClaim = mapTool.equals("claim");
        String act = isClaim ? "map_claim_area" : "map_unclaim_area";
        String arg = x0 + "," + z0 + "," + x1 + "," + z1;
        String title = (isClaim ? "Claim de " : "Libérer ") + count + " chunks (" +
            x0 + "," + z0 + " → " + x1 + "," + z1 + ") ?"
            + (isClaim ? " Le coût de Towny s'applique à chaque chunk." : "");
        localAsk = new LocalAsk(title, act, arg);
    }

    /** Couleur d'une case selon son type de propriété. */
    static int mapColor(char t)
    {
        if (t == 'M') return MAP_OWN;  // votre ville : vert
        if (t == 'H') return MAP_HOME;  // spawn : or
        if (t == 'P') return MAP_MINE;  // VOTRE parcelle : bleu
        if (t == 'S') return MAP_SALE;  // parcelle EN VENTE : orange
        if (t == '.') return MAP_FREE;  // libre : gris-vert sombre
        if (t >= 'a' && t <= 'z')
        {
            // Example: 'j' gives (9 % 8) = 1, the second colour.
            return MAP_OTHERS[(t - 'a') % MAP_OTHERS.length];
        }
        return MAP_FREE;
    }

    /** Description du propriétaire d'une case pour l'inspecteur. */
    private static String describe(char t, JsonArray towns, String own)
    {
        switch (t)
        {
            case '.':
                return "libre (Wilderness)";
            case 'H':
                return "spawn de " + own;
            case 'M':
                return "ville " + own;
            case 'P':
                return "votre parcelle";
            case 'S':
                return "parcelle en vente (" + own + ")";
            default:
            {
                int idx = t - 'a';
                return idx >= 0 && idx < towns.size() ? "ville " + TownyClientState.strAt(towns, idx, "") : "autre ville";
            }
        }
    }

    /** Onglet carte : vue des claims autour du joueur, outils, légende et inspecteur. */
    private void drawMap(GuiGraphicsExtractor g)
    {
        // Sets px, py, pw and ph, which every position below is derived from.
        open(520, 256);
        frame(g);
        header(g, "Carte des claims", PIN);
        int pad = 12;
        int y = py + 38;
        JsonObject map = TownyClientState.map();
        JsonArray rows = TownyClientState.array(map, "rows"),
            types = TownyClientState.array(map, "types"), towns = TownyClientState.array(map, "towns");
        String own = TownyClientState.string(map, "own", "");
        // The grid is read as square, n×n, with (cx, cz) at index r. Example: n=21 gives r=10, so
        // column 0 is chunk cx-10.
        int n = rows.size(), r = n / 2;

        // — VUE réelle : le serveur envoie DÉJÀ la bonne fenêtre (cx/cz + grille).
        int cx = TownyClientState.integer(map, "cx", 0), cz = TownyClientState.integer(map, "cz", 0);
        // Used when no local player exists: the centre of the server's window chunk.
        double pcx = cx + 0.5, pcz = cz + 0.5; // position joueur en chunks
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.player != null)
        {
            // Block coordinates divided by 16 give fractional chunk units, so the marker moves
            // smoothly inside a chunk.
            pcx = mc.player.getX() / 16.0;
            pcz = mc.player.getZ() / 16.0;
        }

        // — viewport carte (à gauche), pan continu
        if (Double.isNaN(viewCx))
        {
            viewCx = Math.floor(pcx) + 0.5; // centré chunk ENTIER → pas d'artefact au 1er zoom
            viewCz = Math.floor(pcz) + 0.5;
        }
        vpX = px + pad;
        vpY = y;

        // The viewport is a fixed 168×128 pixels whatever the panel size.
        int vw = MAP_VW, vh = MAP_VH, cell = cellSize();
        // centre de la vue, en chunks
        double vCx = viewCx, vCz = viewCz;

        // bordure du viewport (+ halo)
        gradBox(g, vpX - 1, vpY - 1, vw + 2, vh + 2, 0xFF0A1322, 0xFF0A1322);
        rect(g, vpX, vpY, vw, vh, MAP_UNKNOWN); // fond si pas de données

        // fenêtre de chunks : centrée sur (vCx,vCz), déborde pour le pan
        double scrX = vpX + vw / 2.0 - vCx * cell,
            scrY = vpY + vh / 2.0 - vCz * cell;
        // With the numbers above, 84/7=12 chunks each side gives x0=-2 and x1=22. Edge chunks that
        // are only partly visible are included.
        int x0 = (int) Math.floor(vCx - vw / 2.0 / cell), x1 = (int) Math.floor(vCx + vw / 2.0 / cell);
        int z0c = (int) Math.floor(vCz - vh / 2.0 / cell), z1 = (int) Math.floor(vCz + vh / 2.0 / cell);

        // survol calculé AVANT le rendu (pour surligner le chunk dans la boucle)
        boolean inVp = insideVp(mouseX, mouseY) && !modalActive();
        hoverCX = inVp ? chunkAtX(mouseX) : Integer.MIN_VALUE;
        hoverCZ = inVp ? chunkAtZ(mouseY) : Integer.MIN_VALUE;

        // la grille reçue est centrée sur (cx,cz)
        if (n == 0) ctr(g, "Chargement de la carte...", vpX + vw / 2, vpY + vh / 2 - 4, 0xFF9FB0CC);
        // The n > 0 guard skips all cells while no grid has arrived.
        for (int wx = x0; wx <= x1 && n > 0; wx++)
        {
            for (int wz = z0c; wz <= z1; wz++)
            {
                int sx = (int) Math.round(scrX + wx * cell), sy = (int) Math.round(scrY + wz * cell);
                // Converts a world chunk into a grid column and row. Chunks outside the received
                // window are left as the plain background.
                int col = wx - (cx - r), row = wz - (cz - r);
                if (col < 0 || row < 0 || col >= n || row >= n) continue; // hors zone chargée
                String rowS = TownyClientState.strAt(rows, row, "");
                // A row string shorter than n is read as wilderness past its end.
                char t = col < rowS.length() ? rowS.charAt(col) : '.';
                int color = mapColor(t);
                // True only when the whole cell lies inside the viewport. Partly visible cells get
                // clipped flat fills and no detail.
                boolean onScreen = sx >= vpX && sy >= vpY && sx + cell - 1 <= vpX + vw && sy + cell - 1 <= vpY + vh;
                TownyTerrain.Tile tile = TownyTerrain.tile(wx, wz);
                if (tile != null)
                {
                    // Terrain detail needs at least 7 px. Smaller or clipped cells use the tile's
                    // average colour.
                    if (onScreen && cell >= 7)
                    {
                        // terrain : 4×4 (gros zoom) ou 2×2 (moyen)
                        int subdiv = cell >= 12 ? 4 : 2;
                        int[] grid = subdiv == 4 ? tile.g4 : tile.g2;
                        for (int gi = 0; gi < subdiv; gi++)
                        {
                            for (int gj = 0; gj < subdiv; gj++)
                            {
                                // The cell's cell-1 pixels are split by integer division. Example:
                                // cell 12 with subdiv 4 gives edges at 0, 2, 5, 8 and 11. The grid
                                // is read row-major, so g4 needs 16 entries and g2 needs 4.
                                int ax = sx + (cell - 1) * gj / subdiv, bx = sx + (cell - 1) * (gj + 1) / subdiv;
                                int ay = sy + (cell - 1) * gi / subdiv, by = sy + (cell - 1) * (gi + 1) / subdiv;
                                g.fill(ax, ay, bx, by, grid[gi * subdiv + gj]);
                            }
                        }
                    }
                    else
                    {
                        clipFill(g, sx, sy, sx + cell - 1, sy + cell - 1, tile.avg); // couleur moyenne du terrain
                    }
                    // propriété par-dessus : voile sombre + couleur du propriétaire
                    if (t != '.')
                    {
                        // A dark veil and then the owner colour at alpha 0xB8 are layered on top,
                        // so the terrain still shows through owned chunks.
                        clipFill(g, sx, sy, sx + cell - 1, sy + cell - 1, 0x58000000);   // voile sombre
                        clipFill(g, sx, sy, sx + cell - 1, sy + cell - 1, withAlpha(color, 0xB8));
                        if (onScreen && cell > 6)
                        {
                            clipBorder(g, sx, sy, sx + cell - 1, sy + cell - 1, shade(color, 1.2f) | 0xFF000000);
                            if (cell >= 9) clipBorder(g, sx + 1, sy + 1, sx + cell - 2, sy + cell - 2, 0x90000000);
                        }
                    }
                }
                else if (onScreen)
                {
                    // Without terrain, full cells get a gradient of the owner colour, with a faint
                    // top line on owned cells.
                    g.fillGradient(sx, sy, sx + cell - 1, sy + cell - 1, shade(color, 1.1f), shade(color, 0.88f));
                    if (t != '.' && cell > 6) rect(g, sx, sy, cell - 1, 1, 0x30FFFFFF);
                }
                else
                {
                    clipFill(g, sx, sy, sx + cell - 1, sy + cell - 1, color); // case au bord : remplissage rogné
                }
                // type de parcelle : mini-icône (teinte) dans le COIN de la case
                String trw = row < types.size() ? TownyClientState.strAt(types, row, "") : "";
                char ty = col < trw.length() ? trw.charAt(col) : '-';
                if (ty != '-' && t != '.' && cell >= 7 && onScreen)
                {
                    int badge = cell >= 12 ? 4 : 3;
                    rect(g, sx + cell - badge - 3, sy + 1, badge + 2, badge + 2, 0xFF0A1322); // fond sombre
                    rect(g, sx + cell - badge - 2, sy + 2, badge, badge, typeColor(ty));
                }
            }
        }

        // surbrillance de survol (en direct sous la souris, zoom/pan inclus)
        if (hoverCX != Integer.MIN_VALUE)
        {
            // The outline is drawn one pixel outside the cell so it does not cover the cell's own
            // borders.
            int hx = (int) Math.round(scrX + hoverCX * cell), hz = (int) Math.round(scrY + hoverCZ * cell);
            clipBorder(g, hx - 1, hz - 1, hx + cell, hz + cell, 0xFF58C8FF);
        }
        // sélections persistantes : dernier chunk cliqué + zone glissée en cours
        if (mapPickX != Integer.MIN_VALUE)
        {
            int sx = (int) Math.round(scrX + mapPickX * cell), sz = (int) Math.round(scrY + mapPickZ * cell);
            clipBorder(g, sx - 1, sz - 1, sx + cell, sz + cell, 0xFFFFC83D);
        }
        // Matches the conditions under which mapRelease will run an area action, so the preview
        // shows exactly what release would do.
        boolean dragging = mapPress && mapPressBtn == 0 && !mapTool.equals("pan") && mapDragDist >= 4.0;
        if (dragging)
        {
            int x0s = Math.min(mapAx, mapBx), x1s = Math.max(mapAx, mapBx);
            int z0s = Math.min(mapAz, mapBz), z1s = Math.max(mapAz, mapBz);
            int rx = (int) Math.round(scrX + x0s * cell), rz = (int) Math.round(scrY + z0s * cell);
            // x1s+1 and z1s+1 reach the far edge of the last chunk, so a single chunk still gets a
            // full cell-sized box.
            int rx2 = (int) Math.round(scrX + (x1s + 1) * cell), rz2 = (int) Math.round(scrY + (z1s + 1) * cell);
            int tint = mapTool.equals("claim") ? 0xFF55FF55 : 0xFFFF5555;
            clipFill(g, rx, rz, rx2, rz2, withAlpha(tint, 64));
            clipBorder(g, rx, rz, rx2, rz2, tint);
            String lab = ((long) (x1s - x0s + 1) * (z1s - z0s + 1)) + " chunks";
            // The count label follows the box but is clamped so it stays inside the viewport.
            int lax = Math.max(vpX + 2, Math.min(vpX + vw - font.width(lab) - 4, rx + 2));
            int lay = Math.max(vpY + 2, Math.min(vpY + vh - 12, rz + 2));
            rect(g, lax - 2, lay - 1, font.width(lab) + 4, 10, 0xC0000000);
            txt(g, lab, lax, lay, 0xFFF2F4FA);
        }

        // marqueur joueur : carré blanc cerné de sombre
        int pdx = (int) Math.round(scrX + pcx * cell), pdz = (int) Math.round(scrY + pcz * cell);
        // The marker is drawn only when its 5 px square fits 2 px inside the viewport.
        if (pdx >= vpX + 2 && pdx < vpX + vw - 2 && pdz >= vpY + 2 && pdz < vpY + vh - 2)
        {
            rect(g, pdx - 2, pdz - 2, 5, 5, 0xFF0A1322);
            rect(g, pdx - 1, pdz - 1, 3, 3, 0xFFFFFFFF);
        }
        // bordure extérieure
        roundBorder(g, vpX - 1, vpY - 1, vw + 2, vh + 2, 0xFF2A4468);

        // panneau de contrôles à DROITE de la carte
        int cpX = vpX + vw + 12, cpW = px + pw - pad - cpX;
        int by = vpY + vh + 4, half = 82;
        // Boutons claim / libérer ici, sous la carte
        button(g, px + pad, by, half, 16, "Claim ici", null, null, "act", "town_claim", "", true);
        button(g, px + pad + half + 4, by, vw - half - 4, 16, "Libérer ici", null, null, "ask", "town_unclaim", "", true);
        // infos
        int iy = vpY;
        // Ville + position joueur
        txt(g, "Ville : " + (own.isEmpty() ? "aucune" : cut(own, Math.max(8, cpW / 6 - 8))), cpX, iy, 0xFFFFC83D);
        iy += 11;
        txt(g, "Vous : chunk " + (int) Math.floor(pcx) + ", " + (int) Math.floor(pcz) + "  ·  vue "
            + (int) Math.floor(vCx) + ", " + (int) Math.floor(vCz), cpX, iy, 0xFF9FB0CC);
        iy += 13;
        // Outils : 3 boutons (actif = liseré couleur).
        int tw = (cpW - 4) / 3;
        String[][] tools = {{"pan", "Déplacer"}, {"claim", "Claim"}, {"unclaim", "Dé-claim"}};
        for (int ti = 0; ti < 3; ti++)
        {
            int bx = cpX + ti * (tw + 2), bw = (ti == 2) ? (cpX + cpW - bx) : tw;
            button(g, bx, iy, bw, 15, tools[ti][1], null, null, "mtool", tools[ti][0], "", true);
            if (mapTool.equals(tools[ti][0]))
            {
                int bar = ti == 1 ? 0xFF55FF55 : (ti == 2 ? 0xFFFF5555 : 0xFF58C8FF);
                rect(g, bx + 2, iy + 13, bw - 4, 2, bar);
            }
        }
        iy += 18;
        // Zoom (−/+) + retour position joueur
        button(g, cpX, iy, 22, 15, "−", null, null, "mzoom", "-1", "", mapZoom > 0);
        button(g, cpX + 24, iy, 22, 15, "+", null, null, "mzoom", "1", "", mapZoom < ZOOMS.length - 1);
        button(g, cpX + 48, iy, cpW - 48, 15, "Ma position", null, null, "mhome", "", "", true);
        iy += 19;
        // — Légende
        legend(g, cpX, iy, MAP_OWN, "Votre ville");
        legend(g, cpX + cpW / 2, iy, MAP_HOME, "Spawn");
        iy += 11;
        legend(g, cpX, iy, MAP_MINE, "Votre parcelle");
        legend(g, cpX + cpW / 2, iy, MAP_SALE, "En vente");
        iy += 11;
        legend(g, cpX, iy, MAP_FREE, "Libre");
        legend(g, cpX + cpW / 2, iy, MAP_OTHERS[0], "Autre ville");
        iy += 13;
        // 8 types de parcelle en 2 colonnes (pastille + nom)
        for (int i = 0; i < 8; i++)
        {
            int tcol = i % 2, row2 = i / 2;
            int ix2 = cpX + tcol * (cpW / 2), iy2 = iy + row2 * 10;
            rect(g, ix2, iy2 + 1, 6, 6, 0xFF0A1322);
            rect(g, ix2 + 1, iy2 + 2, 4, 4, typeColor(PLOT_KINDS[i][3].charAt(0)));
            txt(g, PLOT_KINDS[i][1], ix2 + 10, iy2, 0xFF9FB0CC);
        }
        iy += 44;
        // Inspecteur : survol prioritaire, sinon dernier clic
        int isx = hoverCX != Integer.MIN_VALUE ? hoverCX : mapPickX;
        int isz = hoverCX != Integer.MIN_VALUE ? hoverCZ : mapPickZ;
        String info = "Survolez un chunk pour voir son propriétaire.";
        if (isx != Integer.MIN_VALUE && n > 0)
        {
            // Uses the same grid translation as the cell loop, so the inspector reports what that
            // cell shows.
            int iw = isx - (cx - r), iwz = isz - (cz - r);
            if (iw >= 0 && iwz >= 0 && iw < n && iwz < n)
            {
                String rws = TownyClientState.strAt(rows, iwz, ""), trs = iwz < types.size() ? TownyClientState.strAt(types, iwz, "") : "";
                char tt = iw < rws.length() ? rws.charAt(iw) : '.';
                char tty = iw < trs.length() ? trs.charAt(iw) : '-';
                info = "Chunk " + isx + ", " + isz + " : " + describe(tt, towns, own) + (tty != '-' && tt != '.' ? " · " + typeName(tty) : "");
            }
            else info = "Chunk " + isx + ", " + isz + " : hors zone chargée";
        }
        // Text is cut to roughly cpW/6 characters, with a minimum of 20.
        txt(g, cut(info, Math.max(20, cpW / 6)), cpX, iy, 0xFFF2F4FA);
        iy += 11;
        // aide contextuelle selon l'outil
        String hint = mapTool.equals("claim") ? "Clic : claim · glisser : zone · clic droit : bouger"
            : mapTool.equals("unclaim") ? "Clic : libérer · glisser : zone · clic droit : bouger"
            : "Glisser : bouger · molette : zoom";
        txt(g, cut(hint, Math.max(20, cpW / 6)), cpX, iy, mapTool.equals("pan") ? 0xFF9FB0CC : 0xFFFFC83D);

        // ligne d'état + boutons bas
        drawStatus(g, py + ph - 40, false);
        button(g, px + pad, py + ph - 24, 90, 18, "Actualiser", null, null, "mapRefresh", "", "", true);
        button(g, px + pw / 2 - 55, py + ph - 24, 110, 18, "Retour", null, BACK, "back", "", "", true);
    }

    /**
     * Draws an 8 px colour swatch with a dark outline and its label 12 px to the right.
     */
    private void legend(GuiGraphicsExtractor g, int x, int y, int color, String label)
    {
        rect(g, x, y, 8, 8, color);
        border(g, x, y, 8, 8, 0xFF0A1322);
        txt(g, label, x + 12, y, 0xFFF2F4FA);
    }

    /** Place le panneau ; réserve la barre latérale (hub) ou les onglets du haut (glass). */
    private void open(int w, int h)
    {
        if (embedded)
        {
            pw = width;
            ph = height;
            px = 0;
            py = 0;
            navW = 0;
            navH = 0;
            return;
        }
        pw = Math.min(w, width - 16);
        ph = Math.min(h, height - 8);
        px = (width - pw) / 2;
        py = (height - ph) / 2;
        navW = 0;
        navH = 0;
        int mode = TownyStyle.mode();
        if (mode == TownyStyle.HUB && width >= pw + 64 + 8)
        {
            navW = 64;
            px = (width - pw - navW) / 2 + navW;
        }
        else if (mode == TownyStyle.VERRE && height >= ph + 22 + 8)
        {
            navH = 22;
            py = (height - ph - navH) / 2 + navH;
        }
    }

    /** Cadre du panneau selon le style (onglets/barre latérale = réservations dans open()). */
    private void frame(GuiGraphicsExtractor g)
    {
        if (embedded) return;
        switch (TownyStyle.mode())
        {
            case TownyStyle.HUB:
                frameHub(g);
                break;
            case TownyStyle.VERRE:
                frameGlass(g);
                break;
            default:
                frameClassic(g);
        }
    }

    /**
     * Each corner entry holds x, y and the horizontal and vertical directions. A negative
     * direction moves the 6 px tick's start back by 5, so the ticks point inward from every
     * corner. The sidebar is drawn only if open reserved navW.
     */
    private void frameHub(GuiGraphicsExtractor g)
    {
        dropShadow(g, px, py, pw, ph);
        gradBox(g, px, py, pw, ph, 0xF50F1830, 0xF50A1020);
        border(g, px, py, pw, ph, 0xFF2F6FB5);
        for (int[] c : new int[][]{{px + 3, py + 3, 1, 1}, {px + pw - 4, py + 3, -1, 1}, {px + 3, py + ph - 4, 1, -1}, {px + pw - 4, py + ph - 4, -1, -1}})
        {
            rect(g, c[2] > 0 ? c[0] : c[0] - 5, c[1], 6, 1, 0xFF6FB6FF);
            rect(g, c[0], c[3] > 0 ? c[1] : c[1] - 5, 1, 6, 0xFF6FB6FF);
        }
        if (navW > 0) drawSidebar(g);
    }

    /**
     * Draws an outer rounded border, a faint inner one and a top highlight line. The tabs are
     * drawn only if open reserved navH.
     */
    private void frameGlass(GuiGraphicsExtractor g)
    {
        dropShadow(g, px, py, pw, ph);
        gradBox(g, px, py, pw, ph, 0xF03B4D74, 0xF01A2540);
        roundBorder(g, px, py, pw, ph, 0xFF6A8CC4);
        roundBorder(g, px + 2, py + 2, pw - 4, ph - 4, 0x30FFFFFF);
        rect(g, px + 4, py + 1, pw - 8, 1, 0x50FFFFFF);
        if (navH > 0) drawTopTabs(g);
    }

    /*
     * Draws a Minecraft client screen for Towny: a framed panel with a header, navigation as a left
     * rail or a top tab bar, cards, buttons, a status line and a text input row. Every clickable
     * element records a Hit rectangle with a kind and arguments in the shared hits list, so a click
     * position can later be tested against what was drawn. Layout depends on the panel rectangle px,
     * py, pw, ph and on navW and navH, which must be set before drawing: the rail is drawn left of px
     * and the tabs above py. The current page decides which navigation section is highlighted, and
     * TownyStyle.mode() picks one of three visual variants (1, 2, or the default).
     */

    // =====================================================================
    //  Page courante et section de nav active
    // =====================================================================

    private static String[] navIcon(String section) {
        // Any key without its own case, including "CLOSE", falls back to HOUSE.
        return switch (section) {
            case "DASHBOARD" -> SHIELD;
            case "TERRITORY" -> PLOT;
            case "MAP" -> GLOBE;
            case "NATION" -> FLAG;
            case "SHOP" -> SHOPI;
            case "QUESTS" -> SCROLLI;
            case "RANKING" -> TROPHY;
            case "SETTINGS" -> GEAR;
            default -> HOUSE;
        };
    }

    /**
     * Sub-pages map to their parent section so the parent tab stays lit; for example PERMS lights
     * "Terrain" and BUILDRATE lights "Top".
     */
    private String navActive() {
        return switch (page) {
            case MENU, MENU2, DASHBOARD, BONUS, ADMIN, HELP, STATS, BANK, CITIZENS -> "DASHBOARD";
            case TERRITORY, PERMS -> "TERRITORY";
            case MAP, WORLD -> "MAP";
            case NATION -> "NATION";
            case SHOP -> "SHOP";
            case QUESTS -> "QUESTS";
            case RANKING, BUILDS, BUILDRATE -> "RANKING";
            case SETTINGS -> "SETTINGS";
            default -> "";
        };
    }

    /**
     * The rail takes navW pixels left of the panel, keeping a 4 px gap (sw = navW - 4). The seven
     * entries run from py+36 to py+190, while Réglages and Menu are pinned at ph-46 and ph-24, so
     * they stay clear of the list only when ph is at least 236.
     */
    private void drawSidebar(GuiGraphicsExtractor g) {
        int sx = px - navW;
        int sw = navW - 4;
        dropShadow(g, sx, py, sw, ph);
        gradBox(g, sx, py, sw, ph, 0xF50B1224, 0xF5070C18);
        border(g, sx, py, sw, ph, 0xFF2F6FB5);
        // Emblème de ville au sommet du rail.
        icon(g, sx + sw / 2 - 12, py + 7, 3, SHIELD);
        String active = navActive();
        int ny = py + 36;
        for (String[] n : NAV) {
            navEntry(g, sx + 4, ny, sw - 8, 22, n[0], n[1], active.equals(n[1]), "nav");
            ny += 22;
        }
        navEntry(g, sx + 4, py + ph - 46, sw - 8, 22, "Réglages", "SETTINGS", active.equals("SETTINGS"), "nav");
        navEntry(g, sx + 4, py + ph - 24, sw - 8, 22, "Menu", "CLOSE", false, "nav");
    }

    /**
     * The hover highlight is dropped whenever modalActive() is true. The label is cut to max(4,
     * w/6) characters, about 6 px per character: a 72 px entry keeps 12.
     */
    private void navEntry(GuiGraphicsExtractor g, int x, int y, int w, int h, String label, String target, boolean active,
                          String kind) {
        boolean hover = inside(x, y, w, h) && !modalActive();
        if (active) {
            gradBox(g, x, y, w, h, 0xFF2F5A9A, 0xFF1F3C6E);
            rect(g, x, y + 1, 2, h - 2, 0xFFFFC83D);
        } else if (hover) {
            gradBox(g, x, y, w, h, 0xFF1B2C50, 0xFF132038);
        }
        icon(g, x + w / 2 - 4, y + 3, 1, navIcon(target));
        ctr(g, cut(label, Math.max(4, w / 6)), x + w / 2, y + 13, active ? 0xFFF2F4FA : hover ? 0xFFF2F4FA : 0xFF9FB0CC);
        // A Hit is recorded for every entry, active or not, with an empty second argument.
        hits.add(new Hit(x, y, w, h, kind, target, ""));
    }

    // Barre d'onglets horizontale : libelles, onglet actif surligne,
    // actions a droite.
    private void drawTopTabs(GuiGraphicsExtractor g) {
        String active = navActive();
        // Same sections as NAV, but the last label reads "Classement" instead of "Top".
        String[][] tabs = {{"Ville", "DASHBOARD"}, {"Terrain", "TERRITORY"}, {"Carte", "MAP"}, {"Nation", "NATION"},
                {"Boutique", "SHOP"}, {"Qu\u00eates", "QUESTS"}, {"Classement", "RANKING"}};
        // Estimates the strip width with 14 px padding plus 3 px gaps. If it exceeds pw - 70,
        // every tab uses 8 px padding instead: with 300 px of text over seven tabs, total is 300 +
        // 7*17 = 419, so a 400 px panel (limit 330) gets the narrow padding.
        int total = 0;
        int pad = 14;
        for (String[] t : tabs) {
            total += font.width(t[0]) + pad + 3;
        }
        if (total > pw - 70) {
            pad = 8;
        }
        int x = px;
        // Tabs sit inside the navH strip above the panel, 2 px below its top.
        int y = py - navH + 2;
        for (String[] t : tabs) {
            int tw = font.width(t[0]) + pad;
            boolean sel = active.equals(t[1]);
            boolean hover = inside(x, y, tw, 16) && !modalActive();
            if (sel) {
                gradBox(g, x, y, tw, 16, 0xFFE9B94A, 0xFFC8942A);
                roundBorder(g, x, y, tw, 16, 0xFFFFE08A);
            } else {
                gradBox(g, x, y, tw, 16, hover ? 0xFF3A4C72 : 0xFF222E4A, hover ? 0xFF2A3A5C : 0xFF18223A);
                roundBorder(g, x, y, tw, 16, hover ? 0xFF86A4D8 : 0xFF3A4A6C);
            }
            // A selected tab gets dark text on its gold fill; other tabs get light text through
            // TownyTheme.map.
            g.text(font, Component.literal(t[0]), x + pad / 2, y + 4, sel ? 0xFF1A1206 : TownyTheme.map(0xFFF2F4FA, true), false);
            hits.add(new Hit(x, y, tw, 16, "nav", t[1], ""));
            x += tw + 3;
        }
        // Actions a droite.
        int rx = px + pw - 16;
        for (String[] rb : new String[][]{{"CLOSE", "Menu"}, {"SETTINGS", ""}}) {
            int bw = rb[1].isEmpty() ? 16 : font.width(rb[1]) + 22;
            rx -= bw - 16;
            boolean hover = inside(rx, y, bw, 16) && !modalActive();
            gradBox(g, rx, y, bw, 16, hover ? 0xFF3A4C72 : 0xFF222E4A, hover ? 0xFF2A3A5C : 0xFF18223A);
            // Only SETTINGS can get the gold border, since navActive() never returns "CLOSE".
            roundBorder(g, rx, y, bw, 16, rb[0].equals(active) ? 0xFFFFC83D : hover ? 0xFF86A4D8 : 0xFF3A4A6C);
            if (rb[1].isEmpty()) {
                icon(g, rx + 4, y + 4, 1, navIcon(rb[0]));
            } else {
                icon(g, rx + 4, y + 4, 1, HOUSE);
                g.text(font, Component.literal(rb[1]), rx + 15, y + 4, TownyTheme.map(0xFFF2F4FA, true), false);
            }
            hits.add(new Hit(rx, y, bw, 16, "nav", rb[0], ""));
            rx -= 19;
        }
    }

    // =====================================================================
    //  Cadre et en-tete
    // =====================================================================

    private void frameClassic(GuiGraphicsExtractor g) {
        // Outer line one pixel wider on each side, then gradient fill, then two borders 2 px
        // apart.
        dropShadow(g, px, py, pw, ph);
        rect(g, px - 1, py, pw + 2, ph, 0xFF050A14); // liseré exterieur
        gradBox(g, px, py, pw, ph, 0xF51C2D4C, 0xF50A1322);
        roundBorder(g, px, py, pw, ph, 0xFF3A86C8);                // cadre
        roundBorder(g, px + 2, py + 2, pw - 4, ph - 4, 0xFF1D3658); // liseré interieur
        // Bandeau degrade en haut.
        int half = (pw - 8) / 2;
        hLine(g, px + 4, py + 1, half, 0xFF2B7FBF, 0xFFFFC83D);
        hLine(g, px + 4 + half, py + 1, pw - 8 - half, 0xFFFFC83D, 0xFF2B7FBF);
        // Ancres aux quatre coins.
        for (int[] c : new int[][]{{px + 5, py + 5}, {px + pw - 8, py + 5}, {px + 5, py + ph - 8},
                {px + pw - 8, py + ph - 8}}) {
            rect(g, c[0], c[1], 3, 3, withAlpha(0xFFFFC83D, 176));
            rect(g, c[0] + 1, c[1] + 1, 1, 1, 0xFFFFF3C0);
        }
    }

    /**
     * Modes 1 and 2 ignore art. The default mode draws the bold heading twice, first dark and one
     * pixel down-right, then light on top, to make a drop shadow.
     */
    private void header(GuiGraphicsExtractor g, String heading, String[] art) {
        int mode = TownyStyle.mode();
        if (mode == TownyStyle.HUB) {
            title(g, heading, px + 12, py + 8, 0xFFFFC83D);
            txt(g, "MAPLEFORGE • Towny", px + 12, py + 21, 0xFF58C8FF);
            hLine(g, px + 10, py + 32, pw - 20, 0xFF2F6FB5, 0x102F6FB5);
        } else if (mode == TownyStyle.VERRE) {
            icon(g, px + 12, py + 7, 2, COIN);
            title(g, "MAPLEFORGE", px + 34, py + 8, 0xFFFFC83D);
            txt(g, heading, px + 35, py + 21, 0xFFF2F4FA);
            hLine(g, px + 10, py + 32, pw - 20, 0x60FFFFFF, 0x10FFFFFF);
        } else {
            // Medaillon avec pictogramme, titre ombre et double filet.
            gradBox(g, px + 9, py + 7, 22, 22, 0xFF2A4470, 0xFF14233C);
            roundBorder(g, px + 9, py + 7, 22, 22, withAlpha(0xFFFFC83D, 160));
            icon(g, px + 12, py + 10, 2, art);
            g.text(font, Component.literal(heading).withStyle(ChatFormatting.BOLD), px + 38, py + 15, TownyTheme.map(0xFF0A1322, false), false);
            title(g, heading, px + 37, py + 14, 0xFFF2F4FA);
            hLine(g, px + 10, py + 31, pw - 20, 0xFF3A86C8, 0x103A86C8);
            hLine(g, px + 10, py + 32, pw - 20, 0x602B4A78, 0x002B4A78);
        }
    }

    // =====================================================================
    //  Pied de page
    // =====================================================================

    private void dashFooter(GuiGraphicsExtractor g) {
        drawStatus(g, py + ph - 40, false);
        button(g, px + 12, py + ph - 24, 90, 18, "Actualiser", null, null, "refresh", "", "", true);
        int x = px + 12 + 90 + 8;
        int gap = 8;
        int bw = (pw - 24 - 90 - 8 - gap * 2) / 3;
        button(g, x, py + ph - 24, bw, 18, "Citoyens", null, PEOPLE, "go", "CITIZENS", "", true);
        button(g, x + bw + gap, py + ph - 24, bw, 18, "Administration", null, GEAR, "go", "ADMIN", "", true);
        button(g, x + (bw + gap) * 2, py + ph - 24, bw, 18, "Aide", null, BOOK, "go", "HELP", "", true);
    }

    private void footer(GuiGraphicsExtractor g) {
        // The dashboard with newStyle() gets its own footer. The other pages get Actualiser and a
        // centred Retour, plus a right-aligned Statistiques button on CITIZENS.
        if (newStyle() && page == Page.DASHBOARD) {
            dashFooter(g);
        } else {
            if (newStyle() && page == Page.CITIZENS) {
                button(g, px + pw - 12 - 130, py + ph - 24, 130, 18, "Statistiques", null, CHARTI, "go", "STATS", "", true);
            }
            drawStatus(g, py + ph - 40, false);
            button(g, px + 12, py + ph - 24, 90, 18, "Actualiser", null, null, "refresh", "", "", true);
            button(g, px + pw / 2 - 55, py + ph - 24, 110, 18, "Retour", null, BACK, "back", "", "", true);
        }
    }

    private void drawStatus(GuiGraphicsExtractor g, int y, boolean center) {
        // Uses the local notice while it is unexpired and no newer server update has arrived,
        // otherwise TownyClientState.message().
        String message = System.currentTimeMillis() < noticeUntil && TownyClientState.lastUpdate() <= noticeAt
                ? notice
                : TownyClientState.message();
        // Overrides both the notice and the server message while disconnected.
        if (!TownyClientState.connected()) {
            message = "En attente du serveur (pont Towny)...";
        }
        String lower = message.toLowerCase();
        // Keyword checks on the lowercased text: refusal or error words give red, waiting or
        // confirmation words give gold, anything else grey. The red test comes first, so a text
        // with both "erreur" and "attente" shows red.
        int color = lower.contains("refus") || lower.contains("erreur") || lower.contains("n'a pas")
                || lower.contains("indispon") || lower.contains("invalide") ? 0xFFFF6B6B
                : lower.contains("patiente") || lower.contains("confirm") || lower.contains("attente")
                ? 0xFFFFC83D : 0xFF9FB0CC;
        // Keeps at most max(20, (pw-24)/6) characters; with pw=400 that is 62.
        String shown = cut(message, Math.max(20, (pw - 24) / 6));
        int width = font.width(shown) + 12;
        // The left-aligned background starts 4 px before the text at px+12 and ends 8 px after it.
        int sx = center ? px + pw / 2 - width / 2 : px + 12 - 4;
        rect(g, sx, y - 3, width, 14, withAlpha(0, 64));
        rect(g, sx + 1, y + 10, width - 2, 1, withAlpha(color, 112));
        if (center) {
            ctr(g, shown, px + pw / 2, y, color);
        } else {
            txt(g, shown, px + 12, y, color);
        }
    }

    // =====================================================================
    //  Composants
    // =====================================================================

    private void button(GuiGraphicsExtractor g, int x, int y, int w, int h, String label, String subtext, String[] icon,
                        String kind, String arg, String arg2, boolean enabled) {
        // A disabled button never shows hover, but its Hit is still recorded at the end.
        boolean hover = enabled && inside(x, y, w, h);
        int m = TownyStyle.mode();
        if (m == TownyStyle.HUB) {
            if (!enabled) {
                rect(g, x, y, w, h, 0xFF011726);
                roundBorder(g, x, y, w, h, 0xFF222B3E);
            } else if (hover) {
                rect(g, x, y, w, h, 0xFF2D4C84);
                roundBorder(g, x, y, w, h, 0xFFFFC83D);
            } else {
                rect(g, x, y, w, h, 0xFF16203A);
                roundBorder(g, x, y, w, h, 0xFF2A3F66);
            }
        } else if (m == TownyStyle.VERRE) {
            if (!enabled) {
                gradBox(g, x, y, w, h, 0xFF2A3350, 0xFF1D2539);
                roundBorder(g, x, y, w, h, 0xFF3A4660);
            } else if (hover) {
                gradBox(g, x, y, w, h, 0xFF5873AE, 0xFF33497A);
                roundBorder(g, x, y, w, h, 0xFFFFC83D);
                rect(g, x + 3, y + 1, w - 6, 1, 0x50FFFFFF);
            } else {
                gradBox(g, x, y, w, h, 0xFF45598A, 0xFF263556);
                roundBorder(g, x, y, w, h, 0xFF86A4D8);
                rect(g, x + 3, y + 1, w - 6, 1, 0x30FFFFFF);
            }
        } else {
            if (!enabled) {
                gradBox(g, x, y, w, h, 0xFF171F30, 0xFF121927);
                roundBorder(g, x, y, w, h, 0xFF2A3347);
            } else if (hover) {
                glow(g, x, y, w, h, 0xFF58C8FF, 28);
                gradBox(g, x, y, w, h, 0xFF3A5A8C, 0xFF223A60);
                roundBorder(g, x, y, w, h, 0xFF58C8FF);
                rect(g, x + 3, y + h - 2, w - 6, 1, withAlpha(0xFF58C8FF, 192));
            } else {
                gradBox(g, x, y, w, h, 0xFF2A3D5E, 0xFF182640);
                roundBorder(g, x, y, w, h, 0xFF4B5F82);
            }
        }
        // The default mode adds a top highlight line to enabled buttons, brighter on hover.
        if (enabled && m == TownyStyle.CLASSIC) {
            rect(g, x + 2, y + 1, w - 4, 1, hover ? 0x38FFFFFF : 0x20FFFFFF);
        }

        int textColor = enabled ? 0xFFF2F4FA : 0xFF6B7488;
        int contentX = x + w / 2;
        int iconW = 0;
        // Buttons 30 px or taller draw the icon at scale 2. The text is centred in the width left
        // after the icon: w=130, h=18 gives iconW 12 and contentX = x + 12 + 59 = x + 71.
        if (icon != null) {
            int scale = h >= 30 ? 2 : 1;
            int iconSize = 8 * scale;
            iconW = iconSize + 4;
            icon(g, x + 8, y + (h - iconSize) / 2, scale, icon);
            contentX = x + iconW + (w - iconW) / 2;
        }
        // With subtext, the label sits 10 px above the middle and the subtext 1 px below. The
        // subtext may keep more characters (width/5 versus width/6).
        if (subtext != null) {
            ctr(g, cut(label, Math.max(6, (w - iconW) / 6)), contentX, y + h / 2 - 10, textColor);
            ctr(g, cut(subtext, Math.max(6, (w - iconW) / 5)), contentX, y + h / 2 + 1, enabled ? 0xFF9FB0CC : 0xFF565F72);
        } else {
            ctr(g, cut(label, Math.max(4, (w - iconW) / 6)), contentX, y + (h - 8) / 2, textColor);
        }
        hits.add(new Hit(x, y, w, h, kind, arg, arg2));
    }

    /**
     * Plain panel background in one of the three style variants; it records no Hit.
     */
    private void card(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        int m = TownyStyle.mode();
        if (m == TownyStyle.HUB) {
            rect(g, x, y, w, h, 0xFF111A32);
            roundBorder(g, x, y, w, h, 0xFF22345A);
            rect(g, x + 6, y + h - 2, w - 12, 1, 0xFF2F5A8F);
        } else if (m == TownyStyle.VERRE) {
            gradBox(g, x, y, w, h, 0xE63D5078, 0xE622304F);
            roundBorder(g, x, y, w, h, 0xFF6F8CC0);
            rect(g, x + 2, y + 1, w - 4, 1, 0x30FFFFFF);
        } else {
            gradBox(g, x, y, w, h, 0xFF1B2D4B, 0xFF121E35);
            roundBorder(g, x, y, w, h, 0xFF2A4468);
            rect(g, x + 2, y + 1, w - 4, 1, 0x18FFFFFF);
        }
    }

    /**
     * Fixed 70 px card with a grey star, a title and an optional hint; an empty hint skips the
     * third line.
     */
    private void emptyState(GuiGraphicsExtractor g, int x, int y, int w, String title, String hint) {
        card(g, x, y, w, 70);
        icon(g, x + w / 2 - 4, y + 6, 1, STARGRAY);
        ctr(g, title, x + w / 2, y + 22, 0xFFF2F4FA);
        if (!hint.isEmpty()) {
            ctr(g, hint, x + w / 2, y + 38, 0xFF9FB0CC);
        }
    }

    /**
     * The value starts right after the measured width of the label and its " : " separator.
     */
    private void kv(GuiGraphicsExtractor g, int x, int y, String label, String value, int valueColor) {
        txt(g, label + " : ", x, y, 0xFF9FB0CC);
        txt(g, value, x + font.width(label + " : "), y, valueColor);
    }

    /**
     * Width is text + 8; the fill is the border colour at alpha 38 over a dark gradient.
     */
    private void pill(GuiGraphicsExtractor g, int x, int y, String text, int color) {
        int width = font.width(text) + 8;
        gradBox(g, x, y, width, 12, 0xFF011C30, 0xFF0A1322);
        rect(g, x + 1, y + 1, width - 2, 10, withAlpha(color, 38));
        roundBorder(g, x, y, width, 12, color);
        txt(g, text, x + 4, y + 2, color);
    }

    /**
     * Takes a label line and then an 18 px field at y+11. The field is w - 96 wide, leaving 6 px
     * of gap plus the 90 px Valider button.
     */
    private void inputRow(GuiGraphicsExtractor g, int y) {
        int x = px + 12;
        int w = pw - 24;
        if (inputAction == null) {
            txt(g, "Choisissez une action pour saisir une valeur.", x, y + 4, 0xFF6B7488);
            return;
        }
        txt(g, inputLabel(inputAction), x, y, 0xFF9FB0CC);
        int fieldW = w - 96;
        gradBox(g, x, y + 11, fieldW, 18, 0xFF060C18, 0xFF0C1626);
        // The border blends between two blues by pulse(300), so it pulses while editing.
        roundBorder(g, x, y + 11, fieldW, 18, mix(0xFF2B7FBF, 0xFF58C8FF, pulse(300)));
        // Curseur clignotant toutes les 500 ms.
        boolean caret = System.currentTimeMillis() / 500 % 2 == 0;
        // The caret is appended to the text, so the drawn width changes by one underscore every
        // 500 ms.
        txt(g, input + (caret ? "_" : ""), x + 5, y + 16, 0xFFF2F4FA);
        button(g, x + fieldW + 6, y + 11, 90, 18, "Valider", null, null, "submit", "", "", true);
    }

    /*
     * Draws every Towny page as an immediate-mode Minecraft screen and turns clicks on the drawn
     * controls into actions. While a frame is drawn, each control records a Hit rectangle with an
     * action kind and two arguments. mouseClicked tests those rectangles from the last one added to
     * the first, plays a sound and passes the matching Hit to runHit. The colour helpers work on
     * packed ARGB ints and route every colour through TownyTheme.map before filling. The decorative
     * scenes and pulses are animated from the wall clock, so they change from frame to frame without
     * any stored animation state.
     */

    /** Dessine le choix du rang à donner au membre sélectionné, ou à lui retirer. */
    private void rankRow(GuiGraphicsExtractor g, int y) {
        // In remove mode, the ranks come from every member whose "name" equals selectedMember, so
        // two entries with that name would have their ranks merged.
        int x = px + 12, innerW = pw - 24;
        boolean add = rankMode.equals("add");
        List<String> choices = new ArrayList<>();
        if (add) {
            for (JsonElement e : TownyClientState.array(town(), "ranks")) choices.add(TownyClientState.text(e, ""));
        } else {
            for (JsonElement m : members()) {
                JsonObject o = obj(m);
                if (selectedMember.equals(TownyClientState.string(o, "name", "")))
                    for (JsonElement r : TownyClientState.array(o, "ranks")) choices.add(TownyClientState.text(r, ""));
            }
        }
        // With nothing to list, add mode falls back to a free-text rank name. The action and input
        // are reset only when the action changes, so text typed in earlier frames survives the
        // redraw.
        if (choices.isEmpty()) {
            if (add) {
                if (!"town_rank_add".equals(inputAction)) { inputAction = "town_rank_add"; input = ""; }
                inputRow(g, y);
            } else {
                txt(g, selectedMember + " n'a aucun rang à retirer.", x, y + 4, 0xFF9FB0CC);
            }
            return;
        }
        txt(g, (add ? "RANG À DONNER À " : "RANG À RETIRER À ") + selectedMember.toUpperCase(), x, y, 0xFF9FB0CC);
        // Five equal buttons with four 4px gaps fill the inner width; for innerW=200,
        // bw=(200-16)/5=36.
        int gap = 4, bw = (innerW - gap * 4) / 5;
        // Only the first five choices get buttons. Labels are cut to max(4, bw/6) characters,
        // which is 6 for bw=36, and the action argument is the member name, a space, then the
        // rank.
        for (int i = 0; i < choices.size() && i < 5; i++)
            button(g, x + i * (bw + gap), y + 12, bw, 16, cut(choices.get(i), Math.max(4, bw / 6)), null, null, "act",
                    add ? "town_rank_add" : "town_rank_remove", selectedMember + " " + choices.get(i), true);
    }

    /** Formate un montant : sans décimales s'il est entier, sinon avec deux ; texte inchangé s'il n'est pas numérique. */
    private static String money(String v) {
        try {
            double d = Double.parseDouble(v);
            // Uses the default locale's grouping: "1234" gives "1,234$" and "1234.5" gives
            // "1,234.50$" in an English locale.
            return d == Math.floor(d) ? String.format("%,.0f$", d) : String.format("%,.2f$", d);
        } catch (NumberFormatException e) { return v; }
    }

    /**
     * Maps an input action key to its French prompt; any unknown key gets the generic "VALEUR".
     */
    private static String inputLabel(String a) {
        return switch (a) {
            case "town_create" -> "NOM DE VOTRE VILLE (3-32)";
            case "town_invite" -> "PSEUDO DU JOUEUR À INVITER";
            case "town_kick" -> "PSEUDO DU JOUEUR À EXCLURE";
            case "town_deposit" -> "MONTANT À DÉPOSER";
            case "town_withdraw" -> "MONTANT À RETIRER";
            case "town_set_board" -> "MESSAGE DE LA VILLE (100 max)";
            case "plot_forsale" -> "PRIX DE VENTE DE LA PARCELLE";
            case "plot_set_name" -> "NOM DE LA PARCELLE (32 max)";
            case "town_buy_bonus" -> "NOMBRE DE CHUNKS BONUS À ACHETER";
            case "town_rank_add" -> "NOM DU RANG À DONNER (ex : assistant)";
            case "nation_create" -> "NOM DE VOTRE NATION (3-32)";
            case "nation_join" -> "NOM DE LA NATION QUI VOUS A INVITÉ";
            case "nation_invite" -> "NOM DE LA VILLE À INVITER";
            case "nation_ally_add" -> "NATION À PROPOSER EN ALLIANCE";
            case "nation_enemy_add" -> "NATION À DÉCLARER ENNEMIE";
            case "nation_deposit" -> "MONTANT À DÉPOSER (NATION)";
            case "nation_withdraw" -> "MONTANT À RETIRER (NATION)";
            case "nation_set_taxes" -> "TAXE DE NATION (montant par ville)";
            case "nation_set_board" -> "MESSAGE DE LA NATION (100 max)";
            default -> "VALEUR";
        };
    }

    /**
     * Builds the confirmation question for an action, inserting a2 where needed. map_unclaim turns
     * "3,-5" into "3, -5", build_rate shows only the text before the first ';', and plot_perm_all
     * treats any value other than "on" as forbidding.
     */
    private static String askTitle(String a, String a2) {
        return switch (a) {
            case "town_unclaim" -> "Libérer le chunk où vous vous tenez ? Il ne fera plus partie de votre ville.";
            case "town_kick" -> "Exclure " + a2 + " de votre ville ?";
            case "town_leave" -> "Quitter votre ville ?";
            case "plot_notforsale" -> "Retirer cette parcelle de la vente ?";
            case "nation_leave" -> "Quitter votre nation ? Votre ville ne fera plus partie de ses alliances.";
            case "nation_kick" -> "Exclure la ville " + a2 + " de la nation ?";
            case "nation_ally_remove" -> "Rompre l'alliance avec " + a2 + " ?";
            case "nation_peace" -> "Faire la paix avec " + a2 + " ?";
            case "map_unclaim" -> "Libérer le chunk " + a2.replace(",", ", ") + " ?";
            case "town_tp" -> "Se téléporter dans la ville " + a2 + " ? Towny peut facturer le déplacement.";
            case "nation_enemy_add" -> "Déclarer " + a2 + " ennemi de votre nation ?";
            case "build_rate" -> "Envoyer votre note pour " + a2.split(";")[0] + " ?";
            case "plot_perm_all" -> a2.equals("on")
                    ? "Autoriser toutes les actions pour tous les niveaux sur cette parcelle ?"
                    : "Interdire toutes les actions pour tous les niveaux sur cette parcelle ?";
            default -> "Confirmer cette action ?";
        };
    }

    // ================================= Décors dessinés =================================

    /** Scène de nuit : ciel en dégradé, étoiles scintillantes, lune et silhouette de ville. */
    private void nightScene(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        g.fillGradient(x, y, x + w, y + h, 0xFF0A1A3A, 0xFF2A4A86);
        border(g, x, y, w, h, 0xFF2A4468);
        int[][] stars = {{14, 12}, {40, 24}, {70, 10}, {96, 30}, {120, 16}, {150, 28}, {26, 44}, {170, 12}};
        long tick = System.currentTimeMillis();
        for (int i = 0; i < stars.length; i++) {
            // Stars are placed at fixed offsets, so narrow scenes skip the ones within 4px of the
            // right edge.
            if (stars[i][0] >= w - 4) continue;
            // Each star's alpha runs between 112 and 255 along a sine of the clock. The phase is
            // shifted by 1.7 rad per star so the stars twinkle out of step.
            int a = 112 + (int) (143 * (0.5 + 0.5 * Math.sin(tick / 450.0 + i * 1.7)));
            rect(g, x + stars[i][0], y + stars[i][1], 1, 1, withAlpha(0xFFFFFF, a));
        }
        // Moon: a faint halo, then an opaque square, then a smaller darker spot drawn on top.
        glow(g, x + w - 30, y + 10, 10, 10, 0xFFF3C0, 26);
        rect(g, x + w - 30, y + 10, 10, 10, 0xFFFFF3C0);
        rect(g, x + w - 27, y + 12, 3, 3, 0xFFE6D9A0);
        // Skyline : immeubles aux fenêtres éclairées.
        int gy = y + h - 2;
        g.fillGradient(x + 1, gy - 20, x + w - 1, gy - 1, 0xFF101C34, 0xFF070D1A);
        int[] hs = {26, 40, 30, 50, 34, 44, 28, 36};
        // Spacing is at least 8px while each building is 12px wide, so buildings overlap when the
        // scene is narrow.
        int bw = Math.max(8, (w - 12) / hs.length);
        for (int i = 0; i < hs.length; i++) {
            int bh = hs[i], bx = x + 6 + i * bw;
            // Stops before a building whose 12px width would cross the right edge.
            if (6 + i * bw + 12 >= w) break;
            g.fillGradient(bx, gy - bh, bx + 12, gy, 0xFF1A2A48, 0xFF0B1426);
            rect(g, bx, gy - bh, 12, 1, 0xFF2A3F66);
            rect(g, bx + 4, gy - bh + 6, 3, 3, 0xFFFFC83D);                   // light
            // Only buildings taller than 32px get a second window.
            if (bh > 32) rect(g, bx + 4, gy - bh + 16, 3, 3, 0xFFFFC83D);
        }
    }

    /** Scène de jour : pré en damier, contour de parcelle, poteaux aux coins. */
    private void grassScene(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        g.fillGradient(x, y, x + w, y + h, 0xFF3A7D33, 0xFF1A451A);
        // Translucent white squares on alternate 8px cells form a checkerboard; the last row and
        // column are clipped with Math.min.
        for (int gx = 0; gx < w; gx += 8) for (int gy = 0; gy < h; gy += 8)
            if ((gx / 8 + gy / 8) % 2 == 0) rect(g, x + gx, y + gy, Math.min(8, w - gx), Math.min(8, h - gy), 0x18FFFFFF);
        // The plot outline is inset 16px at the sides and 12px at the top, and it ends 26px above
        // the bottom.
        int ax = x + 16, ay = y + 12, aw = w - 32, ah = h - 38;
        border(g, ax, ay, aw, ah, 0xFFFFFFFF);                               // contour de parcelle
        border(g, ax + 1, ay + 1, aw - 2, ah - 2, 0x80FFFFFF);
        // Each of the four posts gets a lighter left edge and a yellow cap drawn 4px above it.
        for (int[] p : new int[][]{{x + 8, y + 12}, {x + w - 12, y + 12}, {x + 8, y + h - 36}, {x + w - 12, y + h - 36}}) {
            rect(g, p[0], p[1], 4, 18, 0xFF6B4A24);
            rect(g, p[0], p[1], 1, 18, 0xFF8A6234);
            rect(g, p[0] - 1, p[1] - 4, 6, 5, 0xFFFFC83D);
        }
        border(g, x, y, w, h, 0xFF2A4468);
    }

    /** Dessine une icône pixel-art (cell px par pixel) avec ombre, contour et dégradé vertical. */
    private void icon(GuiGraphicsExtractor g, int x, int y, int cell, String[] rows) {
        // Each character of rows is one cell; iconColor returns 0 for transparent cells, which
        // both passes skip.
        int out = cell >= 2 ? 1 : 0;                                // contour seulement si assez grand
        if (out > 0) for (int r = 0; r < rows.length; r++) for (int c = 0; c < rows[r].length(); c++) {
            if (iconColor(rows[r].charAt(c)) == 0) continue;
            // The shadow is offset right by one and down by two, and the outline is the cell
            // repeated one pixel in each direction. Both are drawn before the colour pass so the
            // fill covers them.
            rect(g, x + c * cell + out, y + r * cell + out + 1, cell, cell, 0x50000000);      // ombre
            for (int[] d : new int[][]{{-out, 0}, {out, 0}, {0, -out}, {0, out}})
                rect(g, x + c * cell + d[0], y + r * cell + d[1], cell, cell, 0xB0050A14);    // contour
        }
        for (int r = 0; r < rows.length; r++) {
            // Brightness falls linearly from 1.12 on the top row to 0.88 on the bottom row; with 5
            // rows the factors are 1.12, 1.06, 1.00, 0.94 and 0.88. A single row uses 1.12.
            float k = 1.12f - 0.24f * r / Math.max(1, rows.length - 1);
            for (int c = 0; c < rows[r].length(); c++) {
                int col = iconColor(rows[r].charAt(c));
                if (col != 0) rect(g, x + c * cell, y + r * cell, cell, cell, shade(col, k));
            }
        }
    }

    /**
     * Characters outside the palette, such as spaces, map to 0 and are left empty.
     */
    private static int iconColor(char ch) {
        return switch (ch) {
            case 'Y' -> 0xFFC98F10; case 's' -> 0xFFB5BFD1; case 'y' -> 0xFFFFC83D;
            case 'G' -> 0xFF2E7D32; case 'g' -> 0xFF5CC85C; case 'w' -> 0xFFE8D9B0; case 'W' -> 0xFFFFFFFF;
            case 'b' -> 0xFF4DA3FF; case 'B' -> 0xFF2F6FBF; case 'r' -> 0xFFD9534F; case 'd' -> 0xFF8B5A2B; case 'D' -> 0xFF6B4420;
            default -> 0;
        };
    }

    /** Multiplie les composantes RVB par f (bornées à 0..255), alpha conservé. */
    private static int shade(int c, float f) {
        // Alpha is kept as-is, and each channel is clamped after scaling: a channel of 128 times
        // 1.12 gives 143.
        return (c >>> 24 << 24)
                | (Math.min(255, Math.max(0, Math.round(((c >> 16) & 0xFF) * f))) << 16)
                | (Math.min(255, Math.max(0, Math.round(((c >> 8) & 0xFF) * f))) << 8)
                | Math.min(255, Math.max(0, Math.round((c & 0xFF) * f)));
    }

    /**
     * Linear blend of all four channels including alpha: t=0 returns a and t=1 returns b.
     */
    private static int mix(int a, int b, float t) {
        return (Math.round((a >>> 24) * (1 - t) + (b >>> 24) * t) << 24)
                | (Math.round(((a >> 16) & 0xFF) * (1 - t) + ((b >> 16) & 0xFF) * t) << 16)
                | (Math.round(((a >> 8) & 0xFF) * (1 - t) + ((b >> 8) & 0xFF) * t) << 8)
                | Math.round((a & 0xFF) * (1 - t) + (b & 0xFF) * t);
    }

    /**
     * a must be within 0..255, because it is shifted into the top byte without masking.
     */
    private static int withAlpha(int rgb, int a) { return (a << 24) | (rgb & 0xFFFFFF); }

    /** Pulsation 0→1 basée sur l'horloge murale. */
    private static float pulse(double periodMs) {
        // The sine argument is the clock divided by periodMs, so one full cycle lasts 2π ×
        // periodMs milliseconds.
        return (float) (0.5 + 0.5 * Math.sin(System.currentTimeMillis() / periodMs));
    }

    // ================================= Helpers primitifs =================================

    /** Rectangle avec dégradé vertical et bords latéraux mi-teinte. */
    private void gradBox(GuiGraphicsExtractor g, int x, int y, int w, int h, int top, int bottom) {
        // Boxes under 4px get a plain gradient. Larger ones leave the side columns to a mid-colour
        // line that skips the top and bottom pixels, which gives slightly cut corners.
        if (w < 4 || h < 4) { g.fillGradient(x, y, x + w, y + h, TownyTheme.map(top, false), TownyTheme.map(bottom, false)); return; }
        g.fillGradient(x + 1, y, x + w - 1, y + h, TownyTheme.map(top, false), TownyTheme.map(bottom, false));
        int mid = mix(top, bottom, 0.5f);
        rect(g, x, y + 1, 1, h - 2, mid);
        rect(g, x + w - 1, y + 1, 1, h - 2, mid);
    }

    /** Bordure 1px aux coins coupés. */
    private void roundBorder(GuiGraphicsExtractor g, int x, int y, int w, int h, int c) {
        // Each side stops one pixel short of the corners, leaving the corner pixels empty.
        rect(g, x + 1, y, w - 2, 1, c);
        rect(g, x + 1, y + h - 1, w - 2, 1, c);
        rect(g, x, y + 1, 1, h - 2, c);
        rect(g, x + w - 1, y + 1, 1, h - 2, c);
    }

    /** Ombre portée douce en quatre couches, décalée vers le bas. */
    private void dropShadow(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        // The rings grow by one pixel per layer and are shifted down by 3-i. Their alphas of 20,
        // 18, 16 and 14 stack, so the centre is darkest.
        for (int i = 1; i <= 4; i++)
            rect(g, x - i, y - i + 3, w + 2 * i, h + 2 * i, withAlpha(0x000000, 22 - i * 2));
    }

    /** Ligne horizontale en dégradé, dessinée par segments d'environ 1/24 de la largeur. */
    private void hLine(GuiGraphicsExtractor g, int x, int y, int w, int c1, int c2) {
        // For w=100, steps=4, giving 25 segments, each coloured by its starting fraction; widths
        // under 48 use steps of 1 or 2 pixels.
        int steps = Math.max(1, w / 24);
        for (int i = 0; i < w; i += steps)
            rect(g, x + i, y, Math.min(steps, w - i), 1, mix(c1, c2, i / (float) Math.max(1, w)));
    }

    /** Halo en quatre couches de transparence décroissante autour d'un rectangle. */
    private void glow(GuiGraphicsExtractor g, int x, int y, int w, int h, int rgb, int alpha) {
        // With alpha 26, the layers get 21, 16, 11 and 6, and the floor of 2 keeps small alphas
        // visible.
        for (int i = 1; i <= 4; i++)
            rect(g, x - i, y - i, w + 2 * i, h + 2 * i, withAlpha(rgb, Math.max(2, alpha - i * (alpha / 5))));
    }

    /** Rectangle plein ; ignoré si transparent ou de taille nulle. */
    private void rect(GuiGraphicsExtractor g, int x, int y, int w, int h, int c) {
        // A colour with zero alpha draws nothing, so withAlpha(c, 0) can be passed to hide a
        // shape.
        if (c >>> 24 != 0 && w > 0 && h > 0) g.fill(x, y, x + w, y + h, TownyTheme.map(c, false));
    }

    /**
     * Unlike rect, this draws without checking alpha or size, each side one pixel thick.
     */
    private void border(GuiGraphicsExtractor g, int x, int y, int w, int h, int c) {
        int col = TownyTheme.map(c, false);
        g.fill(x, y, x + w, y + 1, col);
        g.fill(x, y + h - 1, x + w, y + h, col);
        g.fill(x, y, x + 1, y + h, col);
        g.fill(x + w - 1, y, x + w, y + h, col);
    }

    /**
     * Drawn with a drop shadow; text colours are mapped with the second argument set to true,
     * unlike fills.
     */
    private void txt(GuiGraphicsExtractor g, String s, int x, int y, int c) {
        g.text(font, Component.literal(s), x, y, TownyTheme.map(c, true), true);
    }

    private void ctr(GuiGraphicsExtractor g, String s, int x, int y, int c) {
        g.centeredText(font, Component.literal(s), x, y, TownyTheme.map(c, true));
    }

    private void title(GuiGraphicsExtractor g, String s, int x, int y, int c) {
        g.text(font, Component.literal(s).withStyle(ChatFormatting.BOLD), x, y, TownyTheme.map(c, true), true);
    }

    /**
     * Uses the stored mouse position, with the same edges as Hit.contains.
     */
    private boolean inside(int x, int y, int w, int h) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    /** Tronque s à n caractères, points de suspension compris. */
    private static String cut(String s, int n) {
        // "Assistant" with n=6 gives "Assis…". When n is 1 or less, any non-empty string longer
        // than n becomes just "…".
        if (s == null) return "";
        return s.length() <= n ? s : s.substring(0, Math.max(0, n - 1)) + "\u2026";
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // On the map, all three buttons inside the viewport go to map handling first, unless a
        // modal is open.
        if (page == Page.MAP && !modalActive() && insideVp(ux(event.x()), ux(event.y())) && event.button() <= 2) {
            mapPressStart(ux(event.x()), ux(event.y()), event.button());
            return true;
        }
        if (event.button() != 0) return super.mouseClicked(event, doubleClick);
        double mx = ux(event.x()), my = ux(event.y());
        // Les zones ajoutées en dernier sont au-dessus : on les teste en premier.
        for (int i = hits.size() - 1; i >= 0; i--) {
            Hit hit = hits.get(i);
            if (!hit.contains(mx, my)) continue;
            // Confirming a modal plays the confirm sound, while "noop" and "sounds" zones stay
            // silent.
            if (hit.kind().equals("modal_ok")) TownySounds.confirm();
            else if (!hit.kind().equals("noop") && !hit.kind().equals("sounds")) TownySounds.click();
            runHit(hit);
            return true;
        }
        // While a modal is open, a click outside every zone is consumed, so it never reaches the
        // parent handler.
        return modalActive() || super.mouseClicked(event, doubleClick);
    }

    /*
     * Drives the Towny GUI screen. Clicks resolve to Hit regions, and runHit dispatches on each hit's
     * kind string to switch pages, toggle selections, change client settings or forward named actions.
     * Text entry works as a small state machine: a focus hit sets inputAction, charTyped filters
     * keystrokes by a per-action length cap and character set, and submit checks the trimmed text
     * before sending it or opening a local confirmation. Every page change goes through go, which
     * resets per-page selection state and requests data for the builds and world pages. send throttles
     * actions and redirects plot actions to the plot picked in the GUI.
     */

    /**
     * Unknown kinds fall into the empty default and do nothing. Numeric arguments go through
     * Integer.parseInt and page names through Page.valueOf, so a malformed argument throws instead
     * of being ignored.
     */
    private void runHit(Hit h) {
        switch (h.kind()) {
            case "modal_ok" -> answerModal(true);
            case "modal_no" -> answerModal(false);
            case "go" -> go(Page.valueOf(h.arg()));
            case "close" -> onClose();
            // The checks run in order, so the first match wins. On STATS in the new style the page
            // returns to CITIZENS before isMore could send it to MENU2, and on NATION a sub-view
            // first drops back to "main".
            case "back" -> {
                if (page == Page.BONUS || page == Page.BANK) {
                    go(Page.DASHBOARD);
                } else if (page == Page.BUILDS) {
                    go(Page.RANKING);
                } else if (page == Page.BUILDRATE) {
                    go(Page.BUILDS);
                } else if (page == Page.MAP || page == Page.PERMS) {
                    go(Page.TERRITORY);
                } else if (page == Page.TERRITORY && plotsView) {
                    plotsView = false;
                    clearInput();
                } else if (page == Page.NATION && !nationView.equals("main")) {
                    nationView = "main";
                    scroll = 0;
                    clearInput();
                } else if (newStyle() && page == Page.STATS) {
                    go(Page.CITIZENS);
                } else if (isMore(page) && !newStyle()) {
                    go(Page.MENU2);
                } else {
                    go(home());
                }
            }
            case "refresh" -> {
                // The World page also requests world data before the general snapshot.
                if (page == Page.WORLD) {
                    DraronorTownyClient.requestWorld();
                    lastWorldMs = System.currentTimeMillis();
                }
                DraronorTownyClient.requestSnapshot();
                lastRefreshMs = System.currentTimeMillis();
                say("Actualisation...");
            }
            case "mapRefresh" -> {
                lastMapMs = 0;
                lastMapReq = 0;
                say("Actualisation de la carte...");
            }
            case "create" -> {
                // go clears inputAction, so the creation field must be focused after the page
                // change or it would be wiped.
                go(Page.ADMIN);
                inputAction = "town_create";
            }
            case "plots" -> {
                plotsView = true;
                scroll = 0;
                clearInput();
            }
            // The argument is a signed step added without clamping.
            case "scroll" -> scroll += Integer.parseInt(h.arg());
            case "select" -> {
                // Clicking the selected resident again deselects them; any open rank picker and
                // text field close as well.
                selectedMember = h.arg().equals(selectedMember) ? "" : h.arg();
                rankMode = "";
                clearInput();
            }
            case "rank" -> {
                rankMode = rankMode.equals(h.arg()) ? "" : h.arg();
                clearInput();
            }
            case "focus" -> {
                inputAction = h.arg();
                input = "";
            }
            case "submit" -> submit();
            case "act" -> {
                send(h.arg(), h.arg2());
                // The rank picker closes even when send rejected the action because of its
                // throttle.
                if (h.arg().startsWith("town_rank_")) {
                    rankMode = "";
                }
            }
            // Asks first instead of sending; the stored action and value are used once the modal
            // is answered.
            case "ask" -> localAsk = new LocalAsk(
                askTitle(h.arg(), h.arg2()), h.arg(), h.arg2());
            case "noop" -> { say(h.arg()); TownySounds.error(); }
            case "nview" -> {
                nationView = h.arg();
                scroll = 0;
                selectedNationTown = "";
                dipSel = "";
                dipSide = "";
                clearInput();
            }
            case "ntown" -> selectedNationTown = h.arg().equals(selectedNationTown)
                ? "" : h.arg();
            case "dsel" -> {
                boolean same = h.arg().equals(dipSel) && h.arg2().equals(dipSide);
                dipSel = same ? "" : h.arg();
                dipSide = same ? "" : h.arg2();
            }
            case "wtab" -> { worldTab = h.arg(); worldSel = ""; scroll = 0; }
            case "wsel" -> worldSel = h.arg();
            case "stype" -> { shopType = h.arg(); scroll = 0; }
            case "mtool" -> mapTool = h.arg();
            case "mzoom" -> mapZoomBy(Integer.parseInt(h.arg()));
            case "mhome" -> mapRecenter();
            case "qtab" -> { questTab = h.arg(); scroll = 0; }
            case "ssort" -> { statsSort = h.arg(); scroll = 0; }
            case "theme" -> {
                // The label below indexes NAMES with the mode read back from TownyTheme, not with
                // the parsed argument.
                TownyTheme.setMode(Integer.parseInt(h.arg()));
                // Theme 2 is not pushed to the unified config.
                if (TownyTheme.mode() != TownyTheme.GOLD) {
                    UnifiedConfig.setTheme(TownyTheme.mode());
                    ThemeBridge.apply();
                }
                TownyHud.persist();
                TownySounds.click();
                say("Thème : " + TownyTheme.NAMES[TownyTheme.mode()] + ".");
            }
            case "style" -> {
                TownyStyle.set(Integer.parseInt(h.arg()));
                UnifiedConfig.setStyle(TownyStyle.mode());
                ThemeBridge.apply();
                TownyHud.persist();
                TownySounds.click();
                say("Style du menu : " + TownyStyle.NAMES[TownyStyle.mode()] + ".");
            }
            case "uiscale" -> {
                TownyTheme.setScalePct(Integer.parseInt(h.arg()));
                TownyHud.persist();
                TownySounds.click();
                say("Taille de l'interface : " + TownyTheme.scalePct() + " %.");
            }
            case "nav" -> {
                // CLOSE closes this screen and sends the "menus" command only when a player
                // connection exists. The break leaves the case so go is never called with "CLOSE".
                if (h.arg().equals("CLOSE")) {
                    TownySounds.click();
                    onClose();
                    var mc = Minecraft.getInstance();
                    if (mc != null && mc.player != null && mc.player.connection != null) {
                        mc.player.connection.sendCommand("menus");
                    }
                    break;
                }
                TownySounds.click();
                go(Page.valueOf(h.arg()));
            }
            case "bsel" -> { buildSel = h.arg(); TownySounds.click(); }
            case "bsort" -> { buildSort = Integer.parseInt(h.arg()); scroll = 0; TownySounds.click(); }
            case "brate" -> {
                // Preset the stars with our own ratings for that town.
                JsonObject bt = buildTown(h.arg());
                rateTown = h.arg();
                // Starts from six zeros, so a town absent from buildTown keeps every category
                // unrated.
                rateVals = new int[6];
                if (bt != null) {
                    JsonArray mineR = TownyClientState.array(bt, "mine");
                    // Copies at most six entries, with 0 as the fallback. A "mine" array of [4, 5]
                    // gives [4, 5, 0, 0, 0, 0].
                    for (int i = 0; i < mineR.size() && i < 6; i++) {
                        rateVals[i] = TownyClientState.intAt(mineR, i, 0);
                    }
                }
                go(Page.BUILDRATE);
            }
            case "star" -> {
                int cat = Integer.parseInt(h.arg());
                int val = Integer.parseInt(h.arg2());
                // Out-of-range categories are ignored. With rateVals[2]=3, clicking star 3 clears
                // it to 0 and clicking star 4 sets 4.
                if (cat >= 0 && cat < rateVals.length) {
                    rateVals[cat] = rateVals[cat] == val ? 0 : val; // cliquer la même = retirer
                }
                TownySounds.click();
            }
            case "plotsel" -> {
                // The key has the form "rx,rz"; clicking the selected plot again deselects it. The
                // message only shows when a plot remains selected.
                selPlot = h.arg().equals(selPlot) ? "" : h.arg();
                TownySounds.click();
                if (!selPlot.isEmpty()) {
                    say("Parcelle " + selPlot.replace(",", ", ")
                        + " sélectionnée : vente, type, nom et permissions s'appliquent à elle.");
                }
            }
            case "borders" -> {
                // Each toggle below flips its setting, saves it through TownyHud.persist and
                // announces the new state.
                TownyBorders.setEnabled(!TownyBorders.enabled());
                TownyHud.persist();
                TownySounds.click();
                say(TownyBorders.enabled() ? "Frontières affichées dans le monde (particules)."
                    : "Frontières masquées.");
            }
            case "terrain" -> {
                TownyTerrain.setEnabled(!TownyTerrain.enabled());
                TownyHud.persist();
                TownySounds.click();
                say(TownyTerrain.enabled() ? "Fond de carte réel activé."
                    : "Fond de carte réel désactivé.");
            }
            case "sounds" -> {
                TownySounds.setEnabled(!TownySounds.enabled());
                TownyHud.persist();
                TownySounds.click();
                say(TownySounds.enabled() ? "Sons activés." : "Sons désactivés.");
            }
            default -> { }
        }
    }

    /** Pages reached from the second menu page in the classic style. */
    private static boolean isMore(Page p) {
        return p == Page.NATION || p == Page.WORLD || p == Page.SHOP
            || p == Page.QUESTS || p == Page.STATS || p == Page.SETTINGS;
    }

    /**
     * Resets every selection, sub-view, modal and text field so no state leaks between pages, then
     * applies per-page setup.
     */
    private void go(Page target) {
        page = target;
        nationView = "main";
        selectedNationTown = "";
        dipSel = "";
        dipSide = "";
        worldSel = "";
        plotsView = false;
        scroll = 0;
        rankMode = "";
        localAsk = null;
        clearInput();
        if (target == Page.MAP) {
            mapRecenter();
            mapPress = false;
        }
        // Requests fresh builds data on entering either the list or the rating page, and records
        // when it did.
        if (target == Page.BUILDS || target == Page.BUILDRATE) {
            lastBuildsMs = System.currentTimeMillis();
            DraronorTownyClient.requestBuilds();
        }
        if (target == Page.WORLD) {
            lastWorldMs = System.currentTimeMillis();
            DraronorTownyClient.requestWorld();
            // This runs after clearInput, so the World page always opens with its search field
            // focused.
            inputAction = "world_search"; // type directly into the search
        }
    }

    private void clearInput() {
        inputAction = null;
        input = "";
    }

    private void say(String message) {
        notice = message;
        noticeAt = System.currentTimeMillis();
        noticeUntil = noticeAt + 4_000L;
    }

    /**
     * An action within 400 ms of the last accepted one is refused without updating the timestamp.
     * With one accepted at t=1000, a try at t=1300 is refused and one at t=1400 goes through.
     */
    private void send(String action, String value) {
        long now = System.currentTimeMillis();
        if (now - lastActionMs < 400L) {
            say("Patiente un instant avant une nouvelle action.");
            TownySounds.error();
            return;
        }
        lastActionMs = now;
        // Remember the last town teleported to from the Builds or World page.
        if (action.equals("town_tp")
                && (page == Page.BUILDS || page == Page.WORLD) && value != null) {
            TownyTheme.setLastVisit(value);
            TownyHud.persist();
        }
        // Plot selected in the GUI: plot actions target that plot (server plot_at).
        if (!selPlot.isEmpty()
                && (page == Page.TERRITORY || page == Page.PERMS)
                && isPlotAction(action)) {
            DraronorTownyClient.action("plot_at",
                selPlot + ";" + action + ";" + (value == null ? "" : value));
            say("Action envoyée pour la parcelle " + selPlot.replace(",", ", ") + "...");
            return;
        }
        // A null value is sent as an empty string.
        DraronorTownyClient.action(action, value == null ? "" : value);
        say("Action envoyée à Towny...");
    }

    private void submit() {
        // Does nothing when no field is focused.
        if (inputAction == null) {
            return;
        }
        String value = input.trim();
        // Three outcomes: null means valid, "" means stay silent, and any other string is an error
        // shown to the user.
        String error = switch (inputAction) {
            case "town_create" -> TOWN.matcher(value).matches()
                ? null : "Nom invalide (3-32 : lettres, chiffres, espace, _ -).";
            case "town_invite", "town_kick" -> PLAYER.matcher(value).matches()
                ? null : "Pseudo invalide (1-16 : lettres, chiffres, _).";
            case "town_deposit", "town_withdraw", "plot_forsale" -> AMOUNT.matcher(value).matches()
                ? null : "Montant invalide (ex : 500 ou 12.50).";
            // A missing selected resident also yields the rank message, because town_rank_add
            // needs a target.
            case "town_rank_add" -> RANK.matcher(value).matches() && !selectedMember.isEmpty()
                ? null : "Rang invalide (2-24 : lettres, chiffres, _ -).";
            // Digits alone are not enough: "000" matches the pattern but parses to 0 and is
            // rejected, so the accepted range is 1 to 999.
            case "town_buy_bonus" -> value.matches("[0-9]{1,3}") && Integer.parseInt(value) > 0
                ? null : "Nombre invalide (1 à 999).";
            case "plot_set_name" -> PLOT_NAME.matcher(value).matches()
                ? null : "Nom invalide (1-32 : lettres, chiffres, espace, _ -).";
            case "town_set_board", "nation_set_board" -> !value.isEmpty() && value.length() <= 100
                ? null : "Message vide ou trop long (100 max).";
            case "nation_create", "nation_join", "nation_invite",
                 "nation_ally_add", "nation_enemy_add" -> TOWN.matcher(value).matches()
                ? null : "Nom invalide (3-32 : lettres, chiffres, espace, _ -).";
            case "nation_deposit", "nation_withdraw", "nation_set_taxes"
                -> AMOUNT.matcher(value).matches()
                ? null : "Montant invalide (ex : 500 ou 12.50).";
            // The search text is kept in input rather than sent, so Enter on this field changes
            // nothing.
            case "world_search" -> ""; // nothing to send
            default -> "Action inconnue.";
        };
        if (!"".equals(error)) {
            if (error != null) {
                say(error);
                TownySounds.error();
            } else {
                String action = inputAction;
                // Rank name follows the selected resident.
                if (action.equals("town_rank_add")) {
                    // The value becomes the resident and rank joined by a space, for example
                    // "member1 builder".
                    value = selectedMember + " " + value;
                    rankMode = "";
                }
                // Destructive actions still go through explicit confirmation.
                if (action.equals("nation_enemy_add")) {
                    clearInput();
                    localAsk = new LocalAsk(askTitle(action, value), action, value);
                } else if (action.equals("town_kick")) {
                    clearInput();
                    localAsk = new LocalAsk(askTitle(action, value), action, value);
                } else {
                    send(action, value);
                    clearInput();
                }
            }
        }
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double dx, double dy) {
        if (mapPress && page == Page.MAP) {
            mapDrag(ux(click.x()), ux(click.y()), ux(dx), ux(dy));
            return true;
        }
        return super.mouseDragged(click, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        if (mapPress && page == Page.MAP) {
            mapRelease(ux(click.x()), ux(click.y()));
            return true;
        }
        return super.mouseReleased(click);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        // On the map, the wheel zooms inside the viewport.
        if (page == Page.MAP && !modalActive() && insideVp(ux(mx), ux(my)) && scrollY != 0) {
            mapZoomBy(scrollY > 0 ? 1 : -1);
            return true;
        }
        if (page != Page.MAP && !modalActive() && scrollY != 0 && inputAction == null) {
            // Outside the map, wheel down moves the list forward; this only applies when no modal
            // or text field is active.
            scroll = Math.max(0, scroll + (scrollY < 0 ? 1 : -1));
            return true;
        }
        return super.mouseScrolled(mx, my, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        // An open modal consumes every key: Enter and keypad Enter confirm, Escape declines, and all
        // others are ignored.
        if (modalActive()) {
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) { TownySounds.confirm(); answerModal(true); }
            else if (key == GLFW.GLFW_KEY_ESCAPE) { TownySounds.click(); answerModal(false); }
            return true;
        }
        // Escape walks back one level. On ADMIN and WORLD a focused field does not absorb it, so
        // the World page, which opens with its search focused, is left at once.
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            if (inputAction != null && page != Page.ADMIN && page != Page.WORLD) {
                clearInput();
            } else if (page == Page.NATION && !nationView.equals("main")) {
                nationView = "main";
                scroll = 0;
            } else if (newStyle() && page == Page.STATS) {
                go(Page.CITIZENS);
            } else if (isMore(page) && !newStyle()) {
                go(Page.MENU2);
            } else if (page == Page.BONUS || page == Page.BANK) {
                go(Page.DASHBOARD);
            } else if (page == Page.BUILDS) {
                go(Page.RANKING);
            } else if (page == Page.BUILDRATE) {
                go(Page.BUILDS);
            } else if (page == Page.MAP || page == Page.PERMS) {
                go(Page.TERRITORY);
            } else if (page == Page.TERRITORY && plotsView) {
                plotsView = false;
                clearInput();
            } else if (page != home()) {
                go(home());
            } else {
                onClose();
            }
            return true;
        }
        if (inputAction != null) {
            // Backspace drops the last character and does nothing on an empty field.
            if (key == GLFW.GLFW_KEY_BACKSPACE) {
                if (!input.isEmpty()) {
                    input = input.substring(0, input.length() - 1);
                }
                return true;
            }
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
                submit();
                return true;
            }
        } else {
            // Up and Down scroll up and down only when no field is focused; up stops at zero.
            if (key == GLFW.GLFW_KEY_UP) {
                scroll = Math.max(0, scroll - 1);
                return true;
            }
            if (key == GLFW.GLFW_KEY_DOWN) {
                scroll++;
                return true;
            }
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent input) {
        // Characters are swallowed while a modal is open.
        if (modalActive()) {
            return true;
        }
        int codepoint = input.codepoint();
        // Control characters are ignored. A printable character is consumed even when rejected, so
        // it never reaches the parent screen.
        if (inputAction != null && !Character.isISOControl(codepoint)) {
            int max = switch (inputAction) {
                case "town_invite", "town_kick" -> 16;
                case "town_rank_add" -> 24;
                case "town_buy_bonus" -> 3;
                case "world_search" -> 24;
                case "town_set_board", "nation_set_board" -> 100;
                // Twelve characters is enough for the longest AMOUNT form, nine digits plus a
                // point and two decimals.
                case "town_deposit", "town_withdraw", "plot_forsale",
                     "nation_deposit", "nation_withdraw", "nation_set_taxes" -> 12;
                // The default cap of 32 pairs with accepts returning false for unlisted actions,
                // so such a field accepts no typed characters.
                default -> 32;
            };
            if (this.input.length() < max && accepts(inputAction, codepoint)) {
                this.input += Character.toString(codepoint);
            }
            return true;
        }
        return super.charTyped(input);
    }

    /**
     * ASCII letters and digits plus space (32), underscore (95) and hyphen (45) mirror the
     * validation patterns.
     */
    private static boolean accepts(String action, int c) {
        return switch (action) {
            case "town_create", "nation_create", "nation_join", "nation_invite",
                 "nation_ally_add", "nation_enemy_add",
                 "plot_set_name", "world_search" ->
                (c < 128 && Character.isLetterOrDigit(c)) || c == 32 || c == 95 || c == 45;
            case "town_rank_add" -> (c < 128 && Character.isLetterOrDigit(c)) || c == 95 || c == 45;
            case "town_invite", "town_kick" -> (c < 128 && Character.isLetterOrDigit(c)) || c == 95;
            case "town_buy_bonus" -> c >= '0' && c <= '9';
            case "town_deposit", "town_withdraw", "plot_forsale",
                 "nation_deposit", "nation_withdraw", "nation_set_taxes" ->
                (c >= '0' && c <= '9') || c == '.';
            // Board messages take any character from space upward except 127, including non-ASCII
            // letters.
            case "town_set_board", "nation_set_board" -> c >= 32 && c != 127;
            default -> false;
        };
    }

    /**
     * A locally raised confirmation: title is shown in the modal, and action/value are passed to
     * send when it is confirmed.
     */
    private record LocalAsk(String title, String action, String value) {}
}
