/*
 * Reads values from lore lines that are already plain strings: a "current/max" level, the percent
 * on the line just after it, a lock flag, labelled values and a first integer. It also wraps or
 * shortens text to a pixel width, using a measuring function the caller supplies. Every search
 * scans from the top and the first match wins. level() also decides percent() and joined().
 */
package fr.draronor.quests.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Lit les textes affichés comme « Niveau 76/100 », « 44% » ou « Verrouillé ». */
public final class LoreParser {

    /** M/N pur. */
    private static final Pattern LEVEL = Pattern.compile("(\\d+)\\s*/\\s*(\\d+)");
    /**
     * Only one to three digits may come before the sign, so "1234%" matches "234", which percent
     * then caps to 100.
     */
    private static final Pattern PERCENT = Pattern.compile("(\\d{1,3})\\s*%");
    private static final Pattern INT = Pattern.compile("(\\d+)");

    /**
     * Both numbers are kept exactly as written; nothing checks that current is at most max.
     */
    public record Level(int current, int max) {}

    private LoreParser() {}

    /**
     * Returns the first "M/N" found in any line, so "Niveau 76/100" gives (76, 100), or null if
     * there is none. A number too large for an int makes parseInt throw.
     */
    public static Level level(List<String> lines) {
        for (String line : lines) {
            Matcher m = LEVEL.matcher(line);
            if (m.find()) {
                return new Level(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
            }
        }
        return null;
    }

    /** Pourcentage lu sur la ligne qui suit le niveau, plafonné à 100, ou -1. */
    public static int percent(List<String> lines) {
        for (int i = 0; i < lines.size(); i++) {
            if (LEVEL.matcher(lines.get(i)).find()) {
                // la ligne de progression suit immédiatement le niveau
                for (int j = i + 1; j < Math.min(lines.size(), i + 2); j++) {
                    Matcher m = PERCENT.matcher(lines.get(j));
                    if (m.find()) return Math.min(100, Integer.parseInt(m.group(1)));
                }
                return -1;
            }
        }
        return -1;
    }

    public static boolean isLocked(List<String> lines) {
        for (String line : lines) {
            // Matches the stem in lower case, so every ending and any capitalisation count as
            // locked.
            if (line.toLowerCase(Locale.ROOT).contains("verrouill")) return true;
        }
        return false;
    }

    /** Texte après « : » de la première ligne contenant le libellé (ou la ligne entière), sinon null. */
    public static String valueOf(List<String> lines, String label) {
        // The label only has to appear somewhere in the line, in any case. For "Rang : Or" with
        // label "rang" the result is "Or". A matching line with no colon is returned whole,
        // trimmed.
        String lower = label.toLowerCase(Locale.ROOT);
        for (String line : lines) {
            if (line.toLowerCase(Locale.ROOT).contains(lower)) {
                int colon = line.indexOf(':');
                return (colon >= 0 ? line.substring(colon + 1) : line).trim();
            }
        }
        return null;
    }

    public static int firstInt(String text) {
        if (text == null) return -1;
        Matcher m = INT.matcher(text);
        // Takes the first run of digits, so "x12 y34" gives 12; null or text without digits gives
        // -1.
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }

    /** Vrai si la lore indique un niveau et ne contient pas « non rejoint ». */
    public static boolean joined(List<String> lines) {
        for (String line : lines) {
            // "non rejoint" on any line overrides a level that is present.
            if (line.toLowerCase(Locale.ROOT).contains("non rejoint")) return false;
        }
        return level(lines) != null;
    }

    /** Coupe un texte en lignes respectant la largeur (mots entiers). */
    public static List<String> wrap(String text, int maxWidth, ToIntFunction<String> width) {
        List<String> lines = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        // An empty or blank text splits into one empty token, which the next check skips, so the
        // result is an empty list.
        for (String word : text.trim().split("\\s+")) {
            if (word.isEmpty()) continue;
            // mot plus large que le panneau : on le casse proprement
            String rest = word;
            // Breaks a word too wide for a line. cut is the longest prefix that fits, but never
            // less than one character, so the loop always advances even when a single glyph
            // exceeds maxWidth. The line under way is flushed first so that pieces stay in order.
            while (width.applyAsInt(rest) > maxWidth && rest.length() > 1) {
                int cut = rest.length() - 1;
                while (cut > 1 && width.applyAsInt(rest.substring(0, cut)) > maxWidth) cut--;
                if (cur.length() > 0) { lines.add(cur.toString()); cur.setLength(0); }
                lines.add(rest.substring(0, cut));
                rest = rest.substring(cut);
            }
            String candidate = cur.length() == 0 ? rest : cur + " " + rest;
            // An empty line always takes the word, so a piece that alone exceeds maxWidth still
            // gets a line of its own.
            if (cur.length() > 0 && width.applyAsInt(candidate) > maxWidth) {
                lines.add(cur.toString());
                cur.setLength(0);
                cur.append(rest);
            } else {
                cur.setLength(0);
                cur.append(candidate);
            }
        }
        if (cur.length() > 0) lines.add(cur.toString());
        return lines;
    }

    /** Tronque une ligne trop longue plutôt que de déborder du panneau. */
    public static String ellipsize(String text, int maxWidth, ToIntFunction<String> width) {
        if (width.applyAsInt(text) <= maxWidth) return text;
        String s = text;
        while (!s.isEmpty() && width.applyAsInt(s + '\u2026') > maxWidth) s = s.substring(0, s.length() - 1);
        return s.stripTrailing() + '\u2026';
    }
}
