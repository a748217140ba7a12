/*
 * Holds string settings in two Properties tables: built-in defaults filled once in a static block,
 * and current values rebuilt by load from those defaults plus the user's file in the config
 * directory. Readers go through get, which trims and falls back to the default, with bool, num and
 * command layered over it; detect classifies a screen by comparing its title with the configured
 * titles. load should run before other readers so they see the file's values and not only the
 * defaults.
 */
package fr.draronor.jobs;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Configuration de la détection des écrans /jobs. Les textes (titres,
 * commandes, réglages) sont lus depuis {@code config/draronor_jobs.properties}.
 * Le fichier est créé avec les valeurs par défaut s'il n'existe pas encore.
 */
public final class JobsConfig {

    public enum Kind {MAIN, DETAIL}

    /**
     * Never changed after class initialisation; this is also the content written out when the file
     * is missing.
     */
    private static final Properties DEFAULTS = new Properties();
    /**
     * Empty until load runs, in which case get still answers from DEFAULTS.
     */
    private static final Properties VALUES = new Properties();

    static {
        DEFAULTS.setProperty("title_main", "ZyraJobs");
        DEFAULTS.setProperty("detail_titles", "Mineur,Fermier,Chasseur,Alchimiste");
        DEFAULTS.setProperty("cmd.menus", "menus");
        DEFAULTS.setProperty("cmd.jobs", "jobs");

        // Bouton "Métiers" ajouté au menu.
        DEFAULTS.setProperty("inject_menus_button", "true");
        DEFAULTS.setProperty("menus_button_label", "Métiers");

        // Masquage du message serveur "Niveau X requis en ... pour gagner".
        DEFAULTS.setProperty("hide_locked_message", "true");
        DEFAULTS.setProperty("hide_locked_regex", "(?i)niveau\\s+\\d+\\s+requis\\s+en\\s+.+\\s+pour\\s+gagner");

        // Overlay ClearLag.
        DEFAULTS.setProperty("clearlag_enabled", "true");
        DEFAULTS.setProperty("clearlag_blink_seconds", "10");
        DEFAULTS.setProperty("clearlag_label", "Nettoyage");

        // Notification de montée de niveau.
        DEFAULTS.setProperty("levelup_enabled", "true");
        DEFAULTS.setProperty("levelup_duration_ms", "8000");

        // Messages de récompense (palier atteint) masqués.
        DEFAULTS.setProperty("hide_reward_messages", "true");
        DEFAULTS.setProperty("hide_reward_regex", "(?i)\\[ZyraJobs\\]\\s*(r[eé]compense niveau|vous recevez)");

        // Notifications de gain.
        DEFAULTS.setProperty("notif_enabled", "true");
        DEFAULTS.setProperty("notif_duration_ms", "6000");
        DEFAULTS.setProperty("notif_show_money", "true");
        DEFAULTS.setProperty("notif_money_suffix", "$");
        DEFAULTS.setProperty("notif_scale", "1.25");
        // Position initiale du panneau de notification.
        DEFAULTS.setProperty("notif_x", "6");
        DEFAULTS.setProperty("notif_y", "6");
    }

    private JobsConfig() {}

    public static void load() {
        // Reset then copy the defaults so keys absent from the file keep their default, and a
        // second load keeps no stale values from the first.
        VALUES.clear();
        VALUES.putAll(DEFAULTS);
        Path path = FabricLoader.getInstance().getConfigDir().resolve(DraronorJobsClient.MOD_ID + ".properties");
        try {
            if (Files.exists(path)) {
                try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                    VALUES.load(reader);
                }
            } else {
                // First run: the defaults are written so the user gets a complete file to edit,
                // and VALUES already equals DEFAULTS.
                try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                    DEFAULTS.store(writer, "Draronor Jobs - ecran /jobs");
                }
            }
        } catch (IOException exception) {
            // The failure is only logged; the mod keeps running on whatever VALUES holds.
            DraronorJobsClient.LOGGER.warn("Lecture/écriture de la configuration impossible", exception);
        }
    }

    public static String get(String key) {
        // Surrounding whitespace is trimmed; a key unknown to both tables yields the empty string
        // rather than null.
        return VALUES.getProperty(key, DEFAULTS.getProperty(key, "")).trim();
    }

    /** Commande configurée sous {@code cmd.<key>} (ex. "menus", "jobs"). */
    public static String command(String key) {
        return get("cmd." + key);
    }

    public static boolean bool(String key) {
        // Only a case-insensitive "true" gives true, so "yes" or "1" count as false.
        return Boolean.parseBoolean(get(key));
    }

    public static double num(String key, double fallback) {
        try {
            // An empty or malformed value, e.g. "1,5" with a comma, throws and the fallback is
            // returned.
            return Double.parseDouble(get(key));
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }

    /**
     * @param title titre de l'écran.
     * @param mode 4 = menu principal, 6 = sous-menu de métier.
     * @return le type d'écran si le titre correspond à la configuration pour ce mode, sinon null.
     */
    public static Kind detect(String title, int mode) {
        if (title == null) {
            return null;
        }
        // Title and configured names are both lower-cased with the ROOT locale, so case never
        // affects the match.
        String plain = title.trim().toLowerCase(Locale.ROOT);

        if (mode == 4) {
            String mainTitle = get("title_main").toLowerCase(Locale.ROOT);
            // Substring test: any title containing the configured main title matches; an empty
            // setting never matches.
            if (!mainTitle.isEmpty() && plain.contains(mainTitle)) {
                return Kind.MAIN;
            }
        } else if (mode == 6) {
            for (String detail : get("detail_titles").split(",")) {
                // Exact match after trimming each comma-separated entry, e.g. " Fermier " matches
                // the title "fermier" but not "Fermier 2"; blank entries from ",," are skipped.
                if (!detail.isBlank() && plain.equals(detail.trim().toLowerCase(Locale.ROOT))) {
                    return Kind.DETAIL;
                }
            }
        }
        return null;
    }
}
