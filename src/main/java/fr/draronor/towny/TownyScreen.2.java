/*
 * Draws the screens of a French-language town management interface: a six-tile main menu, a town
 * dashboard, a bonus chunk purchase page and a territory page. Each draw method first calls open
 * with a panel size and then lays out every element relative to the shared px, py, pw and ph
 * fields. Town and plot data are read through TownyClientState from whatever town(), currentPlot()
 * and plots() return, and each accessor is given a fallback, so missing keys still render.
 * Clickable regions are recorded as Hit entries while drawing, and each one carries an action kind
 * plus up to two string arguments. Several layouts branch on TownyStyle.mode().
 */
package fr.draronor.towny;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class TownyScreen extends Screen {

    /**
     * Click targets collected during drawing; drawTiles appends one per tile on every call.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Panel origin and size, which every layout below uses after its call to open.
     */
    private int px;
    private int py;
    private int pw;
    private int ph;
    /**
     * When set, drawTerritory hands the whole frame to drawPlotsList instead of the territory
     * summary.
     */
    private boolean plotsView = false;

    // 8x8 pixel icons, one character per pixel ('.' is transparent)
    private static final String[] HOUSE = {"...rr...", "..rrrr..", ".rrrrrr.", "rrrrrrrr", ".wwwwww.", ".wwddww.",
            ".wwddww.", ".wwddww."};
    /**
     * Every pattern is eight strings of eight characters, and each letter selects a colour for
     * icon to use.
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
    private static final String[] CROSS = {"rr....rr", "rrr..rrr", ".rrrrrr.", "..rrrr..", "..rrrr..", ".rrrrrr.",
            "rrr..rrr", "rr....rr"};
    private static final String[] STAR = {"...yy...", "...yy...", "yyyyyyyy", ".yyyyyy.", "..yyyy..", "..yyyy..",
            ".yy..yy.", "yy....yy"};
    private static final String[] SHIELD = {"yyyyyyyy", "yBBBBBBy", "yBBwwBBy", "yBwwwwBy", "yBwddwBy", ".yBBBBy.",
            "..yBBy..", "...yy..."};
    private static final String[] PLOT = {"gggggggg", "gGgGgGgg", "gggggggg", "gGgGgGgg", "dddddddd", "dDdDdDdd",
            "dddddddd", "........"};
    private static final String[] GOLDCHEST = {"........", ".dddddd.", "dyyyyyyd", "dddyyddd", "dyyyyyyd", "dyyyyyyd",
            "dddddddd", "........"};

    /**
     * With style mode 0, the menu draws its own branded header, with a glow, a shield and two
     * title lines, in place of the shared header helper. It then shows a tagline bar, the six
     * navigation tiles and two bottom buttons, one to close and one leading to MENU2.
     */
    private void drawMenu(GuiGraphicsExtractor g) {
        open(440, 238);
        frame(g);
        if (TownyStyle.mode() != 0) {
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
            if (sty == 1) {
                rect(g, x, y, cw, ch, hov ? -14996400 : -15656398);
                roundBorder(g, x, y, cw, ch, hov ? accent : -14535590);
                rect(g, x + 4, y + ch - 2, cw - 8, 1, withAlpha(accent, hov ? 255 : 176));
            } else if (sty == 2) {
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

    // Clickable area registered while drawing
    private record Hit(int x, int y, int w, int h, String kind, String arg, String arg2) {
        boolean contains(double mx, double my) {
            return mx >= x && mx <= x + w && my >= y && my <= y + h;
        }
    }
}
