/*
 * Keeps the mod's settings in two property tables: fixed defaults and live values. load() fills
 * the live values from the defaults and then overlays the config file, writing the defaults out
 * when the file is missing. Readers parse and clamp on every call, so a bad entry falls back
 * instead of failing, and setters change the live table and rewrite the whole file. detect()
 * matches a container's cleaned title and chest slot count against the configured titles to pick
 * which skills screen to show.
 */
package fr.elvilia.menu;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

/** Config externe des titres reconnus (sans recompiler). Fichier config/competences_menu.properties.
 *  detect() renvoie le type d'ecran si le titre ET le nombre de slots correspondent, sinon null
 *  (l'ecran vanilla s'ouvre alors normalement). Les cles manquantes reprennent les defauts. */
public final class MenuConfig {
	private static final Properties DEFAULTS = new Properties();
	/**
	 * Live values; empty until load() runs, so get() then answers from DEFAULTS alone.
	 */
	private static final Properties VALUES = new Properties();

	static {
		DEFAULTS.setProperty("title_main", "Competences");
		DEFAULTS.setProperty("detail_titles", "Ingenieur,Batisseur,Farmer");
		DEFAULTS.setProperty("enabled", "true");
		DEFAULTS.setProperty("ui_scale", "1.0");
		DEFAULTS.setProperty("theme", "hub");            // hub = moderne | verre = translucide
		DEFAULTS.setProperty("toast_enabled", "true");   // bandeau XP (false = pas de bandeau)
		DEFAULTS.setProperty("toast_scale", "1.0");      // grosseur generale du bandeau XP
		DEFAULTS.setProperty("toast_width", "1.0");      // reglages fins
		DEFAULTS.setProperty("toast_height", "1.0");
		DEFAULTS.setProperty("menu_command", "menus");
	}

	private MenuConfig() {}

	/** (Re)cree/charge le fichier. Appele d'abord depuis l'init client. */
	public static void load() {
		// Clearing then copying the defaults makes a reload drop values set earlier in the
		// session, and keeps every key present even if the file omits it.
		VALUES.clear();
		VALUES.putAll(DEFAULTS);
		Path file = FabricLoader.getInstance().getConfigDir().resolve("competences_menu.properties");
		try {
			if (Files.exists(file)) {
				try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
					VALUES.load(reader);
				}
			} else {
				try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
					// Only the defaults are written for a new file; on a read or write failure the
					// defaults already copied stay in use.
					DEFAULTS.store(writer, "Competences Menu - ecran des competences");
				}
			}
		} catch (IOException error) {
			CompetencesMenuClient.LOGGER.warn("Lecture/ecriture de la configuration impossible", error);
		}
	}

	/** Echelle du rendu du menu (0.5..2.5). Config ui_scale. */
	public static float uiScale() {
		try {
			// A comma is read as a decimal point and the result is clamped: "1,5" gives 1.5, "4"
			// gives 2.5, and text that is not a number gives 1.0.
			return Math.max(0.5f, Math.min(2.5f, Float.parseFloat(get("ui_scale").trim().replace(',', '.'))));
		} catch (NumberFormatException error) {
			return 1.0f;
		}
	}

	/** Option on/off (toast_enabled, ...) : actif sauf si explicitement "false". */
	public static boolean flag(String key) {
		// Any value other than "false" in any case, including an empty one, counts as on.
		return !get(key).trim().equalsIgnoreCase("false");
	}

	/** Lit une valeur numerique (toast_scale/width/height...), bornee. */
	public static float num(String key, float fallback, float min, float max) {
		try {
			return Math.max(min, Math.min(max, Float.parseFloat(get(key).trim().replace(',', '.'))));
		} catch (NumberFormatException error) {
			return fallback;
		}
	}

	/** Ecrit une valeur numerique (arrondie au dixieme, bornee, puis sauvegarde). */
	public static void setNum(String key, float value, float min, float max) {
		// Rounds to one decimal before clamping: 1.26 becomes 1.3, and 0.3 with a minimum of 0.5
		// becomes 0.5.
		float v = Math.max(min, Math.min(max, Math.round(value * 10f) / 10f));
		VALUES.setProperty(key, String.valueOf(v));
		save();
	}

	/** Theme du hub des competences : "hub" (moderne) ou "verre" (translucide). */
	public static String theme() {
		return get("theme").trim().equalsIgnoreCase("verre") ? "verre" : "hub";
	}

	/** Change le theme a la volee et le sauvegarde. */
	public static void setTheme(String theme) {
		// Stores the string as given; theme() still reads anything other than "verre" as "hub".
		VALUES.setProperty("theme", theme);
		save();
	}

	/** Ecrit l'echelle du rendu (arrondie au dixieme, bornee, puis sauvegarde). */
	public static void setUiScale(float scale) {
		float clamped = Math.max(0.5f, Math.min(2.5f, Math.round(scale * 10f) / 10f));
		VALUES.setProperty("ui_scale", String.valueOf(clamped));
		save();
	}

	private static void save() {
		Path file = FabricLoader.getInstance().getConfigDir().resolve("competences_menu.properties");
		try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
			VALUES.store(writer, "Competences Menu - ecran des competences");
		} catch (IOException error) {
			CompetencesMenuClient.LOGGER.warn("Ecriture de la configuration impossible", error);
		}
	}

	public static String get(String key) {
		// Unknown keys yield an empty string, never null.
		return VALUES.getProperty(key, DEFAULTS.getProperty(key, ""));
	}

	public enum Kind { MAIN, DETAIL, SOURCE, PROGRESS }

	/** MAIN = ecran principal (27 slots), DETAIL = detail d'une categorie,
	 *  SOURCE = une table source (craft/recolte/pose), PROGRESS = ecran "en cours". */
	public static Kind detect(String title, int slots) {
		// Unlike flag(), "enabled" is on only when it reads "true" in any case; any other value
		// turns detection off.
		if (!Boolean.parseBoolean(get("enabled"))) return null;
		// Formatting codes (a section sign plus the next character) are removed and the title
		// lowercased, so "§6Competences" with 27 slots is MAIN.
		String clean = title == null ? "" : title.replaceAll("§.", "").trim().toLowerCase(Locale.ROOT);
		if (slots == 27 && clean.equals(get("title_main").trim().toLowerCase(Locale.ROOT))) return Kind.MAIN;
		if (slots == 54 && clean.equals(get("title_main").trim().toLowerCase(Locale.ROOT) + " - en cours")) return Kind.PROGRESS;
		if (slots == 54) {
			// With the default list, a 54-slot title "Farmer - recolte" returns SOURCE and
			// "Farmer" returns DETAIL; empty entries from stray commas are skipped.
			for (String detail : get("detail_titles").split(",")) {
				if (detail.isBlank()) continue;
				String wanted = detail.trim().toLowerCase(Locale.ROOT);
				if (clean.equals(wanted)) return Kind.DETAIL;
				if (clean.equals(wanted + " - craft") || clean.equals(wanted + " - recolte") || clean.equals(wanted + " - pose")) return Kind.SOURCE;
			}
		}
		return null;
	}
}
