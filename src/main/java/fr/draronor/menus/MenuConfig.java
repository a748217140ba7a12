/*
 * Keeps settings in two Properties maps: DEFAULTS, filled by the static block plus the title.*
 * fragments from MenuDefs, and VALUES, the live settings. load() must run before the getters
 * reflect the file. It resets VALUES to the defaults, then overlays the file, or writes the
 * defaults to a new file if none exists. Getters read VALUES with a fallback and normalize the
 * value (trim, lowercase, clamp, or a default when parsing fails). Setters change VALUES and save
 * everything at once. Per-menu settings are stored under suffixed keys.
 */
package fr.draronor.menus;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Configuration de Draronor Menus ({@code config/draronor_menus.properties}).
 *
 * <p>Contient les <b>commandes exécutées par les boutons du menu principal</b> :
 * remplacez-les ici pour les adapter à votre serveur, sans recompiler le mod.
 * Préfixe optionnel « / ».
 *
 * <p>Exemple : {@code cmd.inventory_button=menus}.
 */
public final class MenuConfig {

    /** Portée « principale » (réglage global, par défaut pour tous les menus). */
    public static final String MAIN = "main";
    /**
     * Bounds for ui_scale_percent, applied both when read and when set: 300 becomes 200, and 10
     * becomes 50.
     */
    public static final int SCALE_MIN = 50;
    public static final int SCALE_MAX = 200;

    /**
     * DEFAULTS reaches the disk only when the file does not yet exist; save() always writes
     * VALUES.
     */
    private static final Properties DEFAULTS = new Properties();
    private static final Properties VALUES = new Properties();
    private static void d(String key, String value) {
        DEFAULTS.setProperty(key, value);
    }

    static {
        // Valeurs par défaut, écrites dans le fichier de configuration s'il n'existe pas encore.

        // Active ou désactive le skin des menus.
        d("skin_enabled", "true");
        // Fragments de titre, séparés par « | », comparés sans tenir compte de la casse.
        d("skin_titles", "");
        // Style du menu principal : « hub », « glass » ou « classic ».
        d("menu_style", "hub");

        // ── Apparence des menus ────────────────────────────────────────────
        // Thème des menus.
        d("theme", "dark");
        // Facteur d'échelle d'interface, en pourcentage (50–200).
        d("ui_scale_percent", "100");

        // Délai (en ticks) avant d'envoyer une commande après fermeture du menu.
        d("command_delay_ticks", "4");
        // Bouton sur l'inventaire ; mettre à false pour le masquer.
        d("inventory_button", "true");

        // Commande liée au bouton de l'inventaire.
        d("cmd.inventory_button", "menus");
        // Commande du bouton « retour ».
        d("cmd.back", "menus");

        // Fragment servant à reconnaître Towny.
        d("towny_key_match", "towny");

        // ── Une commande par bouton du menu principal ──────────────────────
        d("cmd.economie", "economie");
        d("cmd.metiers", "jobing");
        d("cmd.competence", "competence");
        d("cmd.jobs", "jobs");
        d("cmd.teleportation", "teleportation");
        d("cmd.classements", "classements");
        d("cmd.quetes", "qborn");
        d("cmd.boutique", "shop");
        d("cmd.hotel_ventes", "ah");
        d("cmd.banque", "bank");
        d("cmd.spawn", "spawn");
        d("cmd.minage", "resource");
        d("cmd.vendre_main", "sell");
        d("cmd.vendre_tout", "sell all");
        d("cmd.mes_annonces", "ah mylistings");
        d("cmd.boutiques_joueurs", "pshop");
        d("cmd.mes_boutiques", "pshop mine");
        d("cmd.stats_eco", "ecostats");
        d("cmd.top_fortunes", "baltop");
        d("cmd.jobs_shop", "jobs shop");
        d("cmd.jobs_browse", "jobs browse");
        d("cmd.jobs_stats", "jobs stats");
        d("cmd.jobs_quests", "jobs quests");


        d("cmd.minage1", "mv tp minage1 --unsafe");
        d("cmd.minage1_safe", "mv tp minage1");

        d("cmd.minage_nether", "mv tp minage1_nether --unsafe");
        d("cmd.minage_nether_safe", "mv tp minage1_nether");

        d("cmd.minage_end", "mv tp minage1_the_end --unsafe");
        d("cmd.minage_end_safe", "mv tp minage1_the_end");

        d("cmd.jobs_top", "jobs top");

        d("cmd.towny_top", "towny top");
        d("cmd.quests_top", "quests top");



        // ── Commandes des sous-menus ────────────────────────────────────────
        d("cmd.homes", "homes");
        d("cmd.warps", "warps");
        d("cmd.pwarps", "pwarps");
        d("cmd.tpaccept", "tpaccept");
        d("cmd.tpdeny", "tpdeny");
    }

    private MenuConfig() {
    }

    public static void load() {
        // Clearing first drops unsaved in-memory changes, and keys deleted from the file go back
        // to their defaults.
        VALUES.clear();
        VALUES.putAll(DEFAULTS);

        // Les fragments de titre viennent du code, mais restent ajustables
        // depuis le fichier.
        for (MenuDefs.Def def : MenuDefs.ALL) {
            // Fragments go into both maps, so they appear in a newly written file. The file is
            // read after this point, so its title.* values win.
            VALUES.setProperty("title." + def.id(), def.match());
            DEFAULTS.setProperty("title." + def.id(), def.match());
        }

        Path file = FabricLoader.getInstance().getConfigDir().resolve("draronor_menus.properties");
        try {
            // Properties.load adds or replaces keys, and keys missing from the file keep their
            // defaults. An existing file is never rewritten here, so new default keys appear in it
            // only after a save().
            if (Files.exists(file)) {
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    VALUES.load(reader);
                }
            } else {
                try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                    DEFAULTS.store(writer, "Draronor Menus - titres reconnus (title.*) "
                            + "et commandes des boutons (cmd.*)");
                }
            }
        } catch (IOException e) {
            // Failures are only logged; VALUES keeps the defaults, or whatever was read before the
            // error.
            DraronorMenusClient.LOGGER.warn("Lecture/écriture de la configuration impossible", e);
        }
    }

    public static String titleMatch(String id) {
        return VALUES.getProperty("title." + id, "");
    }

    public static String command(String id) {
        // A null or unknown id gives "", and values are trimmed.
        return id == null ? "" : VALUES.getProperty("cmd." + id, "").trim();
    }

    public static String townyKeyMatch() {
        return VALUES.getProperty("towny_key_match", "towny").trim().toLowerCase();
    }

    /** Suffixe de clé propre à un menu (vide pour le réglage principal). */
    private static String suffix(String scope) {
        // Example: scope "Shop Menu" becomes "shop menu", then "shop_menu", then the suffix
        // ".shop_menu", giving the key "theme.shop_menu". Distinct scopes can collide, as "a b"
        // and "a_b" both give ".a_b". null and MAIN use the plain keys.
        return (scope == null || MAIN.equals(scope))
                ? ""
                : "." + scope.toLowerCase().replaceAll("[^a-z0-9.\\-]", "_");
    }

    /** Style du menu principal : « hub », « glass » ou « classic ». */
    public static String menuStyle() {
        String s = VALUES.getProperty("menu_style", "hub").trim().toLowerCase();
        // Any other value, including an empty or unknown one, reads as "hub".
        return (s.equals("glass") || s.equals("classic")) ? s : "hub";
    }

    /** Enregistre le style du menu principal. */
    public static void setMenuStyle(String style) {
        // Stored as given, without checking; menuStyle() normalizes it when read.
        VALUES.setProperty("menu_style", style);
        save();
    }

    /** Thème effectif du réglage principal. */
    public static String themeId() {
        return themeId(MAIN);
    }

    /** Thème effectif d'un menu (spécifique sinon retombe sur le réglage principal). */
    public static String themeId(String scope) {
        if (MAIN.equals(scope) || scope == null) {
            return VALUES.getProperty("theme", "dark").trim();
        }
        String specific = themeOverride(scope);
        // An empty or missing override falls back to the main theme, which itself defaults to
        // "dark".
        return specific.isEmpty() ? themeId(MAIN) : specific;
    }

    /** Thème spécifique à un menu (vide si aucun). */
    public static String themeOverride(String scope) {
        return VALUES.getProperty("theme" + suffix(scope), "").trim();
    }

    public static float uiScale() {
        return uiScale(MAIN);
    }

    public static float uiScale(String scope) {
        // For example, 150 percent gives 1.5f.
        return uiScalePercent(scope) / 100f;
    }

    public static int uiScalePercent() {
        return uiScalePercent(MAIN);
    }

    public static int uiScalePercent(String scope) {
        try {
            // Unlike themeId, a missing scoped key does not fall back to the main scale; it gives
            // 100. Non-numeric text also gives 100.
            int value = Integer.parseInt(VALUES.getProperty("ui_scale_percent" + suffix(scope), "100").trim());
            return Math.max(SCALE_MIN, Math.min(SCALE_MAX, value));
        } catch (NumberFormatException ignored) {
            return 100;
        }
    }

    /** Applique un thème au réglage principal et l'enregistre. */
    public static void setTheme(String themeId) {
        setTheme(MAIN, themeId);
    }

    /** Applique un thème au menu donné (chaîne vide = revient au thème principal). */
    public static void setTheme(String scope, String themeId) {
        if (themeId == null || themeId.isEmpty()) {
            // The key is removed rather than set to empty, so themeOverride returns "" and themeId
            // falls back. For MAIN, this makes the theme read as "dark".
            VALUES.remove("theme" + suffix(scope));
        } else {
            VALUES.setProperty("theme" + suffix(scope), themeId);
        }
        save();
    }

    public static void setUiScalePercent(int percent) {
        setUiScalePercent(MAIN, percent);
    }

    public static void setUiScalePercent(String scope, int percent) {
        VALUES.setProperty("ui_scale_percent" + suffix(scope),
                String.valueOf(Math.max(SCALE_MIN, Math.min(SCALE_MAX, percent))));
        save();
    }

    /** Enregistre la configuration complète sur disque. */
    public static void save() {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("draronor_menus.properties");
        // Rewrites the whole file from VALUES, defaults and title.* included; Properties.store
        // does not keep the file's earlier comments or key order.
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            VALUES.store(writer, "Draronor Menus - titres reconnus (title.*), commandes des boutons (cmd.*), apparence");
        } catch (IOException e) {
            DraronorMenusClient.LOGGER.warn("Enregistrement de la configuration impossible", e);
        }
    }

    public static int delayTicks() {
        try {
            // 0 or a negative value becomes 1, and non-numeric text gives 4.
            return Math.max(1, Integer.parseInt(VALUES.getProperty("command_delay_ticks", "4").trim()));
        } catch (NumberFormatException ignored) {
            return 4;
        }
    }

    public static boolean skinEnabled() {
        // Boolean.parseBoolean is true only for "true", ignoring case; "yes" or "1" read as false.
        return Boolean.parseBoolean(VALUES.getProperty("skin_enabled", "true").trim());
    }

    /**
     * Vrai si le titre du menu contient l'un des fragments définis dans
     * {@code skin_titles}.
     */
    public static boolean skinTitleMatches(String title) {
        // Matching is by substring, ignoring case. With skin_titles "shop|Bank" and the title
        // "Player BANK", the second fragment matches and the result is true. Empty fragments, as
        // in "a||b", are skipped.
        String raw = VALUES.getProperty("skin_titles", "").trim();
        if (raw.isEmpty() || title == null) {
            return false;
        }
        String upper = title.toUpperCase();
        for (String part : raw.split("\\|")) {
            String needle = part.trim().toUpperCase();
            if (!needle.isEmpty() && upper.contains(needle)) {
                return true;
            }
        }
        return false;
    }

    public static boolean inventoryButtonEnabled() {
        // Same parsing as skinEnabled: anything but "true", ignoring case, hides the button.
        return Boolean.parseBoolean(VALUES.getProperty("inventory_button", "true").trim());
    }
}
