/*
 * Holds the quest-menu configuration as two Properties tables. DEFAULTS is filled once in the
 * static block, and load() rebuilds VALUES by copying those defaults and overlaying the file on
 * top. load() writes a defaults file when none exists, resets the detection keys when the stored
 * version differs, and compiles the list-title pattern. The accessors read VALUES, fall back to
 * DEFAULTS, and return trimmed strings. detect() uses these values to classify a container by
 * title and row count, so load() must run before detect() can see LIST titles.
 */
package fr.draronor.quests;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;

/** Configuration des menus Questborn : titres de chaque vue, commandes et options d'affichage,
 * lues depuis un fichier properties. Re-chargeable via {@link #load()}. */
public final class QuestsConfig {
    private static final Properties DEFAULTS = new Properties();
    private static final Properties VALUES = new Properties();
    /**
     * Stays null until load() runs, and detect() skips the LIST check while it is null.
     */
    private static Pattern listPattern;
    private QuestsConfig() {}

    static {
        DEFAULTS.setProperty("config_version", "2");
        DEFAULTS.setProperty("title_main", "Quêtes - Types");
        DEFAULTS.setProperty("title_top", "Meilleurs joueurs");
        DEFAULTS.setProperty("title_dialogue", "Dialogue avec");
        DEFAULTS.setProperty("title_transfer", "Transfert -");
        // Matches whole titles ending in a page counter, such as "Something - 2/5" or "Something -
        // page (2 / 5)", ignoring case.
        DEFAULTS.setProperty("title_list_regex", "(?i).+ - (page )?\\(?\\d+\\s*/\\s*\\d+\\)?\\s*$");
        // Separated by ";", and detect() uses each entry as a details-title prefix.
        DEFAULTS.setProperty("type_names",
                "Chaîne du bâtisseur;Quêtes quotidiennes;Contrats du Bâtisseur;Contrats de la Fermière;"
                        + "Contrats du Chasseur;Contrats du Mineur;Type d'exemple;Quêtes globales;"
                        + "Chaîne du débutant;Quêtes hebdomadaires");
        // Empty means no extra patterns. Several patterns are separated by ";;;".
        DEFAULTS.setProperty("extra_details_regex", "");
        DEFAULTS.setProperty("transfer_input", "10-16,19-25,28-34");
        DEFAULTS.setProperty("smart_detect", "true");
        DEFAULTS.setProperty("filler_material", "BROWN_STAINED_GLASS_PANE");
        DEFAULTS.setProperty("rows", "5");
        DEFAULTS.setProperty("command_delay_ms", "350");
        DEFAULTS.setProperty("cmd.menus", "menus");
        DEFAULTS.setProperty("details_navigate", "true");
        DEFAULTS.setProperty("cmd.details_tracked", "qborns details");
        DEFAULTS.setProperty("cmd.details_other", "qborns open details {id} {player}");
        DEFAULTS.setProperty("cmd.quests", "qborns");
        DEFAULTS.setProperty("inject_menus_button", "true");
        DEFAULTS.setProperty("menus_button_label", "Quêtes");
        DEFAULTS.setProperty("menus_button_x", "206");
        DEFAULTS.setProperty("menus_button_y", "9");
        DEFAULTS.setProperty("notif_enabled", "true");
        DEFAULTS.setProperty("notif_duration_ms", "6000");
        DEFAULTS.setProperty("tracker_enabled", "true");
        DEFAULTS.setProperty("tracker_hide_ms", "10000");
        DEFAULTS.setProperty("notif_x", "6");
        DEFAULTS.setProperty("notif_y", "36");
        DEFAULTS.setProperty("notif_scale", "1.0");
    }

    /**
     * detect() returns null, not UNKNOWN, when the container is not a quest view at all.
     */
    public enum Kind { MAIN, LIST, DETAILS, TRANSFER, TOP, DIALOGUE, UNKNOWN }

    public static void load() {
        // Starting from a copy of DEFAULTS means keys missing from the file still have values, and
        // a reload does not keep earlier overrides.
        VALUES.clear(); VALUES.putAll(DEFAULTS);
        Path path = FabricLoader.getInstance().getConfigDir().resolve(DraronorQuestsClient.MOD_ID + ".properties");
        try {
            if (Files.exists(path)) {
                // Keys in the file override the defaults, and keys not in DEFAULTS are kept as
                // well.
                try (var reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) { VALUES.load(reader); }
            } else {
                try (var writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                    // On first run only the defaults are written, and VALUES already holds them.
                    DEFAULTS.store(writer, "Draronor Quetes - menus Questborn");
                }
            }
            // Ancienne version du fichier : les clés de détection reprennent leurs valeurs par défaut.
            if (!"2".equals(VALUES.getProperty("config_version"))) {
                // Only the title-detection keys are reset. Commands, notification and tracker
                // settings keep the user's values. Properties.store rewrites the whole file, so
                // any comments the user added to it are lost.
                for (String key : new String[] {"title_main", "title_top", "title_dialogue", "title_transfer",
                        "title_list_regex", "type_names", "extra_details_regex", "transfer_input",
                        "smart_detect", "filler_material", "rows"}) {
                    VALUES.setProperty(key, DEFAULTS.getProperty(key));
                }
                VALUES.setProperty("config_version", "2");
                try (var writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                    VALUES.store(writer, "Draronor Quetes - menus Questborn");
                }
            }
        } catch (IOException e) {
            // On I/O failure VALUES keeps at least the defaults, and the pattern below is still
            // compiled.
            DraronorQuestsClient.LOGGER.warn("Lecture/écriture de la configuration impossible", e);
        }
        // An invalid user regex throws PatternSyntaxException, a RuntimeException, and the default
        // pattern is used instead.
        try { listPattern = Pattern.compile(get("title_list_regex")); }
        catch (RuntimeException e) { listPattern = Pattern.compile(DEFAULTS.get("title_list_regex").toString()); }
    }

    /**
     * Lookup goes VALUES, then DEFAULTS, then "", so a missing key yields "" and never null.
     */
    public static String get(String key) { return VALUES.getProperty(key, DEFAULTS.getProperty(key, "")).trim(); }
    public static String command(String key) { return get("cmd." + key); }
    /**
     * Only "true", in any case, counts as true. Anything else, including a missing key, is false.
     */
    public static boolean bool(String key) { return Boolean.parseBoolean(get(key)); }
    public static double num(String key, double fallback) {
        // A blank or malformed value returns fallback, while "6000" becomes 6000.0.
        try { return Double.parseDouble(get(key)); } catch (NumberFormatException e) { return fallback; }
    }
    private static boolean has(String title, String key) {
        // The caller passes an already lowercased title. An empty setting never matches, because
        // every title contains "".
        String value = get(key).toLowerCase(Locale.ROOT); return !value.isEmpty() && title.contains(value);
    }

    /** Identifie la vue Questborn à partir du titre et du nombre de lignes de l'inventaire. */
    public static Kind detect(String rawTitle, int rows) {
        // rows is truncated to an int, so "5.9" means 5. A row mismatch or a null title returns
        // null, and smart_detect does not apply.
        if (rawTitle == null || rows != (int) num("rows", 5)) return null;
        String title = rawTitle.trim(), lower = title.toLowerCase(Locale.ROOT);
        // The first match wins, so a title containing the main title is MAIN even if it also ends
        // with a page counter.
        if (has(lower, "title_main")) return Kind.MAIN;
        if (has(lower, "title_top")) return Kind.TOP;
        if (has(lower, "title_dialogue")) return Kind.DIALOGUE;
        if (has(lower, "title_transfer")) return Kind.TRANSFER;
        // Matched against the trimmed title in its original case; the default pattern ignores case
        // through (?i).
        if (listPattern != null && listPattern.matcher(title).matches()) return Kind.LIST;
        // Titres de détails : « <type configuré> - ... », types séparés par « ; ».
        for (String type : get("type_names").split(";")) {
            String token = type.trim().toLowerCase(Locale.ROOT);
            // Requires the type name followed by " -": with "Quêtes quotidiennes", a title "Quêtes
            // quotidiennes - Récolte" is DETAILS.
            if (!token.isEmpty() && lower.contains(token + " -")) return Kind.DETAILS;
        }
        // Expressions supplémentaires, séparées par « ;;; » ; une expression invalide est ignorée.
        for (String expression : get("extra_details_regex").split(";;;")) {
            if (expression.isBlank()) continue;
            // find() lets the pattern match anywhere in the title. The patterns are recompiled on
            // every call.
            try { if (Pattern.compile(expression.trim()).matcher(title).find()) return Kind.DETAILS; }
            catch (RuntimeException ignored) { }
        }
        // A container with the configured row count but an unrecognised title is UNKNOWN when
        // smart_detect is true, and null otherwise.
        return QuestsConfig.bool("smart_detect") ? Kind.UNKNOWN : null;
    }
}
