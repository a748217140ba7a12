/*
 * Keeps only the characters the vanilla font can draw, one code point at a time, then collapses
 * whitespace runs and trims. A null input gives "".
 */
package fr.draronor.quests.util;

public final class Txt {
    private Txt() {}

    /**
     * Retire les glyphes non embarqués (emoji, symboles, variation selectors) qui s'affichent en
     * carrés sur la police vanilla, puis réduit les espaces multiples.
     */
    public static String clean(String s) {
        if (s == null) return "";
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            i += Character.charCount(cp);
            // Everything above 0xFFFF is skipped as one unit, so both surrogates go and the (char)
            // cast below never truncates.
            if (cp > 0xFFFF || cp == 0xFE0F || cp == 0x200D) continue; // emoji / VS-16 / ZWJ
            if (cp < 0x20) continue;                                   // contrôles
            if (cp >= 0x2190 && cp <= 0x2BFF) continue;                // flèches & symboles
            out.append((char) cp);
        }
        // For example, "a \t b" becomes "a b".
        return out.toString().replaceAll("\\s{2,}", " ").trim();
    }
}
