/*
 * Caches per-job reward catalogues parsed from JSON messages in a concurrent map keyed by the
 * lower-cased, trimmed display name. Each onMessage builds a complete Job with its levels sorted
 * by number and replaces any catalogue already stored under the same key. byName looks it up with
 * the same key normalisation, and clear drops everything.
 */
package fr.draronor.jobs.gain;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache du catalogue des récompenses par métier, indexé par nom de métier
 * (insensible à la casse).
 */
public final class RewardsStore {

    /** Un objet distribué à un palier. */
    public record Item(String id, int amount, String name) {
    }

    /** Les récompenses d'un palier précis. */
    public static final class Level {
        public int level;
        public double money;
        public int commands;
        public boolean special;
        public final List<Item> items = new ArrayList<>();
        public final List<String> messages = new ArrayList<>();
    }

    /** Catalogue d'un métier, indexé par niveau. */
    public static final class Job {
        public String job;
        public String name;
        /** Niveau max. */
        public int max;
        /**
         * Sorted by level number ascending; a later entry with the same number replaces the
         * earlier one.
         */
        public final TreeMap<Integer, Level> levels = new TreeMap<>();
    }

    private static final Map<String, Job> JOBS = new ConcurrentHashMap<>();

    private RewardsStore() {
    }

    private static String key(String name) {
        // Both storing and lookup go through this, so "Mineur " and "mineur" share one slot; null
        // maps to the empty key.
        return name == null ? "" : name.toLowerCase(Locale.ROOT).trim();
    }

    /** Enregistre le catalogue contenu dans un paquet «rewards». */
    public static void onMessage(JsonObject msg) {
        Job job = new Job();
        job.job = msg.has("job") ? msg.get("job").getAsString() : "";
        // The name falls back to the job id, and it is the name, not the id, that becomes the map
        // key.
        job.name = msg.has("name") ? msg.get("name").getAsString() : job.job;
        job.max = msg.has("max") ? msg.get("max").getAsInt() : 0;

        if (msg.has("levels") && msg.get("levels").isJsonArray()) {
            for (JsonElement element : msg.getAsJsonArray("levels")) {
                JsonObject levelObj = element.getAsJsonObject();
                Level level = new Level();
                level.level = levelObj.get("l").getAsInt();
                level.money = levelObj.has("money") ? levelObj.get("money").getAsDouble() : 0.0;
                level.commands = levelObj.has("cmds") ? levelObj.get("cmds").getAsInt() : 0;
                // special is true only when the key is present and its value is true.
                level.special = levelObj.has("special") && levelObj.get("special").getAsBoolean();

                if (levelObj.has("items")) {
                    for (JsonElement itemEl : levelObj.getAsJsonArray("items")) {
                        JsonObject itemObj = itemEl.getAsJsonObject();
                        // Amount defaults to 1, and the display name to the item id, when n or
                        // name is absent.
                        level.items.add(new Item(
                                itemObj.get("id").getAsString(),
                                itemObj.has("n") ? itemObj.get("n").getAsInt() : 1,
                                itemObj.has("name") ? itemObj.get("name").getAsString() : itemObj.get("id").getAsString()));
                    }
                }
                if (levelObj.has("msgs")) {
                    for (JsonElement msgEl : levelObj.getAsJsonArray("msgs")) {
                        level.messages.add(msgEl.getAsString());
                    }
                }
                // Levels are keyed by their l value, so the order of the input array does not
                // matter.
                job.levels.put(level.level, level);
            }
        }
        // Replaces, never merges: a new message for the same name drops the old levels entirely.
        JOBS.put(key(job.name), job);
    }

    public static void clear() {
        JOBS.clear();
    }

    /** Le catalogue d'un métier, ou {@code null} s'il n'a pas encore été reçu. */
    public static Job byName(String jobName) {
        return JOBS.get(key(jobName));
    }

    /**
     * True once any catalogue has been stored since the last clear.
     */
    public static boolean any() {
        return !JOBS.isEmpty();
    }
}
