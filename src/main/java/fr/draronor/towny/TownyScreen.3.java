/*
 * A Towny town-management screen draws three pages: plots, citizens and administration. Each page
 * lays its widgets out from the card rectangle px/py/pw. While drawing, it records every clickable
 * rectangle in hits, tagged with an action kind and arguments. The plots page also records which
 * row the mouse is over. It draws that plot's tooltip last, after the footer, so the tooltip
 * covers everything else, including a mini map built from the chunk keys of all plots. Both lists
 * share one scroll field, which each page clamps to its own list size on every draw.
 */
package fr.draronor.towny;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

public final class TownyScreen extends Screen {

    /**
     * Each pair holds the type id sent as the action's second argument, then the label shown on
     * its button. Nine entries fill one row of five and a second row of four.
     */
    private static final String[][] PLOT_TYPES = {
        {"shop", "Boutique"}, {"farm", "Ferme"}, {"embassy", "Ambassade"}, {"arena", "Arène"},
        {"bank", "Banque"}, {"inn", "Auberge"}, {"jail", "Prison"}, {"spleef", "Spleef"}, {"wilds", "Sauvage"}
    };

    /**
     * A clickable rectangle with an action kind and up to two arguments.
     */
    private record Hit(int x, int y, int w, int h, String kind, String arg, String arg2) {
        /**
         * The edges are inclusive, so a hit at x=10 with w=5 accepts mx from 10 through 15. It is
         * one pixel wider and taller than w and h.
         */
        boolean contains(double mx, double my) {
            return mx >= x && mx <= x + w && my >= y && my <= y + h;
        }
    }

    /**
     * Filled by the page renderers: list rows, the selection label and every button() call add
     * entries as they draw.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * The mouse position; drawPlotTip offsets and clamps the tooltip from it.
     */
    private int mouseX;
    private int mouseY;

    /** Rectangle de la carte courante (coordonnées écran), utilisé par les rendus de page. */
    private int px;
    /**
     * Pages derive their content area from these: origin px+12, py+38 and width pw-24.
     */
    private int py;
    private int pw;

    /** Action liée à la barre de saisie (ex. « town_create »). */
    private String inputAction = null;
    /** Citoyen sélectionné dans la page Citoyens. */
    private String selectedMember = "";
    /** Décalage de défilement (en lignes) des listes. */
    private int scroll = 0;
    /** Mode de rang en cours (« add », « remove » ou vide). */
    private String rankMode = "";

    // ── Parcelles : sélection visuelle d’un chunk et plan de la zone ──
    /** Clé "x,z" de la parcelle sélectionnée dans la liste (cible des boutons). */
    private String selPlot = "";
    /** Info-bulle : aperçu de la parcelle survolée + mini-plan de la zone. */
    private JsonObject tipPlot = null;
    /**
     * The plot key and selection flag that go with tipPlot. drawPlotTip uses them to pick the
     * locator frame's role and the border colour.
     */
    private String tipKey = "";
    private boolean tipSelected = false;

    // ── Pictos pixel-art (1 caractère = 1 pixel) ──
    private static final String[] PEOPLE = {                 // 👥 citoyens
        ".bb..bb.", ".bb..bb.", "bbbbbbbb", "bBbbbbBb", "bBbbbbBb", ".BB..BB.", ".BB..BB.", "........"};
    private static final String[] GEAR = {                   // ⚙ engrenage (admin)
        "...ss...", ".s.ss.s.", "..ssss..", "sss..sss", "sss..sss", "..ssss..", ".s.ss.s.", "...ss..."};
    private static final String[] CROWN = {                  // 👑
        "y..yy..y", "yy.yy.yy", "yyyyyyyy", "yYyYyYyy", "yyyyyyyy", "........", "........", "........"};
    private static final String[] MAIL = {                   // ✉ enveloppe (inviter)
        "WWWWWWWW", "WbWWWWbW", "WWbWWbWW", "WWWbbWWW", "WWWWWWWW", "WWWWWWWW", "........", "........"};
    private static final String[] CROSS = {                  // ✕ (exclure)
        "rr....rr", "rrr..rrr", ".rrrrrr.", "..rrrr..", "..rrrr..", ".rrrrrr.", "rrr..rrr", "rr....rr"};
    private static final String[] STAR = {                   // ★ donner un rang
        "...yy...", "...yy...", "yyyyyyyy", ".yyyyyy.", "..yyyy..", "..yyyy..", ".yy..yy.", "yy....yy"};
    private static final String[] STARGRAY = {               // ☆ retirer un rang
        "...ss...", "...ss...", "ssssssss", ".ssssss.", "..ssss..", "..ssss..", ".ss..ss.", "ss....ss"};
    private static final String[] PLOT = {                   // parcelles
        "gggggggg", "gGgGgGgg", "gggggggg", "gGgGgGgg", "dddddddd", "dDdDdDdd", "dddddddd", "........"};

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
            int col = TownyClientState.bool(p, "forSale", false) ? -24765
                : TownyClientState.bool(p, "home", false) ? -14275 : -12601008;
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
        int ih = tw - 12;
        // Text lines start below the 62 px locator and are fitted to the inner width tw-12.
        txt(g, fit(title, ih), tx + 8, ty + 74, -854790);
        txt(g, fit(sub, ih), tx + 8, ty + 85, -10958593);
        txt(g, fit(price2, ih), tx + 8, ty + 96, forSale ? -14275 : -6311732);
        txt(g, fit(foot, ih), tx + 8, ty + 108, here ? -10231701 : -6311732);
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

}
