/*
 * Keeps interface settings in static fields that hold defaults until `load` points them at a
 * properties file. `load` reads and clamps every value, each setter clamps and rewrites the whole
 * set through `save`, and screens and HUDs read the getters while drawing. In uniform mode both
 * effective notification dimensions return `notifScale`, while the separate width and height stay
 * stored, so switching back restores them.
 */
package fr.draronor.jobs.ui;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * Réglages d'interface (in-game) persistés dans un fichier properties :
 * thème, style des menus, taille de l'UI des menus, échelle des notifications
 * (uniforme, ou largeur et hauteur indépendantes), taille du compte à rebours
 * ClearLag. Chaque setter borne la valeur puis sauvegarde.
 */
public final class UiSettings {

    /**
     * Each setting has a [MIN, MAX] range enforced by `clamp`, and a STEP used by the settings
     * screen's ± buttons.
     */
    public static final double UI_MIN = 0.6, UI_MAX = 1.4, UI_STEP = 0.1;
    public static final double NOTIF_MIN = 0.75, NOTIF_MAX = 2.0, NOTIF_STEP = 0.25;
    public static final double DIM_MIN = 0.8, DIM_MAX = 2.0, DIM_STEP = 0.1;
    public static final double CLEAR_MIN = 0.5, CLEAR_MAX = 2.0, CLEAR_STEP = 0.1;
    public static final double CLEAR_DEFAULT = 0.7;

    /**
     * Null until `load`; while null, `save` writes nothing.
     */
    private static Path file;

    private static Theme.Id theme = Theme.Id.DARK;
    private static Skin.Style style = Skin.Style.HUB;
    private static double uiSize = 1.0;
    private static boolean uniform = true;
    /**
     * The three notification values start at 1.25; `load` and `reset` overwrite them with the
     * caller's clamped default.
     */
    private static double notifScale = 1.25;
    private static double notifW = 1.25;
    private static double notifH = 1.25;
    private static double clearScale = CLEAR_DEFAULT;

    private UiSettings() { }

    /** Borne dans [min, max], arrondit à 2 décimales, puis borne de nouveau. */
    public static double clamp(double v, double min, double max) {
        // Rounding removes step drift: 1.1 + 0.1 = 1.2000000000000002 becomes 1.2. NaN passes the
        // first clamp unchanged, `Math.round` turns it into 0, and the final clamp returns `min`.
        double clamped = Math.max(min, Math.min(max, v));
        return Math.max(min, Math.min(max, Math.round(clamped * 100.0) / 100.0));
    }

    /** Charge le fichier (absent/corrompu = défauts). */
    public static void load(Path f, double defaultNotif) {
        // Stored before reading, so later saves target this file even if reading fails.
        file = f;
        // Only the notification values are reset here; keys missing from the file fall back to
        // this default, and when the file is absent the other fields keep their current values.
        double d = clamp(defaultNotif, NOTIF_MIN, NOTIF_MAX);
        notifW = notifH = notifScale = d;
        try {
            if (Files.exists(f)) {
                Properties p = new Properties();
                try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
                    p.load(r);
                }
                // Case and surrounding spaces are ignored; an unknown name makes `valueOf` throw
                // and falls back to the default.
                try { theme = Theme.Id.valueOf(p.getProperty("theme", "DARK").trim().toUpperCase()); }
                catch (IllegalArgumentException e) { theme = Theme.Id.DARK; }
                try { style = Skin.Style.valueOf(p.getProperty("style", "HUB").trim().toUpperCase()); }
                catch (IllegalArgumentException e) { style = Skin.Style.HUB; }
                uiSize = clamp(num(p, "ui_size", 1.0), UI_MIN, UI_MAX);
                // Any text other than "true" (ignoring case) reads as false.
                uniform = Boolean.parseBoolean(p.getProperty("notif_uniform", "true").trim());
                notifScale = clamp(num(p, "notif_scale", notifScale), NOTIF_MIN, NOTIF_MAX);
                notifW = clamp(num(p, "notif_width", notifW), DIM_MIN, DIM_MAX);
                notifH = clamp(num(p, "notif_height", notifH), DIM_MIN, DIM_MAX);
                // An exception caught below stops the reading; fields read before it keep their
                // file values and the rest keep their defaults.
                clearScale = clamp(num(p, "clearlag_scale", CLEAR_DEFAULT), CLEAR_MIN, CLEAR_MAX);
            }
        } catch (RuntimeException | IOException ignored) { }
    }

    /**
     * A missing key yields "" and a bad number throws `NumberFormatException`; both return `def`.
     */
    private static double num(Properties p, String key, double def) {
        try {
            return Double.parseDouble(p.getProperty(key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Persiste les valeurs dans le fichier (rien si aucun fichier chargé). */
    public static void save() {
        // Rewrites every key on each call; write errors are ignored, so the in-memory values stay
        // in effect either way.
        if (file == null) return;
        Properties p = new Properties();
        p.setProperty("theme", theme.name());
        p.setProperty("style", style.name());
        p.setProperty("ui_size", Double.toString(uiSize));
        p.setProperty("notif_uniform", Boolean.toString(uniform));
        p.setProperty("notif_scale", Double.toString(notifScale));
        p.setProperty("notif_width", Double.toString(notifW));
        p.setProperty("notif_height", Double.toString(notifH));
        p.setProperty("clearlag_scale", Double.toString(clearScale));
        try (Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            p.store(w, "Quillforge Jobs - reglages en jeu (engrenage)");
        } catch (IOException ignored) { }
    }

    /** Tout remettre par défaut (persisté). */
    public static void reset(double defaultNotif) {
        // Restores the same defaults `load` starts from and persists them straight away.
        theme = Theme.Id.DARK;
        style = Skin.Style.HUB;
        uiSize = 1.0;
        uniform = true;
        clearScale = CLEAR_DEFAULT;
        double d = clamp(defaultNotif, NOTIF_MIN, NOTIF_MAX);
        notifW = notifH = notifScale = d;
        save();
    }

    public static Theme.Id theme() {
        return theme;
    }

    public static Skin.Style style() {
        return style;
    }

    public static void setStyle(Skin.Style v) {
        style = v;
        save();
    }

    public static double uiSize() {
        return uiSize;
    }

    public static boolean notifUniform() {
        return uniform;
    }

    public static double notifScale() {
        return notifScale;
    }

    /** Échelle effective de la largeur des notifications. */
    public static double notifWidth() {
        // Screens editing the stored width regardless of mode use `rawNotifW` instead.
        return uniform ? notifScale : notifW;
    }

    public static double notifHeight() {
        return uniform ? notifScale : notifH;
    }

    public static double clearScale() {
        return clearScale;
    }

    public static double rawNotifW() {
        return notifW;
    }

    public static double rawNotifH() {
        return notifH;
    }

    public static void setTheme(Theme.Id v) {
        theme = v;
        save();
    }

    /**
     * Like every numeric setter, clamps to its range and rounds to two decimals before saving.
     */
    public static void setUiSize(double v) {
        uiSize = clamp(v, UI_MIN, UI_MAX);
        save();
    }

    public static void setUniform(boolean v) {
        uniform = v;
        save();
    }

    public static void setNotifScale(double v) {
        notifScale = clamp(v, NOTIF_MIN, NOTIF_MAX);
        save();
    }

    public static void setNotifW(double v) {
        notifW = clamp(v, DIM_MIN, DIM_MAX);
        save();
    }

    public static void setNotifH(double v) {
        notifH = clamp(v, DIM_MIN, DIM_MAX);
        save();
    }

    public static void setClearScale(double v) {
        clearScale = clamp(v, CLEAR_MIN, CLEAR_MAX);
        save();
    }
}
