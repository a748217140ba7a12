/*
 * Draws the Nation screen of the Towny client GUI. It reads a nation JSON object and renders one
 * of four sub-views (main, towns, diplo, manage), chosen by nationView, in a left card with a
 * column of action buttons on the right. Every clickable area drawn here is recorded as a Hit in
 * the shared hits list, with a kind and up to two arguments, so clicks can be matched against what
 * the last frame showed. The scroll offset and the current selections live in fields that persist
 * across frames and decide both row highlighting and which buttons are enabled.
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

    /* Pictos pixel art (grille 8x8, un caractère par pixel, '.' transparent). */
    private static final String[] HOUSE = {
            "...rr...", "..rrrr..", ".rrrrrr.", "rrrrrrrr",
            ".wwwwww.", ".wwddww.", ".wwddww.", ".wwddww."};
    private static final String[] PIN = {
            "..rrrr..", ".rrWWrr.", ".rrWWrr.", "..rrrr..",
            "...rr...", "...rr...", "..gggg..", ".gggggg."};
    private static final String[] GEAR = {
            "...ss...", ".s.ss.s.", "..ssss..", "sss..sss",
            "sss..sss", "..ssss..", ".s.ss.s.", "...ss..."};
    private static final String[] BOOK = {
            "bbbbbbbb", "bWWbbWWb", "bWWbbWWb", "bWWbbWWb",
            "bWWbbWWb", "bbbbbbbb", "........", "........"};
    private static final String[] CROWN = {
            "y..yy..y", "yy.yy.yy", "yyyyyyyy", "yYyYyYyy",
            "yyyyyyyy", "........", "........", "........"};
    private static final String[] COIN = {
            "..yyyy..", ".yyYYyy.", "yyYyyyYy", "yyYyyyYy",
            "yyYyyyYy", ".yyYYyy.", "..yyyy..", "........"};
    private static final String[] MAIL = {
            "WWWWWWWW", "WbWWWWbW", "WWbWWbWW", "WWWbbWWW",
            "WWWWWWWW", "WWWWWWWW", "........", "........"};
    private static final String[] CROSS = {
            "rr....rr", "rrr..rrr", ".rrrrrr.", "..rrrr..",
            "..rrrr..", ".rrrrrr.", "rrr..rrr", "rr....rr"};
    private static final String[] STAR = {
            "...yy...", "...yy...", "yyyyyyyy", ".yyyyyy.",
            "..yyyy..", "..yyyy..", ".yy..yy.", "yy....yy"};
    private static final String[] BACK = {
            "...g....", "..gg....", ".ggggggg", "gggggggg",
            ".ggggggg", "..gg....", "...g....", "........"};
    private static final String[] GOLDCHEST = {
            "........", ".dddddd.", "dyyyyyyd", "dddyyddd",
            "dyyyyyyd", "dyyyyyyd", "dddddddd", "........"};
    private static final String[] FLAG = {
            "dd......", "dddrrrr.", "ddrrrrrr", "ddrrrrrr",
            "ddrrrrr.", "dd......", "dd......", "dd......"};

    /**
     * Panel origin and width, read by drawNation only after open(520, 256) has run; the content
     * area is inset 12 px from each side and 38 px from the top of this panel.
     */
    private int px, py, pw;
    /**
     * Appended to while drawing: each list row adds one Hit, in drawing order, whose kind
     * ("ntown", "dsel") and arguments identify what was clicked.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * One offset shared by every list view, so drawNation clamps it on each draw to keep it valid
     * after switching to a shorter list.
     */
    private int scroll = 0;                   // défilement de la liste actuellement affichée
    private String nationView = "main";      // sous-vue Nation : main | towns | diplo | manage
    private String selectedNationTown = "";  // ville de nation sélectionnée (pour kick)
    private String dipSel = "";          // entrée diplomatique sélectionnée
    private String dipSide = "";         // son côté : ally | enemy | req

    /**
     * contains uses inclusive bounds on both edges, so a Hit with x = 10 and w = 5 accepts mx from
     * 10 through 15, one pixel wider than w.
     */
    private record Hit(int x, int y, int w, int h, String kind, String arg, String arg2) {
        boolean contains(double mx, double my) { return mx >= x && mx <= x + w && my >= y && my <= y + h; }
    }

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
                List entries = new ArrayList<String[]>();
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
                    String[] en = (String[]) entries.get(i + scroll);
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
                card(g, cx, fcy, colW, ch); String mtitle = "Gestion de la nation";
                String[] lines = {mtitle, "• Message : affiché aux citoyens de la nation.", "• Taxes : prélevées sur chaque ville membre.",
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

}
