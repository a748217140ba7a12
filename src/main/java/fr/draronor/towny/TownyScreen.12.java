/*
 * Drives the Towny GUI screen. Clicks resolve to Hit regions, and runHit dispatches on each hit's
 * kind string to switch pages, toggle selections, change client settings or forward named actions.
 * Text entry works as a small state machine: a focus hit sets inputAction, charTyped filters
 * keystrokes by a per-action length cap and character set, and submit checks the trimmed text
 * before sending it or opening a local confirmation. Every page change goes through go, which
 * resets per-page selection state and requests data for the builds and world pages. send throttles
 * actions and redirects plot actions to the plot picked in the GUI.
 */
package fr.draronor.towny;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import fr.draronor.unified.ThemeBridge;
import fr.draronor.unified.UnifiedConfig;
import java.util.regex.Pattern;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * The Towny GUI. Only named actions are sent to the server, never raw commands.
 */
public final class TownyScreen extends Screen {

    /**
     * The constant names double as hit arguments: "go" and "nav" hits pass their argument to
     * Page.valueOf, which throws IllegalArgumentException for a name not listed here.
     */
    enum Page { MENU, MENU2, DASHBOARD, BONUS, TERRITORY, MAP, CITIZENS, ADMIN, RANKING, HELP,
        NATION, WORLD, SHOP, QUESTS, STATS, BANK, SETTINGS, PERMS, BUILDS, BUILDRATE }

    /**
     * Final checks used by submit with matches(), so the whole trimmed string must fit. charTyped
     * only filters characters and caps length, so minimum lengths are enforced here alone; for
     * example "ab" passes typing but fails TOWN.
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

    private Page page = Page.MENU;
    /**
     * Null means no text field is focused. While it is set, typed characters go into input, and
     * the arrow keys and mouse wheel no longer scroll.
     */
    private String inputAction = null;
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

    /** Territory page swaps between the town overview and its plot list. */
    private boolean plotsView = false;
    /** The selected resident's inline rank picker on the Citizens page. */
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
     * Sub-tab and sort keys for the world, stats, quest and shop pages. Their hits reset scroll so
     * a new list starts at the top.
     */
    private String worldTab = "towns";
    private String worldSel = "";
    private String statsSort = "play";
    private String questTab = "daily";
    private String shopType = "all";

    /** Time of the last builds request. */
    private long lastBuildsMs = 0;
    /** Buildings page: selected building and the active sort. */
    private String buildSel = "";
    /**
     * Parsed from a "bsort" hit argument; changing it also resets scroll.
     */
    private int buildSort = 0;
    /**
     * Town being rated, with six category scores where 0 means unrated. "brate" fills them and
     * "star" edits them.
     */
    private String rateTown = "";
    private int[] rateVals = new int[6];
    /** Territory plots page: selected plot ("rx,rz"). */
    private String selPlot = "";
    /** Time of the last world request. */
    private long lastWorldMs = 0;
    /**
     * Message set by say, visible from noticeAt until noticeUntil, four seconds later.
     */
    private String notice = "";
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
     * Clickable rectangle recorded for a drawn control. The kind picks the runHit branch, and
     * arg/arg2 carry parameters, some parsed as integers.
     */
    private record Hit(int x, int y, int w, int h, String kind, String arg, String arg2) {
        /**
         * All four edges count as inside. With x=10 and w=20, mx=30 hits while 30.5 misses.
         */
        boolean contains(double mx, double my) {
            return mx >= x && mx <= x + w && my >= y && my <= y + h;
        }
    }

    /**
     * Pending confirmation holding the action and value to send once answered. go sets it to null,
     * so changing page drops an unanswered question.
     */
    private record LocalAsk(String title, String action, String value) {}
    private LocalAsk localAsk = null;

    private String mapTool = "pan";
    private long lastMapReq = 0L;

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
                if (TownyTheme.mode() != 2) {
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

    /**
     * Cleared by go on entering the map. While it is set on the MAP page, drags and releases are
     * consumed by the map handlers.
     */
    private boolean mapPress = false;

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
        // An open modal consumes every key: 257 and 335 confirm, 256 declines, and all others are
        // ignored.
        if (modalActive()) {
            if (key == 257 || key == 335) { TownySounds.confirm(); answerModal(true); }
            else if (key == 256) { TownySounds.click(); answerModal(false); }
            return true;
        }
        // Key 256 walks back one level. On ADMIN and WORLD a focused field does not absorb it, so
        // the World page, which opens with its search focused, is left at once.
        if (key == 256) {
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
            // Key 259 drops the last character and does nothing on an empty field.
            if (key == 259) {
                if (!input.isEmpty()) {
                    input = input.substring(0, input.length() - 1);
                }
                return true;
            }
            if (key == 257 || key == 335) {
                submit();
                return true;
            }
        } else {
            // Keys 265 and 264 scroll up and down only when no field is focused; up stops at zero.
            if (key == 265) {
                scroll = Math.max(0, scroll - 1);
                return true;
            }
            if (key == 264) {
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
}
