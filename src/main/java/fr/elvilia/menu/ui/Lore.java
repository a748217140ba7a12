/*
 * Extracts values from a skill's lore lines with regexes and substring tests; each method scans
 * the lines in order, returns the first match, and falls back to null, 0 or the empty string.
 * ellipsize is separate and fits any text to a pixel width using a measuring function the caller
 * supplies.
 */
package fr.elvilia.menu.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Parsing de la lore d’une compétence. */
public final class Lore {
    private Lore() {}

    /**
     * Matches "Niveau : 3 / 10" with optional spaces; group 1 is the level, group 2 the maximum.
     */
    private static final Pattern LEVEL = Pattern.compile("Niveau\\s*:\\s*(\\d+)\\s*/\\s*(\\d+)");
    private static final Pattern PERCENT = Pattern.compile("(\\d+)\\s*%");
    /**
     * Dots are allowed in the numbers, which stay as text; group 2 is null when there is no "/
     * total".
     */
    private static final Pattern XP = Pattern.compile("XP\\s*:\\s*([\\d.]+)(?:\\s*/\\s*([\\d.]+))?");

    /** [niveau, max] ou null. */
    public static int[] level(List<String> lore) {
        for (String l : lore) { Matcher m = LEVEL.matcher(l); if (m.find())
            return new int[]{ Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) }; }
        return null;
    }

    public static boolean isMax(List<String> lore) {
        // Case-insensitive, so any line containing "maximum" counts.
        for (String l : lore) if (l.toLowerCase().contains("maximum")) return true;
        return false;
    }

    /** 0..100 : premier pourcentage trouvé, 100 si maximum, 0 sinon. */
    public static int percent(List<String> lore) {
        // A maxed skill reads 100 even if a line says "40 %".
        if (isMax(lore)) return 100;
        for (String l : lore) { Matcher m = PERCENT.matcher(l); if (m.find()) return clamp(Integer.parseInt(m.group(1))); }
        return 0;
    }

    /** Texte d'XP formaté (ou vide). */
    public static String xpText(List<String> lore) {
        for (String l : lore) { Matcher m = XP.matcher(l);
            // "XP : 120 / 500" gives "120 / 500 XP"; "XP : 500" gives "500 XP (max)".
            if (m.find()) return m.group(2) != null ? m.group(1) + " / " + m.group(2) + " XP" : m.group(1) + " XP (max)"; }
        return "";
    }

    /** Première ligne non vide. */
    public static String first(List<String> lore) {
        for (String l : lore) if (!l.isBlank()) return l.trim();
        return "";
    }

    /** Lignes « - … » (sans le tiret) et « ... … ». */
    public static List<String> bullets(List<String> lore) {
        List<String> out = new ArrayList<>();
        for (String l : lore) {
            String t = l.trim();
            // Only the leading hyphen is removed; "..." lines keep their dots.
            if (t.startsWith("-")) out.add(t.substring(1).trim());
            else if (t.startsWith("...")) out.add(t);
        }
        return out;
    }

    /** Ligne d'XP requise (« XP requise : x »), ou vide s'il n'y en a pas. */
    public static String xpRequired(List<String> lore) {
        for (String l : lore) if (l.trim().toLowerCase().startsWith("xp requise")) return l.trim();
        return "";
    }

    /**
     * Tronque {@code s} pour qu'elle rentre dans {@code maxW} pixels, en passant la fonction de largeur.
     */
    public static String ellipsize(String s, int maxW, ToIntFunction<String> widthOf) {
        if (widthOf.applyAsInt(s) <= maxW) return s;
        String ell = "...";
        int len = s.length();
        while (len > 0 && widthOf.applyAsInt(s.substring(0, len) + ell) > maxW) len--;
        return s.substring(0, Math.max(0, len)) + ell;
    }

    private static int clamp(int v) { return Math.max(0, Math.min(100, v)); }
}
