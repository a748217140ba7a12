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

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class TownyScreen extends Screen {
    /**
     * A clickable rectangle recorded while drawing; kind names the action and arg/arg2 carry its
     * parameters. contains tests both edges inclusively, so a hit at x=10 with w=20 accepts px
     * from 10 to 30, one pixel wider than what is drawn.
     */
    private record Hit(int x, int y, int w, int h, String kind, String arg, String arg2) {
        boolean contains(double px, double py) {
            return px >= x && px <= x + w && py >= y && py <= y + h;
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
    private static final int[] MAP_OTHERS = {-1748149, -6065673, -2399838, -2960845, -12991025, -6641736, -3577029, -8460409};
    /**
     * Input patterns. PLAYER allows 1–16 letters, digits or underscores; TOWN allows 3–32
     * characters and also permits spaces and hyphens. Pattern.matches/matcher().matches() anchors
     * the whole string, but find() does not.
     */
    private static final Pattern PLAYER = Pattern.compile("[A-Za-z0-9_]{1,16}");
    private static final Pattern TOWN = Pattern.compile("[A-Za-z0-9 _-]{3,32}");
    /**
     * Up to nine integer digits with an optional one- or two-digit fraction: "12.5" and
     * "999999999.99" match, while "12." and "1234567890" do not.
     */
    private static final Pattern AMOUNT = Pattern.compile("(?:[0-9]{1,9})(?:\\.[0-9]{1,2})?");
    private static final Pattern RANK = Pattern.compile("[A-Za-z0-9_-]{2,24}");
    private static final Pattern PLOT_NAME = Pattern.compile("[A-Za-z0-9 _-]{1,32}");
    // Types de locaux (kind serveur -> libellé FR).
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
    private int mouseX, mouseY;
    private int px, py, pw, ph;
    private String inputAction = null;
    private String input = "";
    private String selectedMember = "";
    private int scroll = 0;
    private boolean plotsView = false;
    private String rankMode = "";
    private String nationView = "main";
    private String selectedNationTown = "";
    private String dipSel = "";
    private String dipSide = "";
    private String worldTab = "towns";
    private String worldSel = "";
    private String statsSort = "play";
    private String questTab = "daily";
    private String shopType = "all";
    private JsonObject tipPlot = null;
    private String tipKey = "";
    private boolean tipSelected = false;
    private int navW = 0, navH = 0;
    private long lastBuildsMs = 0;
    private String buildSel = "";
    private int buildSort = 0;
    /**
     * rateVals always holds six entries, one slot per rating value kept for rateTown.
     */
    private String rateTown = ""; private int[] rateVals = new int[6];
    private String selPlot = "";
    // état en cours d'exécution (notices, confirmations, carte, modales)
    private long lastWorldMs = 0;
    private boolean modalWas = false;
    private String notice = "";
    private long noticeAt = 0;
    private long noticeUntil = 0;
    private long lastActionMs = 0;
    private long lastRefreshMs = 0;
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
    // Echelle d'interface effective (TownyTheme.scalePct).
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
    private int mapZoom = 1;
    /**
     * NaN marks a map view centre that has not been set yet.
     */
    private double viewCx = Double.NaN;
    private double viewCz = Double.NaN;
    private String mapTool = "pan";
    private boolean mapPress = false;
    private int mapPressBtn = 0;
    private double mapDragDist = 0.0;
    private int mapAx;
    private int mapAz;
    private int mapBx;
    private int mapBz;
    /**
     * Integer.MIN_VALUE is the "nothing picked or hovered" sentinel for these chunk coordinates.
     */
    private int mapPickX = Integer.MIN_VALUE;
    private int mapPickZ = Integer.MIN_VALUE;
    private int vpX;
    private int vpY;
    private int hoverCX = Integer.MIN_VALUE;
    private int hoverCZ = Integer.MIN_VALUE;
    private int lastReqNeed = -1;
    private int mapReqCx = Integer.MIN_VALUE;
    private int mapReqCz = Integer.MIN_VALUE;
    private long lastMapReq = 0L;
    /**
     * Pairs of button label and Page constant name.
     */
    private static final String[][] NAV = {{"Ville", "DASHBOARD"}, {"Terrain", "TERRITORY"}, {"Carte", "MAP"},
            {"Nation", "NATION"}, {"Boutique", "SHOP"}, {"Qu\u00eates", "QUESTS"}, {"Top", "RANKING"}};
    // Icônes 8x8 : une lettre par pixel, '.' = transparent.
    private static final String[] HOUSE = {"...rr...", "..rrrr..", ".rrrrrr.", "rrrrrrrr", ".wwwwww.", ".wwddww.",
            ".wwddww.", ".wwddww."};
    /**
     * Same 8x8 letter grid as HOUSE: eight strings of eight characters, with '.' left transparent.
     */
    private static final String[] PEOPLE = {".bb..bb.", ".bb..bb.", "bbbbbbbb", "bBbbbbBb", "bBbbbbBb", ".BB..BB.",
            ".BB..BB.", "........"};
    private static final String[] PIN = {"..rrrr..", ".rrWWrr.", ".rrWWrr.", "..rrrr..", "...rr...", "...rr...",
            "..gggg..", ".gggggg."};
    private static final String[] GEAR = {"...ss...", ".s.ss.s.", "..ssss..", "sss..sss", "sss..sss", "..ssss..",
            ".s.ss.s.", "...ss..."};
    private static final String[] TROPHY = {"yyyyyyyy", "yYyyyyYy", ".yyyyyy.", "..yyyy..", "...yy...", "...yy...",
            "..YYYY..", ".YYYYYY."};
    private static final String[] BOOK = {"bbbbbbbb", "bWWbbWWb", "bWWbbWWb", "bWWbbWWb", "bWWbbWWb", "bbbbbbbb",
            "........", "........"};
    private static final String[] CROWN = {"y..yy..y", "yy.yy.yy", "yyyyyyyy", "yYyYyYyy", "yyyyyyyy", "........",
            "........", "........"};
    private static final String[] COIN = {"..yyyy..", ".yyYYyy.", "yyYyyyYy", "yyYyyyYy", "yyYyyyYy", ".yyYYyy.",
            "..yyyy..", "........"};
    private static final String[] MAIL = {"WWWWWWWW", "WbWWWWbW", "WWbWWbWW", "WWWbbWWW", "WWWWWWWW", "WWWWWWWW",
            "........", "........"};
    private static final String[] CROSS = {"rr....rr", "rrr..rrr", ".rrrrrr.", "..rrrr..", "..rrrr..", ".rrrrrr.",
            "rrr..rrr", "rr....rr"};
    private static final String[] STAR = {"...yy...", "...yy...", "yyyyyyyy", ".yyyyyy.", "..yyyy..", "..yyyy..",
            ".yy..yy.", "yy....yy"};
    private static final String[] STARGRAY = {"...ss...", "...ss...", "ssssssss", ".ssssss.", "..ssss..", "..ssss..",
            ".ss..ss.", "ss....ss"};
    private static final String[] BACK = {"...g....", "..gg....", ".ggggggg", "gggggggg", ".ggggggg", "..gg....",
            "...g....", "........"};
    private static final String[] SHIELD = {"yyyyyyyy", "yBBBBBBy", "yBBwwBBy", "yBwwwwBy", "yBwddwBy", ".yBBBBy.",
            "..yBBy..", "...yy..."};
    private static final String[] PLOT = {"gggggggg", "gGgGgGgg", "gggggggg", "gGgGgGgg", "dddddddd", "dDdDdDdd",
            "dddddddd", "........"};
    private static final String[] GOLDCHEST = {"........", ".dddddd.", "dyyyyyyd", "dddyyddd", "dyyyyyyd", "dyyyyyyd",
            "dddddddd", "........"};
    private static final String[] FLAG = {"dd......", "dddrrrr.", "ddrrrrrr", "ddrrrrrr", "ddrrrrr.", "dd......",
            "dd......", "dd......"};
    private static final String[] GLOBE = {"..bbbb..", ".bggbbb.", "bgggbbbb", "bbgbbggb", "bbbbgggb", "bbbbggbb",
            ".bbbgbb.", "..bbbb.."};
    private static final String[] SHOPI = {"rwrwrwrw", "rwrwrwrw", "........", "dwwwwwwd", "dwddddwd", "dwdyydwd",
            "dwddddwd", "dddddddd"};
    private static final String[] SCROLLI = {"wwwwwww.", "wDDDDDw.", "wwwwwww.", "wDDDDDw.", "wwwwwww.", "wDDDDDw.",
            "wwwwwww.", "........"};
    private static final String[] CHARTI = {"........", ".....gg.", ".....gg.", "..bb.gg.", "..bb.gg.", "yy.bbgg.",
            "yyybbgg.", "yyybbgg."};
    private static final String[] SPEAKER = {"...s....", "..ss..s.", ".sss...s", "ssss.s.s", "ssss.s.s", ".sss...s",
            "..ss..s.", "...s...."};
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
        return TownyStyle.mode() != 0;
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

    /**
     * A locally raised confirmation: title is shown in the modal, and action/value are passed to
     * send when it is confirmed.
     */
    private record LocalAsk(String title, String action, String value) {}
}
