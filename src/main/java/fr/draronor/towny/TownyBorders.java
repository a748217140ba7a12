/*
 * Draws dust-particle outlines in the world along the borders between map cells with different
 * markers. It uses the last map grid stored in TownyClientState and sends no request of its own.
 * Drawing happens only when enabled, on every eighth call, and only if that map is at most ten
 * seconds old; TownyHud keeps the map fresh and calls tick. Each non-'.' cell is tested against
 * its four neighbours: differs decides whether an edge exists, and edge spawns particles if the
 * edge midpoint is within 26 blocks.
 */
package fr.draronor.towny;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.DustParticleOptions;

// Bordures de ville teintées dans le monde : des arêtes de particules de poussière aux frontières
// entre zones de propriétaires DIFFÉRENTS parmi les chunks déjà reçus (aucune requête dédiée).
// Seules les arêtes à moins de 26 blocs du joueur sont affichées.
public final class TownyBorders {
    /**
     * Off by default; TownyHud.load can turn it on from the config file.
     */
    private static boolean enabled = false; // opt-in
    private static int counter = 0;

    private TownyBorders() {}

    public static boolean enabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static void tick(Minecraft minecraft) {
        if (!enabled || minecraft.player == null || minecraft.level == null) return;
        if (++counter % 8 != 0) return; // rythme lent
        // After clearMap or reset, mapUpdate is 0, so this returns until a fresh map arrives.
        if (System.currentTimeMillis() - TownyClientState.mapUpdate() > 10_000L) return;
        try {
            JsonObject map = TownyClientState.map();
            JsonArray rows = TownyClientState.array(map, "rows");
            int size = rows.size();
            // An empty map object yields an empty array through TownyClientState.array, so nothing
            // is drawn.
            if (size == 0) return;
            // If the reply has no cx, the player's chunk is used: floor then >> 4, so x = -1.5
            // gives -2, then chunk -1.
            int cx = TownyClientState.integer(map, "cx",
                    (int) Math.floor(minecraft.player.getX()) >> 4);
            int cz = TownyClientState.integer(map, "cz",
                    (int) Math.floor(minecraft.player.getZ()) >> 4);
            String[] t = new String[size];
            // getAsString throws on a row that is not a string; the catch below then disables
            // borders.
            for (int i = 0; i < size; i++) t[i] = rows.get(i).getAsString();
            double px = minecraft.player.getX();
            double py = minecraft.player.getY();
            double pz = minecraft.player.getZ();
            for (int row = 0; row < size; row++) {
                String line = t[row];
                for (int col = 0; col < line.length(); col++) {
                    char c = line.charAt(col);
                    if (c == '.') continue;
                    // The row count sets the offset on both axes. With 17 rows and cx = 100,
                    // column 0 is chunk 92 and column 8 is chunk 100.
                    int worldCx = cx - size / 2 + col;
                    int worldCz = cz - size / 2 + row;
                    // Masking keeps only the low 24 bits, dropping any alpha from the map colour.
                    int rgb = TownyScreen.mapColor(c) & 0xFFFFFF;
                    // Arêtes vers les zones différentes (aucune entre deux marqueurs de sa propre ville).
                    if (differs(t, row - 1, col, c)) edge(minecraft, worldCx * 16, worldCz * 16, 16, 0, rgb, px, py, pz);
                    if (differs(t, row + 1, col, c)) edge(minecraft, worldCx * 16, (worldCz + 1) * 16, 16, 0, rgb, px, py, pz);
                    if (differs(t, row, col - 1, c)) edge(minecraft, worldCx * 16, worldCz * 16, 0, 16, rgb, px, py, pz);
                    if (differs(t, row, col + 1, c)) edge(minecraft, (worldCx + 1) * 16, worldCz * 16, 0, 16, rgb, px, py, pz);
                }
            }
        } catch (Throwable ignored) {
            // The feature stays off until setEnabled is called again; a later TownyHud.persist
            // would save it as off.
            enabled = false; // échec silencieux, jamais de crash
        }
    }

    private static boolean differs(String[] lines, int row, int col, char self) {
        // Returns false out of range, so missing neighbours never create an edge.
        if (row < 0 || row >= lines.length || col < 0 || col >= lines[row].length()) return false;
        char other = lines[row].charAt(col);
        if (other == self) return false;
        // pas de bordure entre deux marqueurs de sa propre ville
        return !(isOwn(other) && isOwn(self));
    }

    private static boolean isOwn(char marker) {
        return marker == 'M' || marker == 'H' || marker == 'S' || marker == 'P';
    }

    private static void edge(Minecraft mc, int x, int z, int dx, int dz, int rgb, double px, double py, double pz) {
        double midX = x + dx / 2.0;
        double midZ = z + dz / 2.0;
        double distance = (midX - px) * (midX - px) + (midZ - pz) * (midZ - pz);
        // Compares squared distances, 676, from the edge midpoint only; the player's height plays
        // no part.
        if (distance > 26.0 * 26.0) return; // bordure loin du joueur : ignorée
        DustParticleOptions dust = new DustParticleOptions(rgb, 1.2F);
        // Steps 0, 4, 8, 12 and 16 give 5 points, each at 3 heights, so one edge spawns 15
        // particles.
        for (int step = 0; step <= 16; step += 4) {
            double wx = x + (dx == 0 ? 0 : step);
            double wz = z + (dz == 0 ? 0 : step);
            for (int h = 0; h < 3; h++) {
                // Heights follow the player's y (py + 0.3, + 1.3, + 2.3), not the terrain, so
                // outlines move up and down with the player.
                mc.level.addParticle(dust, wx, py + 0.3 + h, wz, 0, 0, 0);
            }
        }
    }
}
