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
package fr.draronor.towny;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class TownyScreen extends Screen
{
    /**
     * Filled while drawing, one entry per clickable widget; entries added later sit after earlier
     * ones in the list.
     */
    private final List<Hit> hits = new ArrayList<>();
    // position et taille de la fenêtre courante
    private int px, py, pw, ph;
    // infobulle de la parcelle survolée
    private JsonObject tipPlot = null;
    /**
     * Key of the hovered plot, as written into the tooltip together with tipPlot.
     */
    private String tipKey = "";
    /**
     * True when the tooltip comes from the explicitly selected plot rather than the one the player
     * stands on.
     */
    private boolean tipSelected = false;
    // parcelle sélectionnée (vide = parcelle courante)
    private String selPlot = "";
    // carte : instant de la dernière requête ; échelle effective de l'interface
    private long   lastMapMs = 0;
    /**
     * Effective interface scale as a factor; the settings panel rounds effScale * 100 to compare
     * it with the chosen percentage.
     */
    private float  effScale  = 1f;
    // zoom et déplacement de la carte (centre dragué via viewCx/viewCz, auto-centrage tant que NaN)
    private static final int[] ZOOMS = {5, 7, 9, 12, 16};
    private int    mapZoom   = 1;
    /**
     * Centre of the view in chunk units, fractional so panning is smooth; while NaN, mapMaintain
     * sends no request.
     */
    private double viewCx    = Double.NaN;
    private double viewCz    = Double.NaN;
    // outil de la carte + geste en cours
    private String mapTool  = "pan";
    /**
     * Gesture state: set on press, with the button number and the pixel distance travelled since
     * the press.
     */
    private boolean mapPress = false;
    private int mapPressBtn = 0;
    private double mapDragDist = 0;
    private int    mapAx, mapAz, mapBx, mapBz;      // chunks de départ et position courante du glissement
    /**
     * Integer.MIN_VALUE acts as "no pick"; mapRecenter puts it back to that value.
     */
    private int    mapPickX = Integer.MIN_VALUE;
    private int    vpX, vpY;                        // coin haut-gauche du viewport de la carte
    /**
     * lastReqNeed starts at -1 so the first mapMaintain call always differs from the computed
     * radius, which is at least 4.
     */
    private int lastReqNeed = -1, mapReqCx = Integer.MIN_VALUE, mapReqCz = Integer.MIN_VALUE;
    /**
     * Time of the last map request, used to allow at most one request every 350 ms.
     */
    private long lastMapReq = 0;

    // icônes 8x8 (une lettre = une couleur, '.' = transparent)
    private static final String[] GEAR = {"...ss...", ".s.ss.s.", "..ssss..", "sss..sss", "sss..sss", "..ssss..",
            ".s.ss.s.", "...ss..."};
    private static final String[] BOOK = {"bbbbbbbb", "bWWbbWWb", "bWWbbWWb", "bWWbbWWb", "bWWbbWWb", "bbbbbbbb",
            "........", "........"};
    private static final String[] SHIELD = {"yyyyyyyy", "yBBBBBBy", "yBBwwBBy", "yBwwwwBy", "yBwddwBy", ".yBBBBy.",
            "..yBBy..", "...yy..."};
    private static final String[] PLOT = {"gggggggg", "gGgGgGgg", "gggggggg", "gGgGgGgg", "dddddddd", "dDdDdDdd",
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

    /**
     * Clickable rectangle: kind selects the action, arg and arg2 carry its parameters (for example
     * a mode value or "role:action:state").
     */
    private record Hit(int x, int y, int w, int h, String kind, String arg, String arg2)
    {
        /**
         * Both edges are inclusive, so a hit of width w answers true across w + 1 pixels.
         */
        boolean contains(double x, double y) { return x >= this.x && x <= this.x + w && y >= this.y && y <= this.y + h; }
    }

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
        if (TownyStyle.mode() != 0)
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
        int[] styleVal      = {1, 2, 0};
        for (int i = 0; i < 3; i++)
        {
            int bx = x + i * (sw + 8), by = y + 12;
            boolean on = TownyStyle.mode() == styleVal[i], hh = inside(bx, by, sw, 18);
            gradBox(g, bx, by, sw, 18, hh ? 0xFF3A5A8C : 0xFF2A3D5E, hh ? 0xFF223A60 : 0xFF182640);
            roundBorder(g, bx, by, sw, 18, on ? 0xFFFFC83D : hh ? 0xFF58C8FF : 0xFF4B5F82);
            ctr(g, styleNames[i] + (on ? " ✔" : "") + (styleVal[i] == 1 ? " (défaut)" : ""),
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
        return mx >= vpX && mx < vpX + 168 && my >= vpY && my < vpY + 128;
    }

    /**
     * Pixel offset from the viewport centre divided by the cell size, added to the view centre and
     * floored. With viewCx 10.5, zoom 7 and the pointer 14 pixels right of centre: 10.5 + 2 =
     * 12.5, so chunk 12. Flooring keeps negatives right: -0.5 gives -1.
     */
    private int chunkAtX(double mx) { return (int) Math.floor(viewCx + (mx - (vpX + 84.0)) / cellSize()); }

    private int chunkAtZ(double my) { return (int) Math.floor(viewCz + (my - (vpY + 64.0)) / cellSize()); }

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
        int need = Math.max(4, Math.min(24, (int) Math.ceil(Math.max(168, 128) / 2.0 / cellSize()) + 2));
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
        int bx = Math.min(x2, vpX + 168), by = Math.min(y2, vpY + 128);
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
}
