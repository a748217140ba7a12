/*
 * Keeps a client-side map of the player's in-progress quests, keyed by quest id, in arrival order.
 * A "quests_active" message replaces the whole map and marks the data as received. Later per-quest
 * events start, advance, step or drop single entries, and events for unknown ids other than a
 * start are ignored. Every access goes through synchronized static methods, so the message handler
 * and readers share one consistent view, and list() hands out a copy.
 */
package fr.draronor.quests.hud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fr.draronor.quests.util.Txt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Quetes en cours, tenues cote mod a partir de la vue complete envoyee par le serveur,
 * puis mises a jour par les evenements de quete.
 */
public final class ActiveQuests {

    /**
     * Rows read from messages keep stage and stages at 1 or more; a max of 0 means no numeric goal
     * was sent.
     */
    public static final class Quest {
        public String id;
        public String name;
        public String type;
        public String typeName = "";
        public int stage = 1;
        public int stages = 1;
        public int progress;
        public int max;
        public boolean tracked;
        public boolean paused;
        public boolean pending;
    }

    private static final Map<String, Quest> QUESTS = new LinkedHashMap<>();
    /**
     * Stays false until the first full snapshot and again after clear(), so available() separates
     * "no quests" from "not known yet".
     */
    private static boolean received;

    private ActiveQuests() {}

    /**
     * A missing key or a JSON null yields the default; any other value goes through Gson's
     * getAsString conversion.
     */
    private static String str(JsonObject o, String key, String def) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : def;
    }

    private static int num(JsonObject o, String key, int def) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : def;
    }

    public static synchronized boolean available() {
        return received;
    }

    public static synchronized List<Quest> list() {
        List<Quest> out = new ArrayList<>(QUESTS.values());
        // Comparing b before a puts tracked quests first, and the stable sort keeps map order
        // otherwise: [A, B tracked, C] becomes [B, A, C].
        out.sort((a, b) -> Boolean.compare(b.tracked, a.tracked));
        return out;
    }

    public static synchronized void clear() {
        QUESTS.clear();
        received = false;
    }

    /** Applique un snapshot complet ou une mise a jour incrementale de quete. */
    public static synchronized void onMessage(JsonObject p) {
        String type = str(p, "type", "");
        if ("quests_active".equals(type)) {
            // The previous map is dropped first, so quests absent from the snapshot disappear.
            QUESTS.clear();
            received = true;
            if (p.has("quests") && p.get("quests").isJsonArray()) {
                for (JsonElement e : p.getAsJsonArray("quests")) {
                    JsonObject q = e.getAsJsonObject();
                    Quest row = new Quest();
                    // A duplicate id overwrites the earlier row, but LinkedHashMap keeps the first
                    // one's position.
                    row.id = str(q, "id", "?");
                    row.name = Txt.clean(str(q, "name", row.id));
                    row.type = str(q, "type", "");
                    row.typeName = Txt.clean(str(q, "type_name", ""));
                    row.stage = Math.max(1, num(q, "stage", 1));
                    row.stages = Math.max(1, num(q, "stages", 1));
                    row.progress = num(q, "progress", 0);
                    row.max = num(q, "max", 0);
                    // An absent flag reads as false.
                    row.tracked = q.has("tracked") && q.get("tracked").getAsBoolean();
                    row.paused = q.has("paused") && q.get("paused").getAsBoolean();
                    row.pending = q.has("pending") && q.get("pending").getAsBoolean();
                    QUESTS.put(row.id, row);
                }
            }
            return;
        }

        String id = str(p, "id", "");
        // Incremental events without an id are ignored.
        if (id.isEmpty()) return;
        Quest row = QUESTS.get(id);
        switch (type) {
            case "quest_start" -> {
                // A start for an id already present leaves that row unchanged.
                if (row == null) {
                    row = new Quest();
                    row.id = id;
                    row.name = Txt.clean(str(p, "name", id));
                    row.stages = Math.max(1, num(p, "stages", 1));
                    QUESTS.put(id, row);
                }
            }
            case "quest_progress" -> {
                if (row != null) {
                    // Fields missing from the message keep their current value.
                    row.progress = num(p, "progress", row.progress);
                    row.max = num(p, "max", row.max);
                }
            }
            case "quest_stage" -> {
                if (row != null) {
                    // The stage is clamped to stages, so stage 3 of 3 stays 3; progress restarts
                    // at 0 either way.
                    row.stage = Math.min(row.stages, row.stage + 1);
                    row.progress = 0;
                }
            }
            // Removing an id that is not present does nothing.
            case "quest_complete", "quest_cancel" -> QUESTS.remove(id);
            default -> { }
        }
    }
}
