/*
 * Draws a chunk-claims map tab in a Minecraft client screen and turns mouse input on it into Towny
 * requests. drawMap reads the grid sent by the server through TownyClientState and places each
 * visible chunk in that grid, which is centred on (cx, cz). It paints terrain from TownyTerrain,
 * then owner colours and plot-type badges, then the hover, pick and drag overlays and the control
 * panel. The pan, zoom, tool and drag fields are shared between drawing and mapRelease, which
 * depends on the press and drag fields already being set. open must run before frame and before
 * any drawing, since it sets the panel rectangle and the nav reservations that they read.
 */
package fr.draronor.towny;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

public final class TownyScreen extends Screen {

    /**
     * Last mouse position in screen pixels. drawMap reads it to find the hovered chunk before
     * painting cells.
     */
    private int mouseX, mouseY;
    /** Zone du panneau courant. */
    private int px, py, pw, ph;
    /** Réservations de gouttières : barre latérale (mode hub) et onglets (glass). */
    private int navW = 0, navH = 0;
    /** Confirmation locale en attente (titre, action, valeur). */
    private LocalAsk localAsk = null;
    /** Carte : échelles de zoom (taille de cellule en px) */
    private static final int[] ZOOMS = {5, 7, 9, 12, 16};
    /**
     * Index into ZOOMS, starting at the second entry. The − and + buttons are enabled only while
     * the index can still move within 0..ZOOMS.length-1.
     */
    private int mapZoom = 1;
    /** Position flottante pour un vrai pan continu (chunks, peut être fractionnaire) */
    private double viewCx = Double.NaN, viewCz = Double.NaN;
    /**
     * Expected values are "pan", "claim" and "unclaim". mapChunkClick treats any value other than
     * claim and unclaim as a plain pick.
     */
    private String mapTool = "pan";
    /** drag en cours ? (bouton 0/1) + distance parcourue, pour distinguer clic vs glisser */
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
    private int mapAx, mapAz, mapBx, mapBz;
    /** dernier chunk cliqué (sélection persistante) */
    private int mapPickX = Integer.MIN_VALUE, mapPickZ = Integer.MIN_VALUE;
    /**
     * Recomputed on every drawMap call from the panel position.
     */
    private int vpX, vpY; // viewport carte (px écran)
    /**
     * Set to Integer.MIN_VALUE when the mouse is outside the viewport or a modal is active. This
     * hides the hover outline and makes the inspector fall back to the last pick.
     */
    private int hoverCX = Integer.MIN_VALUE, hoverCZ = Integer.MIN_VALUE;
    /** Icône 8×8 de l'en-tête de la carte (épingle). */
    private static final String[] PIN = {"..rrrr..", ".rrWWrr.", ".rrWWrr.", "..rrrr..", "...rr...", "...rr...",
        "..gggg..", ".gggggg."};
    /** Icône 8×8 du bouton Retour (flèche). */
    private static final String[] BACK = {"...g....", "..gg....", ".ggggggg", "gggggggg", ".ggggggg", "..gg....",
        "...g....", "........"};

    /**
     * When true, open gives the panel the whole screen with no nav reservations, and frame draws
     * nothing.
     */
    private boolean embedded;

    /**
     * value is the argument string sent with action, for example "3,-2" for a single-chunk
     * unclaim.
     */
    private record LocalAsk(String title, String action, String value) {}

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
        if (t == 'M') return 0xFF3FB950;  // votre ville : vert
        if (t == 'H') return 0xFFFFC83D;  // spawn : or
        if (t == 'P') return 0xFF4DA3FF;  // VOTRE parcelle : bleu
        if (t == 'S') return 0xFFFF9F43;  // parcelle EN VENTE : orange
        if (t == '.') return 0xFF263626;  // libre : gris-vert sombre
        if (t >= 'a' && t <= 'z')
        {
            // Example: 'j' gives (9 % 8) = 1, the second colour.
            return MAP_OTHERS[(t - 'a') % MAP_OTHERS.length];
        }
        return 0xFF263626;
    }

    /** Autres villes : couleurs stables par id (case a=0, b=1, …). */
    private static final int[] MAP_OTHERS = {0xFFE5534B, 0xFFA371F7, 0xFFDB61A2,
        0xFFD2D233, 0xFF39C5CF, 0xFF9AA7B8, 0xFFC96B3B, 0xFF7EE787};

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
        int vw = 168, vh = 128, cell = cellSize();
        // centre de la vue, en chunks
        double vCx = viewCx, vCz = viewCz;

        // bordure du viewport (+ halo)
        gradBox(g, vpX - 1, vpY - 1, vw + 2, vh + 2, 0xFF0A1322, 0xFF0A1322);
        rect(g, vpX, vpY, vw, vh, 0xFF0B1220); // fond si pas de données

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
        legend(g, cpX, iy, 0xFF3FB950, "Votre ville");
        legend(g, cpX + cpW / 2, iy, 0xFFFFC83D, "Spawn");
        iy += 11;
        legend(g, cpX, iy, 0xFF4DA3FF, "Votre parcelle");
        legend(g, cpX + cpW / 2, iy, 0xFFFF9F43, "En vente");
        iy += 11;
        legend(g, cpX, iy, 0xFF263626, "Libre");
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
        if (mode == 1 && width >= pw + 64 + 8)
        {
            navW = 64;
            px = (width - pw - navW) / 2 + navW;
        }
        else if (mode == 2 && height >= ph + 22 + 8)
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
            case 1:
                frameHub(g);
                break;
            case 2:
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
}
