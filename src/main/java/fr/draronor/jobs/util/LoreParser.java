/*
 * Pulls job state out of plain lore strings (level pair, XP percentage, locked and joined flags,
 * "Key: value" text) and also wraps or shortens text to a pixel width. Every method is static and
 * stateless and shares three precompiled patterns. joined builds on level, and percent rescans for
 * the same level pattern so that it reads only the line right after the level. Widths come from a
 * caller-supplied function, and the result of every method depends only on its arguments.
 */
package fr.draronor.jobs.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parsing pur de la lore du menu Jobs : niveau, pourcentage d'XP,
 * état de rejoint / verrouillage et saisie d'une valeur « Key: value ».
 *
 * Les largeurs viennent d'un {@link ToIntFunction} (ex: {@code Font::width})
 * pour que ce parseur reste testable sans Minecraft au classpath.
 */
public final class LoreParser {

    /**
     * Finds the first "current / max" pair, with or without spaces around the slash; for example
     * "Niveau 12 / 50" gives groups 12 and 50.
     */
    private static final Pattern LEVEL = Pattern.compile("(\\d+)\\s*/\\s*(\\d+)");
    /**
     * One to three digits before a percent sign, so "150%" reads 150 and is clamped later, while
     * "1234%" matches its trailing "234".
     */
    private static final Pattern PERCENT = Pattern.compile("(\\d{1,3})\\s*%");
    private static final Pattern INT = Pattern.compile("(\\d+)");

    private LoreParser() {
    }

    public record Level(int current, int max) {
    }

    /**
     * Niveau courant / maximum : premier motif {@code x / y} de la lore,
     * {@code null} si absent. {@code percent} cherche son % dans la ligne
     * suivante, juste après le niveau.
     */
    public static Level level(List<String> lore) {
        for (String l : lore) {
            Matcher m = LEVEL.matcher(l);
            if (m.find()) {
                // parseInt throws NumberFormatException when a digit run goes past the int range,
                // and the exception is not caught here.
                return new Level(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
            }
        }
        return null;
    }

    /** Pourcentage d'XP (0..100) ou -1. */
    public static int percent(List<String> lore) {
        for (int i = 0; i < lore.size(); i++) {
            Matcher lvl = LEVEL.matcher(lore.get(i));
            if (lvl.find()) {
                // Barre de progression : le % figure sur la ligne suivante.
                for (int j = i + 1; j < Math.min(lore.size(), i + 2); j++) {
                    Matcher m = PERCENT.matcher(lore.get(j));
                    if (m.find()) {
                        // The clamp keeps the documented 0..100 range; "120 %" returns 100.
                        return Math.min(100, Integer.parseInt(m.group(1)));
                    }
                }
                // Stops at the first level line even when no percentage follows it, so any later
                // level line is never looked at.
                return -1;
            }
        }
        return -1;
    }

    /** Le mot « verrouillé » figure-t-il dans la lore ? */
    public static boolean isLocked(List<String> lore) {
        for (String l : lore) {
            // Lowercasing with Locale.ROOT plus a stem without the accent matches "Verrouillé",
            // "VERROUILLÉE" and similar, whatever the case or ending.
            if (l.toLowerCase(Locale.ROOT).contains("verrouill")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cherche une ligne « Key: value » : tout ce qui suit le premier « : » de
     * la ligne contenant la clé, trimé (la ligne entière s'il n'y a pas de « : »).
     * {@code null} si rien.
     */
    public static String valueOf(List<String> lore, String key) {
        // The key is matched case-insensitively anywhere in the line and the first matching line
        // wins. Example: key "prix" on "Prix: 25 Gemmes" gives "25 Gemmes", and firstInt then
        // gives 25.
        String k = key.toLowerCase(Locale.ROOT);
        for (String l : lore) {
            if (l.toLowerCase(Locale.ROOT).contains(k)) {
                // This is the first colon of the whole line, even when it comes before the key.
                int colon = l.indexOf(':');
                return (colon >= 0 ? l.substring(colon + 1) : l).trim();
            }
        }
        return null;
    }

    /** Premier entier d'une chaîne, ou -1 (« 25 Gemmes » → 25). */
    public static int firstInt(String s) {
        if (s == null) {
            return -1;
        }
        Matcher m = INT.matcher(s);
        // A digit run past the int range throws NumberFormatException rather than returning -1.
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }

    /** Vrai si la lore indique un rejoint (aucune ligne « non rejoint », et présence d'un niveau). */
    public static boolean joined(List<String> lore) {
        for (String l : lore) {
            // Checked before the level, so a "non rejoint" line makes the result false even when a
            // level is present.
            if (l.toLowerCase(Locale.ROOT).contains("non rejoint")) {
                return false;
            }
        }
        return level(lore) != null;
    }

    /**
     * Coupe un texte en lignes de {@code maxWidth} px max, au mot (mot plus
     * long que la ligne → coupé par caractères). Les largeurs viennent d'un
     * {@link ToIntFunction} pour rester testable sans Minecraft.
     */
    public static List<String> wrap(String text, int maxWidth, ToIntFunction<String> width) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        // Trimming first avoids an empty leading token. Blank text still yields one empty token,
        // which the next check skips, so the result is an empty list.
        for (String word : text.trim().split("\\s+")) {
            if (word.isEmpty()) {
                continue;
            }
            String rem = word;
            // Hard-splits a word that is too wide. Each round emits the longest prefix that fits,
            // but never less than one character, so the loop always advances even when a single
            // character is wider than maxWidth. With 6 px per character and maxWidth 20,
            // "abcdefgh" (48 px) emits "abc" and "def", and "gh" goes on to the normal path.
            while (width.applyAsInt(rem) > maxWidth && rem.length() > 1) {
                int n = rem.length() - 1;
                while (n > 1 && width.applyAsInt(rem.substring(0, n)) > maxWidth) {
                    n--;
                }
                // The pending line is flushed first so that each hard-split chunk gets a line of
                // its own.
                if (cur.length() > 0) { // un mot long ne démarre jamais en fin de ligne
                    out.add(cur.toString());
                    cur.setLength(0);
                }
                out.add(rem.substring(0, n));
                rem = rem.substring(n);
            }
            String candidate = cur.length() == 0 ? rem : cur + " " + rem;
            // Width is tested only when cur already holds text; a word starting an empty line is
            // taken as is, because anything wider was already split above.
            if (cur.length() > 0 && width.applyAsInt(candidate) > maxWidth) {
                out.add(cur.toString());
                cur.setLength(0);
                cur.append(rem);
            } else {
                cur.setLength(0);
                cur.append(candidate);
            }
        }
        // Flushes the last line, which the loop leaves pending.
        if (cur.length() > 0) {
            out.add(cur.toString());
        }
        return out;
    }

    /**
     * Tronque {@code text} en « … » pour rester sous {@code maxWidth} px.
     */
    public static String ellipsize(String text, int maxWidth, ToIntFunction<String> width) {
        // Text that already fits is returned unchanged, without an ellipsis.
        if (width.applyAsInt(text) <= maxWidth) {
            return text;
        }
        String s = text;
        // Drops one trailing character at a time until the text plus the ellipsis fits. If nothing
        // fits, s ends up empty and the result is the ellipsis alone.
        while (!s.isEmpty() && width.applyAsInt(s + "\u2026") > maxWidth) {
            s = s.substring(0, s.length() - 1);
        }
        // stripTrailing keeps a cut at a word boundary from leaving a space before the ellipsis.
        return s.stripTrailing() + "\u2026";
    }
}
