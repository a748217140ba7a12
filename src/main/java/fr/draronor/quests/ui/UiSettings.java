/*
 * Keeps the client's menu settings in static fields and mirrors them to a properties file. load()
 * must run first to set the file and read stored values; after that, every setter clamps its
 * input, updates the field and rewrites the whole file. Read and write errors are swallowed, so
 * the in-memory values stay in use. The notification size is either one shared scale or a separate
 * width and height, and notifWidth/notifHeight return whichever the uniform flag selects.
 */
package fr.draronor.quests.ui;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * Client UI settings, persisted to a properties file. Every change applies
 * instantly and is saved immediately.
 *
 *   - theme             which of the 5 palettes the quest menus use.
 *   - style             visual style of the menus.
 *   - uiSize            overall size of the quest menus.
 *   - notifUniform      when true, one size ratio scales both axes.
 *   - notifScale        that uniform ratio.
 *   - notifWidth/notifHeight  independent ratios.
 */
public final class UiSettings {
    /**
     * Ranges and step sizes for each setting; the settings screen shows these bounds as
     * percentages.
     */
    public static final double UI_MIN = 0.6, UI_MAX = 1.4, UI_STEP = 0.10;
    public static final double NOTIF_MIN = 0.75, NOTIF_MAX = 2.0, NOTIF_STEP = 0.25;
    public static final double DIM_MIN = 0.8, DIM_MAX = 2.0, DIM_STEP = 0.1;

    private static Path file;
    private static Theme.Id theme = Theme.Id.DARK;
    private static Skin.Style style = Skin.Style.HUB;
    private static double uiSize = 1.0;
    private static boolean uniform = true;
    /**
     * All three sizes start at 1.25 until load() replaces them with the clamped default.
     */
    private static double notifScale = 1.25, notifW = 1.25, notifH = 1.25;

    private UiSettings() {}

    /** Clamp and round to 2 decimals — so values never accumulate long floats. */
    public static double clamp(double v, double min, double max) {
        // Clamps, rounds to hundredths, then clamps again so the rounded value stays in range;
        // e.g. 0.7 + 0.1 = 0.7999999999999999 becomes 0.8, and NaN ends as min because
        // Math.round(NaN) is 0.
        double c = Math.max(min, Math.min(max, v));
        return Math.max(min, Math.min(max, Math.round(c * 100.0) / 100.0));
    }

    public static void load(Path quetesSettingsFile, double defaultNotifScale) {
        // The path is kept even if reading fails, so later saves still write to it.
        file = quetesSettingsFile;
        // The default goes into all three sizes before reading, so a missing or unparsable key
        // falls back to it.
        notifScale = notifW = notifH = clamp(defaultNotifScale, NOTIF_MIN, NOTIF_MAX);
        // A failure partway through leaves the fields read before it updated and the rest
        // unchanged.
        try {
            if (Files.exists(file)) {
                Properties p = new Properties();
                try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) { p.load(r); }
                // Enum names match case-insensitively; an unknown name falls back to the default.
                try { theme = Theme.Id.valueOf(p.getProperty("theme", "DARK").trim().toUpperCase()); }
                catch (IllegalArgumentException e) { theme = Theme.Id.DARK; }
                try { style = Skin.Style.valueOf(p.getProperty("style", "HUB").trim().toUpperCase()); }
                catch (IllegalArgumentException e) { style = Skin.Style.HUB; }
                uiSize = clamp(num(p, "ui_size", 1.0), UI_MIN, UI_MAX);
                // Any value other than "true", in any case, turns uniform mode off.
                uniform = Boolean.parseBoolean(p.getProperty("notif_uniform", "true").trim());
                notifScale = clamp(num(p, "notif_scale", notifScale), NOTIF_MIN, NOTIF_MAX);
                notifW = clamp(num(p, "notif_width", notifW), DIM_MIN, DIM_MAX);
                notifH = clamp(num(p, "notif_height", notifH), DIM_MIN, DIM_MAX);
            }
        } catch (RuntimeException | IOException ignored) {}
    }

    /**
     * A missing key reads as "", fails to parse and returns def.
     */
    private static double num(Properties p, String key, double def) {
        try { return Double.parseDouble(p.getProperty(key, "").trim()); }
        catch (NumberFormatException e) { return def; }
    }

    public static void save() {
        // Does nothing until load() has set the file.
        if (file == null) return;
        Properties p = new Properties();
        // Both raw sizes are written even in uniform mode, so the split values survive a restart.
        p.setProperty("theme", theme.name());
        p.setProperty("style", style.name());
        p.setProperty("ui_size", Double.toString(uiSize));
        p.setProperty("notif_uniform", Boolean.toString(uniform));
        p.setProperty("notif_scale", Double.toString(notifScale));
        p.setProperty("notif_width", Double.toString(notifW));
        p.setProperty("notif_height", Double.toString(notifH));
        try (Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            // Properties.store also writes a timestamp comment line; the file is rewritten in full
            // on each save.
            p.store(w, "Draronor Quetes - reglages en jeu (engrenage)");
        } catch (IOException ignored) {}
    }

    /** Restore defaults (theme, style, size, notification size). */
    public static void reset(double defaultNotifScale) {
        // Same defaults as the field initialisers, except the notification size, which comes from
        // the argument.
        theme = Theme.Id.DARK;
        style = Skin.Style.HUB;
        uiSize = 1.0;
        uniform = true;
        notifScale = notifW = notifH = clamp(defaultNotifScale, NOTIF_MIN, NOTIF_MAX);
        save();
    }

    // ── Accessors ────────────────────────────────────────────────
    public static Theme.Id theme() { return theme; }
    public static Skin.Style style() { return style; }
    public static double uiSize() { return uiSize; }
    public static boolean notifUniform() { return uniform; }
    public static double notifScale() { return notifScale; }
    /**
     * Effective sizes for drawing; the raw getters below return the split values in either mode,
     * for editing.
     */
    public static double notifWidth() { return uniform ? notifScale : notifW; }
    public static double notifHeight() { return uniform ? notifScale : notifH; }
    public static double rawNotifW() { return notifW; }
    public static double rawNotifH() { return notifH; }

    // ── Mutators (save immediately so changes apply + persist) ───
    public static void setTheme(Theme.Id t) { theme = t; save(); }
    public static void setStyle(Skin.Style st) { style = st; save(); }
    /**
     * Numeric setters clamp before saving, so steps from the screen stop at the bounds.
     */
    public static void setUiSize(double v) { uiSize = clamp(v, UI_MIN, UI_MAX); save(); }
    public static void setUniform(boolean v) { uniform = v; save(); }
    public static void setNotifScale(double v) { notifScale = clamp(v, NOTIF_MIN, NOTIF_MAX); save(); }
    public static void setNotifW(double v) { notifW = clamp(v, DIM_MIN, DIM_MAX); save(); }
    public static void setNotifH(double v) { notifH = clamp(v, DIM_MIN, DIM_MAX); save(); }
}
