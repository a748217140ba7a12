/*
 * Samples the ground of each loaded chunk on a 4x4 grid, shades each sample by comparing it with
 * its northern neighbour, and caches the resulting colours per chunk. beginFrame must run before
 * the tile calls of a frame: it refills the 24-sample budget, of which tile spends one unit per
 * fresh sample, and it empties the cache when the client level object changes. tile returns a
 * cache entry younger than 20 seconds as it is; otherwise it calls sample and stores the result,
 * falling back to the stale entry when it cannot resample. Any Throwable switches sampling off
 * until setEnabled(true) is called.
 */
package fr.draronor.towny;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;

/**
 * Carte de relief du paysage autour du joueur.
 *
 * Pour chaque chunk charge (colonne 16x16) : on echantillonne un quadrillage 4x4 sur la hauteur de
 * surface (heightmap) + la couleur de carte (MapColor) du bloc de surface. Ces donnees suffisent a
 * construire un "hillshade" (ombrage) du relief : un point plus haut que son voisin nord est eclaire,
 * un point plus bas est assombri -> le terrain prend du volume au lieu d'etre un plat uni.
 *
 * Les points sont espaces de 4 blocs, pour un cout quasi nul (1 lecture de heightmap par point, en
 * local, jamais en reseau).
 *
 * Echantillonnage borne (cache + budget par frame) pour ne pas peser sur les FPS.
 * Protege entierement : en cas de souci, {@link #tile} renvoie null et l'echantillonnage est
 * desactive, sans jamais planter.
 */
public final class TownyTerrain {

    /**
     * Set to false by tile on any Throwable; while it is false, tile returns null for every chunk.
     */
    private static boolean enabled = true;

    /**
     * Fresh samples left in the current frame; it starts at 0, so nothing is sampled until
     * beginFrame has run once.
     */
    private static int budget = 0;
    /** Duree de vie d'un echantillon avant re-echantillonnage (le relief ne change quasiment jamais). */
    private static final long REFRESH_MS = 20_000L;
    /** Borne dure sur le cache pour eviter toute derive memoire. */
    private static final int MAX_TILES = 6000;

    /**
     * Snapshot of one chunk: g4 holds 16 opaque shaded colours row by row from gz=0 (north) to
     * gz=3, g2 holds the averages of its four 2x2 blocks in the same order, and avg is the average
     * of g2.
     */
    public static final class Tile {
        /** Couleur moyenne du chunk (pour le fond). */
        final int avg;
        /** Couleur moyenne par quadrant 2x2 (4 valeurs ARGB) pour un ombrage plus doux. */
        final int[] g2;
        /** 16 couleurs ombrees (grille 4x4 ligne-major) pour un terrain fin. */
        final int[] g4;
        /**
         * System.currentTimeMillis at sampling time, compared by tile against REFRESH_MS.
         */
        final long at;

        Tile(int avg, int[] g2, int[] g4, long at) {
            this.avg = avg;
            this.g2 = g2;
            this.g4 = g4;
            this.at = at;
        }
    }

    /**
     * Access-ordered map: each get moves the entry to the end, so when a put pushes the size past
     * 6000, removeEldestEntry drops the chunk read least recently.
     */
    private static final Map<Long, Tile> CACHE = new LinkedHashMap<>(256, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, Tile> e) {
            return size() > MAX_TILES;
        }
    };

    private TownyTerrain() {}

    public static boolean enabled() { return enabled; }
    public static void setEnabled(boolean e) { enabled = e; }

    /** Appele en tout debut de rendu : recharge le budget de la frame et vide le cache si on a change de monde. */
    public static void beginFrame() {
        // At most 24 chunks are read from the world per frame; chunks past that keep their stale
        // tile, or null, until a later frame.
        budget = 24;
        Minecraft mc = Minecraft.getInstance();
        // Compares references, so any new ClientLevel instance drops every tile, because the old
        // chunk keys would point to terrain of another level.
        if (mc.level != lastLevel) {
            CACHE.clear();
            lastLevel = mc.level;
        }
    }

    private static ClientLevel lastLevel = null;

    /**
     * Renvoie la {@link Tile} du chunk (chunkX, chunkZ), ou null si on ne peut/veut pas la calculer
     * (non charge, budget epuise, dimension a plafond). Ne lance jamais d'exception.
     */
    public static Tile tile(int chunkX, int chunkZ) {
        if (!enabled) return null;
        try {
            // chunkX fills the high 32 bits and chunkZ, masked to unsigned, fills the low 32 bits,
            // so every pair gets its own key; e.g. (1, -1) gives 0x00000001FFFFFFFF. Without the
            // mask, sign extension of a negative Z would flip the X bits.
            long key = ((long) chunkX << 32) ^ (chunkZ & 0xffffffffL);
            Tile cached = CACHE.get(key);
            long now = System.currentTimeMillis();
            if (cached != null && now - cached.at < REFRESH_MS) return cached;
            // Once the budget is spent, a stale entry is returned if there is one, otherwise null.
            if (budget <= 0) return cached;
            ClientLevel level = Minecraft.getInstance().level;
            if (level == null) return null;
            // Dimension a plafond (nether) : le relief n'apporte rien -> on saute.
            if (level.dimensionType().hasCeiling()) return null;
            LevelChunk chunk = level.getChunkSource().getChunkNow(chunkX, chunkZ);
            // An unavailable chunk keeps its stale entry and does not consume budget.
            if (chunk == null) return cached;
            // Budget is only spent once a chunk is actually in hand.
            budget--;
            Tile fresh = sample(level, chunk, chunkX, chunkZ, now);
            if (fresh != null) CACHE.put(key, fresh);
            return fresh != null ? fresh : cached;
        } catch (Throwable t) {
            // Catches Errors as well and switches off for good instead of failing again every
            // frame.
            enabled = false;
            return null;
        }
    }

    private static Tile sample(ClientLevel level, LevelChunk chunk, int chunkX, int chunkZ, long now) {
        int[] col = new int[16];
        int[] sy = new int[16];
        int minY = level.getMinY();
        for (int gz = 0; gz < 4; gz++) {
            for (int gx = 0; gx < 4; gx++) {
                // Local offsets 2, 6, 10, 14 are the centres of the four 4-block cells.
                int lx = gx * 4 + 2; // 2,6,10,14 : points centres
                int lz = gz * 4 + 2;
                int h = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, lx, lz);
                // The heightmap value lies one above the top block. In an empty column the result
                // is below minY, so the dark default colour is kept.
                int surface = h - 1; // y du bloc de surface
                sy[gz * 4 + gx] = surface;
                int c = 0x1A2233; // defaut sombre si vide
                if (surface >= minY) {
                    // Shifting by 4 multiplies by 16, which turns chunk coordinates into the
                    // block's world coordinates.
                    BlockPos bp = new BlockPos((chunkX << 4) + lx, surface, (chunkZ << 4) + lz);
                    MapColor mc = chunk.getBlockState(bp).getMapColor(level, bp);
                    // A MapColor whose col is 0 keeps the default instead of turning black.
                    if (mc.col != 0) c = mc.col;
                }
                col[gz * 4 + gx] = c;
            }
        }

        // Hillshade : eclaire un point selon son altitude relative a son voisin nord.
        for (int gz = 0; gz < 4; gz++) {
            for (int gx = 0; gx < 4; gx++) {
                // Row gz=0 has no northern neighbour inside the chunk, so it is compared with
                // itself and stays unshaded.
                int sn = gz > 0 ? sy[(gz - 1) * 4 + gx] : sy[gz * 4 + gx];
                int dzn = sy[gz * 4 + gx] - sn; // >0 => plus haut que le voisin nord
                // Only the sign of the difference counts: a point 1 block or 30 blocks higher gets
                // the same 1.12 factor, so a red channel of 100 becomes 112.
                float shade = dzn > 0 ? 1.12f : dzn < 0 ? 0.86f : 1.0f;
                int c = col[gz * 4 + gx];
                // scale drops alpha, so full opacity is set again here.
                col[gz * 4 + gx] = 0xFF000000 | scale(c, shade);
            }
        }

        // Quadrants 2x2 (couleur moyenne) + couleur moyenne du chunk.
        int[] g2 = new int[4];
        for (int q = 0; q < 2; q++) {
            for (int p = 0; p < 2; p++) {
                // Quadrant (q, p) covers rows 2q..2q+1 and columns 2p..2p+1; e.g. q=1, p=0
                // averages indices 8, 9, 12, 13.
                int a = col[(q * 2) * 4 + p * 2], b = col[(q * 2) * 4 + p * 2 + 1];
                int c = col[(q * 2 + 1) * 4 + p * 2], d = col[(q * 2 + 1) * 4 + p * 2 + 1];
                g2[q * 2 + p] = avg(a, b, c, d);
            }
        }
        // Close to the mean of all 16 colours, but integer truncation happens at each of the two
        // steps.
        int avgC = avg(g2[0], g2[1], g2[2], g2[3]);
        return new Tile(avgC, g2, col, now);
    }

    /** Eclaircit (k>1) ou assombrit (k<1) une couleur ; renvoie le RGB sans alpha. */
    private static int scale(int argb, float k) {
        // Each channel is scaled on its own and capped at 255, so brightening cannot spill into
        // the next channel.
        int r = Math.min(255, Math.round(((argb >> 16) & 0xFF) * k));
        int g = Math.min(255, Math.round(((argb >> 8) & 0xFF) * k));
        int b = Math.min(255, Math.round((argb & 0xFF) * k));
        return (r << 16) | (g << 8) | b;
    }

    private static int avg(int a, int b, int c, int d) {
        // Integer division truncates: channels 255, 255, 255, 254 average to 254.
        int r = (((a >> 16) & 0xFF) + ((b >> 16) & 0xFF) + ((c >> 16) & 0xFF) + ((d >> 16) & 0xFF)) / 4;
        int g = (((a >> 8) & 0xFF) + ((b >> 8) & 0xFF) + ((c >> 8) & 0xFF) + ((d >> 8) & 0xFF)) / 4;
        int b2 = ((a & 0xFF) + (b & 0xFF) + (c & 0xFF) + (d & 0xFF)) / 4;
        return 0xFF000000 | (r << 16) | (g << 8) | b2;
    }
}
