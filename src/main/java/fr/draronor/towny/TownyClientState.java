/*
 * Holds the latest server replies as shared static state, together with tolerant JSON readers used
 * by screens, the HUD and the borders. accept sorts each reply by its "type". Map, builds and
 * world replies each replace their own object and timestamp. Anything else becomes the main
 * snapshot, sets message from its "message" field and marks connected. Fields are volatile and are
 * only reassigned, never edited in place by this class. The accessors return a fallback, or a new
 * empty object or array, instead of throwing on missing, null or mistyped values.
 */
package fr.draronor.towny;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class TownyClientState {
    /**
     * Starts as an empty object, so readers get their fallbacks before any reply arrives.
     */
    private static volatile JsonObject snapshot = new JsonObject();
    private static volatile String message = "Connexion au service Towny...";
    private static volatile boolean connected = false;
    /**
     * Only snapshot replies set this; map, world and builds replies keep their own timestamps. A
     * value of 0 means no snapshot yet.
     */
    private static volatile long lastUpdate = 0L;
    private static volatile JsonObject map = new JsonObject();
    private static volatile long mapUpdate = 0L;
    private static volatile JsonObject world = new JsonObject();
    private static volatile long worldUpdate = 0L;
    private static volatile JsonObject builds = new JsonObject();
    private static volatile long buildsUpdate = 0L;

    private TownyClientState() {}

    public static void accept(String rawJson) {
        try {
            // Malformed text makes parseString throw, and valid JSON that is not an object, such
            // as an array, makes getAsJsonObject throw. Both are RuntimeExceptions caught below.
            JsonObject parsed = JsonParser.parseString(rawJson).getAsJsonObject();
            // A missing type, or one that cannot be read as a string, becomes "" and falls through
            // to the snapshot branch.
            String type = string(parsed, "type", "");
            if ("map".equals(type)) {
                // {"type":"map"} : grille des parcelles autour d'un chunk.
                map = parsed;
                mapUpdate = System.currentTimeMillis();
                return;
            }
            if ("builds".equals(type)) {
                // {"type":"builds"}
                builds = parsed;
                buildsUpdate = System.currentTimeMillis();
                return;
            }
            if ("world".equals(type)) {
                // {"type":"world"}
                world = parsed;
                worldUpdate = System.currentTimeMillis();
                return;
            }
            // Any type other than map, builds or world, including no type at all, replaces the
            // whole snapshot.
            snapshot = parsed;
            message = string(snapshot, "message", "Données Towny actualisées.");
            connected = true;
            lastUpdate = System.currentTimeMillis();
        } catch (RuntimeException ignored) {
            // On failure the previous snapshot, connected flag and timestamps stay as they were;
            // only the message changes.
            message = "Réponse Towny illisible.";
        }
    }

    // Accesseurs tolérants (jamais d'exception côté rendu si la donnée est absente).
    public static double dbl(JsonObject root, String key, double fallback) {
        // A string such as "1.5" is parsed by getAsDouble, while a non-numeric string or an object
        // throws and gives the fallback.
        try { JsonElement e = root.get(key); return e == null || e.isJsonNull() ? fallback : e.getAsDouble(); }
        catch (RuntimeException ignored) { return fallback; }
    }
    public static JsonObject builds() { return builds; }
    public static long buildsUpdate() { return buildsUpdate; }
    public static JsonObject world() { return world; }
    public static long worldUpdate() { return worldUpdate; }

    // Invalide la carte embarquée.
    public static void clearMap() { map = new JsonObject(); mapUpdate = 0L; }

    // Remet tout l'état Towny en "aucune réponse reçue".
    public static void reset() {
        // Every field goes back to its declared initial value, so connected() is false until the
        // next snapshot.
        snapshot = new JsonObject();
        map = new JsonObject();
        world = new JsonObject();
        builds = new JsonObject();
        mapUpdate = 0L;
        worldUpdate = 0L;
        buildsUpdate = 0L;
        lastUpdate = 0L;
        connected = false;
        message = "Connexion au service Towny...";
    }
    public static JsonObject map() { return map; }
    public static long mapUpdate() { return mapUpdate; }

    public static JsonObject data() { return snapshot; }
    public static String message() { return message; }
    public static boolean connected() { return connected; }
    public static long lastUpdate() { return lastUpdate; }

    public static JsonObject object(JsonObject root, String key) {
        // When the key is missing, a new empty object is returned; writing to it does not touch
        // root.
        return root != null && root.has(key) && root.get(key).isJsonObject() ? root.getAsJsonObject(key) : new JsonObject();
    }

    public static String string(JsonObject root, String key, String fallback) {
        try {
            JsonElement element = root == null ? null : root.get(key);
            // getAsString returns the text of a number or a boolean; an object or an array throws
            // and yields the fallback.
            return element == null || element.isJsonNull() ? fallback : element.getAsString();
        } catch (RuntimeException ignored) { return fallback; }
    }

    public static int integer(JsonObject root, String key, int fallback) {
        // A key present with a JSON null passes has(), then getAsInt throws, so the catch returns
        // the fallback.
        try { return root != null && root.has(key) ? root.get(key).getAsInt() : fallback; } catch (RuntimeException ignored) { return fallback; }
    }

    public static boolean bool(JsonObject root, String key, boolean fallback) {
        try { return root != null && root.has(key) ? root.get(key).getAsBoolean() : fallback; } catch (RuntimeException ignored) { return fallback; }
    }

    public static JsonArray array(JsonObject root, String key) {
        // The same rule as object: anything that is not an array gives a new empty array.
        return root != null && root.has(key) && root.get(key).isJsonArray() ? root.getAsJsonArray(key) : new JsonArray();
    }

    // ---- Accesseurs tolérants pour les éléments (JsonElement d'un tableau ou d'un paramètre) ----

    private static JsonElement at(JsonArray values, int index) {
        // Returns null for a null array or an index out of range, so the typed readers below fall
        // back instead of throwing.
        return values == null || index < 0 || index >= values.size() ? null : values.get(index);
    }

    public static double dblAt(JsonArray values, int index, double fallback) {
        try { JsonElement e = at(values, index); return e == null || e.isJsonNull() ? fallback : e.getAsDouble(); }
        catch (RuntimeException ignored) { return fallback; }
    }

    public static int intAt(JsonArray values, int index, int fallback) {
        try { JsonElement e = at(values, index); return e == null || e.isJsonNull() ? fallback : e.getAsInt(); }
        catch (RuntimeException ignored) { return fallback; }
    }

    public static long longAt(JsonArray values, int index, long fallback) {
        try { JsonElement e = at(values, index); return e == null || e.isJsonNull() ? fallback : e.getAsLong(); }
        catch (RuntimeException ignored) { return fallback; }
    }

    public static boolean boolAt(JsonArray values, int index, boolean fallback) {
        try { JsonElement e = at(values, index); return e == null || e.isJsonNull() ? fallback : e.getAsBoolean(); }
        catch (RuntimeException ignored) { return fallback; }
    }

    public static String strAt(JsonArray values, int index, String fallback) {
        try { JsonElement e = at(values, index); return e == null || e.isJsonNull() ? fallback : e.getAsString(); }
        catch (RuntimeException ignored) { return fallback; }
    }

    public static String text(JsonElement element, String fallback) {
        // Works on a single element, such as an array item or a parameter, with the same null and
        // type rules as string.
        try { return element == null || element.isJsonNull() ? fallback : element.getAsString(); }
        catch (RuntimeException ignored) { return fallback; }
    }

    public static int number(JsonElement element, int fallback) {
        try { return element == null || element.isJsonNull() ? fallback : element.getAsInt(); }
        catch (RuntimeException ignored) { return fallback; }
    }
}
