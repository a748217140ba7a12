/*
 * Checks LoreParser on plain lore strings: levels written as "Niveau x / y", the percent on the
 * line after the level, labelled values, the joined and locked flags, and wrapping by a pixel
 * width that the caller computes.
 */
package fr.draronor.jobs.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class LoreParserTest {
    @Test
    void readsLevelAndThePercentOnTheLineAfterIt() {
        List<String> lore = List.of("Mineur", "Niveau 12 / 50", "|||||| 120 %", "Prix: 25 Gemmes");
        assertEquals(new LoreParser.Level(12, 50), LoreParser.level(lore));
        // The bar line reads 120 %, and the result is capped at 100.
        assertEquals(100, LoreParser.percent(lore));
        // The key is given upper case, yet the "Prix:" line is found, and its first integer is 25.
        assertEquals(25, LoreParser.firstInt(LoreParser.valueOf(lore, "PRIX")));
        assertTrue(LoreParser.joined(lore));
        // The percent is only looked for on the line right after the level, so "40 %" two lines
        // below gives -1.
        assertEquals(-1, LoreParser.percent(List.of("Niveau 1/50", "rien", "40 %")));
    }

    @Test
    void notJoinedAndLockedFlags() {
        List<String> lore = List.of("Niveau 0 / 50", "Non rejoint", "VERROUILLÉ");
        assertFalse(LoreParser.joined(lore));
        assertTrue(LoreParser.isLocked(lore));
        assertNull(LoreParser.level(List.of("aucun niveau")));
    }

    @Test
    void wrapsByWordsAndHardSplitsLongWords() {
        // At 6 px per character and 30 px, five characters fit. "ab cd" fills one line, and
        // "abcdefgh" is cut hard into "abcde" and "fgh".
        assertEquals(List.of("ab cd", "abcde", "fgh"), LoreParser.wrap("ab cd abcdefgh", 30, s -> s.length() * 6));
        // At 24 px four characters fit. The text keeps only "ab" before the ellipsis, 18 px in
        // all.
        assertEquals("ab\u2026", LoreParser.ellipsize("ab cdef", 24, s -> s.length() * 6));
    }
}
