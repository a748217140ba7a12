/*
 * Keeps the shared client settings in one Properties object backed by draronor_unified.properties
 * in the config directory. load sets the defaults first and then overlays the file, so keys
 * missing from the file keep their defaults. Every setter writes the whole object back at once.
 * Getters parse the raw text on each call and fall back to a default for unknown or malformed
 * values, so a hand-edited file cannot push a setting out of range.
 */
package fr.draronor.unified;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Reglages GLOBAUX du client Draronor Unified (fichier unique : {@code config/draronor_unified.properties}).
 *
 * UN seul theme + UN seul style pour tous les modules fusionnes, persistes ici.
 * {@link ThemeBridge} applique ces reglages a tous les modules.
 */
public final class UnifiedConfig {
    /** Theme : 0 = sombre, 1 = clair. */
    public static final int THEME_DARK = 0;
    public static final int THEME_LIGHT = 1;
    public static final String[] THEME_NAMES = {"Sombre", "Clair"};

    /**
     * Style global : 0 = Classique, 1 = Hub, 2 = Verre. ThemeBridge traduit ce style pour chaque module.
     */
    public static final int STYLE_CLASSIC = 0;
    public static final int STYLE_HUB = 1;
    public static final int STYLE_VERRE = 2;
    public static final String[] STYLE_NAMES = {"Classique", "Hub", "Verre"};

    private static final Properties VALUES = new Properties();
    /**
     * Null until load runs; until then save does nothing, and setters change only the in-memory
     * values.
     */
    private static Path file;

    private UnifiedConfig() { }

    private static void defaults() {
        VALUES.setProperty("theme", "dark");
        VALUES.setProperty("style", "hub");
        VALUES.setProperty("ui_scale_percent", "100"); // echelle globale des menus (50-150%)
        VALUES.setProperty("notifications", "true");   // notifications activees
        VALUES.setProperty("notif_scale", "100");      // taille des notifications (60-180%)
    }

    /** Charge la config (creee au premier lancement). A appeler UNE fois au demarrage client. */
    public static void load() {
        // Defaults go in first, so the values read from the file overwrite only the keys the file
        // contains.
        defaults();
        file = FabricLoader.getInstance().getConfigDir().resolve("draronor_unified.properties");
        try {
            if (Files.exists(file)) {
                try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    VALUES.load(r);
                }
            } else {
                save(); // ecrit les defauts
            }
        } catch (IOException ignored) { /* defauts en memoire */ }
    }

    public static void save() {
        if (file == null) return;
        // Rewrites the whole file on every setter; on an IOException the in-memory value stays
        // changed, only persistence is lost.
        try (Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            VALUES.store(w, "Draronor Unified - theme, style et notifications partages par tous les menus");
        } catch (IOException ignored) { /* non bloquant */ }
    }

    // --- theme ---------------------------------------------------------------

    public static int theme() {
        // Only "light" (trimmed, any case) selects the light theme; any other text, a typo
        // included, reads as dark.
        return "light".equalsIgnoreCase(VALUES.getProperty("theme", "dark").trim()) ? THEME_LIGHT : THEME_DARK;
    }

    public static void setTheme(int theme) {
        VALUES.setProperty("theme", theme == THEME_LIGHT ? "light" : "dark");
        save();
    }

    public static void toggleTheme() {
        // Saves the new theme, then pushes it to every module.
        setTheme(theme() == THEME_LIGHT ? THEME_DARK : THEME_LIGHT);
        ThemeBridge.apply();
    }

    // --- style ---------------------------------------------------------------

    public static int style() {
        String v = VALUES.getProperty("style", "hub").trim().toLowerCase();
        if (v.equals("classic")) return STYLE_CLASSIC;
        // Reading accepts both "glass" and "verre", but setStyle always writes "glass".
        if (v.equals("glass") || v.equals("verre")) return STYLE_VERRE;
        return STYLE_HUB;
    }

    public static String styleName() { return STYLE_NAMES[style()]; }

    public static void setStyle(int style) {
        String v;
        // floorMod makes cycleStyle wrap: from Verre (2), adding 1 gives 0, which is Classic.
        switch (Math.floorMod(style, STYLE_NAMES.length)) { case STYLE_CLASSIC: v = "classic"; break; case STYLE_VERRE: v = "glass"; break; default: v = "hub"; }
        VALUES.setProperty("style", v);
        save();
    }

    public static void cycleStyle() { setStyle(style() + 1); }

    // --- echelle globale des menus (50-150%) --------------------------------
    /** Pourcentage d'echelle global, borne a 50-150%. Repli 100% si la valeur est invalide. */
    public static int uiScalePercent() {
        // Out-of-range values are clamped (200 reads as 150), and non-numbers read as 100.
        try { return Math.max(50, Math.min(150, Integer.parseInt(VALUES.getProperty("ui_scale_percent", "100").trim()))); }
        catch (NumberFormatException e) { return 100; }
    }
    public static void setUiScalePercent(int pct) {
        // The setter clamps too, so 40 is stored as 50.
        VALUES.setProperty("ui_scale_percent", String.valueOf(Math.max(50, Math.min(150, pct))));
        save();
    }

    // --- notifications ---
    public static boolean notifications() {
        // Anything other than "true" in any case, a typo included, reads as false and turns
        // notifications off.
        return Boolean.parseBoolean(VALUES.getProperty("notifications", "true").trim());
    }
    public static void setNotifications(boolean v) {
        VALUES.setProperty("notifications", Boolean.toString(v));
        save();
    }

    // --- taille des notifications (60-180%) ---
    public static int notifScalePercent() {
        // Same rules as the UI scale, with a range of 60..180.
        try { return Math.max(60, Math.min(180, Integer.parseInt(VALUES.getProperty("notif_scale", "100").trim()))); }
        catch (NumberFormatException e) { return 100; }
    }
    public static void setNotifScalePercent(int pct) {
        // Clamped before storing: 200 is saved as 180.
        VALUES.setProperty("notif_scale", String.valueOf(Math.max(60, Math.min(180, pct))));
        save();
    }
}
