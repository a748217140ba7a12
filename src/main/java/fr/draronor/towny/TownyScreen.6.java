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
package fr.draronor.towny;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

/**
 * Écran principal Towny.
 */
public final class TownyScreen extends Screen {

    /**
     * One rectangle per clickable element drawn this frame, each with a kind string such as "wsel"
     * or "stype" and up to two arguments.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Panel origin and width; each draw method calls open before reading them, and the content
     * area is px+12, py+38 with width pw-24.
     */
    private int px, py, pw;
    /**
     * Names the text field that receives typing; drawWorld only treats input as a search query
     * when this is "world_search", while drawShop swaps its action bar for inputRow whenever any
     * action is set.
     */
    private String inputAction = null;
    private String input = "";
    /**
     * Shared by both list views and clamped on every draw to the range 0 to result count minus
     * visible rows, so switching tab or filter never leaves it past the end.
     */
    private int scroll = 0;
    /**
     * Either "towns" or "nations"; it picks which array is filtered and which detail fields are
     * shown.
     */
    private String worldTab = "towns";
    /**
     * Selected entry, matched by exact name against the filtered rows.
     */
    private String worldSel = "";
    /**
     * "all" or a plot kind id taken from column 0 of PLOT_KINDS.
     */
    private String shopType = "all";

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

    private record Hit(int x, int y, int w, int h, String kind, String arg, String arg2) {
        /**
         * Bounds are inclusive on every edge; list rows are 15px tall on a 16px pitch, so hits in
         * neighbouring rows never overlap.
         */
        boolean contains(double mx, double my) { return mx >= x && mx <= x + w && my >= y && my <= y + h; }
    }

    /** Icônes pixel-art 8×8, multi-couleurs. */
    private static final String[] PIN = {
            "..rrrr..", ".rrWWrr.", ".rrWWrr.", "..rrrr..",
            "...rr...", "...rr...", "..gggg..", ".gggggg."};
    /**
     * Each of the eight strings is one pixel row and each character selects a colour; COIN is the
     * icon of the put-on-sale button.
     */
    private static final String[] COIN = {
            "..yyyy..", ".yyYYyy.", "yyYyyyYy", "yyYyyyYy",
            "yyYyyyYy", ".yyYYyy.", "..yyyy..", "........"};
    /**
     * Header icon of the world panel.
     */
    private static final String[] GLOBE = {
            "..bbbb..", ".bggbbb.", "bgggbbbb", "bbgbbggb",
            "bbbbgggb", "bbbbggbb", ".bbbgbb.", "..bbbb.."};
    /**
     * Used both as the shop panel header icon and on the set-type button.
     */
    private static final String[] SHOPI = {
            "rwrwrwrw", "rwrwrwrw", "........", "dwwwwwwd",
            "dwddddwd", "dwdyydwd", "dwddddwd", "dddddddd"};
}
