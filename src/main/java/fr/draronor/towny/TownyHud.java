/*
 * Drives the border feature from the client tick and keeps the mod's preferences in
 * hostarenatowny.json in the Fabric config directory. tick does nothing without a loaded world,
 * while a Towny or unified screen is open, or while borders are off. Otherwise it asks for a
 * radius-8 map when the player changes chunk, at most every 800 ms, or every 3 s regardless, then
 * lets TownyBorders draw from the stored map. load runs once from register, and persist writes
 * every preference back at once.
 */
package fr.draronor.towny;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.draronor.unified.ui.UnifiedShellScreen;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

// HUD Towny : demande une carte locale pour les bordures (changement de chunk, throttle 800 ms)
// et lit les préférences persistées (son, thème, style, terrain, bordures).
public final class TownyHud {
    /**
     * Starting at 0 makes the first eligible tick send a request at once.
     */
    private static long lastRequest = 0L;
    /**
     * MIN_VALUE matches no real chunk, so the first tick counts as a chunk change.
     */
    private static int lastChunkX = Integer.MIN_VALUE;
    private static int lastChunkZ = Integer.MIN_VALUE;

    private TownyHud() {}

    public static void register() {
        load();
    }

    public static void tick(Minecraft minecraft) {
        if (minecraft.player == null || minecraft.level == null) return;

        // While either menu is open, no map is requested and no particles are drawn.
        if (menuOpen(minecraft)) return;

        // Ne demander une carte que si les bordures sont activées
        if (!TownyBorders.enabled()) return;

        int chunkX = (int) Math.floor(minecraft.player.getX()) >> 4;
        int chunkZ = (int) Math.floor(minecraft.player.getZ()) >> 4;
        long now = System.currentTimeMillis();
        boolean chunkChanged = chunkX != lastChunkX || chunkZ != lastChunkZ;

        // Demander carte si changement de chunk OU timeout >3s
        if ((chunkChanged && now - lastRequest > 800) || now - lastRequest > 3000) {
            lastRequest = now;
            lastChunkX = chunkX;
            lastChunkZ = chunkZ;
            // The reply arrives later through TownyClientState.accept, and TownyBorders reads it
            // on later ticks.
            DraronorTownyClient.requestMap(8);
        }

        // Bordures : appliquer au monde
        TownyBorders.tick(minecraft);
    }

    private static boolean menuOpen(Minecraft minecraft) {
        return minecraft.screen instanceof TownyScreen || minecraft.screen instanceof UnifiedShellScreen;
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("hostarenatowny.json");
    }

    private static void load() {
        try {
            Path path = file();
            // With no file, every setting keeps its own default.
            if (Files.exists(path)) {
                // A malformed file throws before any setter runs, so all defaults stay; every
                // exception is swallowed.
                JsonObject root = JsonParser.parseString(Files.readString(path)).getAsJsonObject();
                TownySounds.setEnabled(TownyClientState.bool(root, "sounds", true));
                TownyTheme.setMode(TownyClientState.integer(root, "theme", TownyTheme.DARK));
                // TownyStyle.set wraps any integer into a valid style, so a bad value in the file
                // cannot break the index.
                TownyStyle.set(TownyClientState.integer(root, "style", TownyStyle.HUB));
                TownyTerrain.setEnabled(TownyClientState.bool(root, "terrain", true));
                TownyBorders.setEnabled(TownyClientState.bool(root, "borders", false));
                TownyTheme.setLastVisit(TownyClientState.string(root, "lastVisit", ""));
                TownyTheme.setScalePct(TownyClientState.integer(root, "uiScale", 100));
            }
        } catch (Exception ignored) {}
    }

    public static void persist() { save(); }

    private static void save() {
        try {
            JsonObject root = new JsonObject();
            root.addProperty("sounds", TownySounds.enabled());
            root.addProperty("theme", TownyTheme.mode());
            root.addProperty("style", TownyStyle.mode());
            root.addProperty("terrain", TownyTerrain.enabled());
            root.addProperty("borders", TownyBorders.enabled());
            root.addProperty("lastVisit", TownyTheme.lastVisit());
            root.addProperty("uiScale", TownyTheme.scalePct());
            // Rewrites the whole file each time; write failures are silently ignored.
            Files.writeString(file(), root.toString());
        } catch (Exception ignored) {}
    }
}
