/*
 * Checks that MenuConfig.detect picks a menu kind from a container title together with its slot
 * count, and returns null when the pair fits no kind.
 */
package fr.elvilia.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class MenuConfigTest {
    @Test
    void detectNeedsTheExactTitleAndChestSize() {
        assertEquals(MenuConfig.Kind.MAIN, MenuConfig.detect("§6Competences ", 27));
        assertNull(MenuConfig.detect("Competences", 54));
        assertEquals(MenuConfig.Kind.PROGRESS, MenuConfig.detect("Competences - En cours", 54));
        assertEquals(MenuConfig.Kind.DETAIL, MenuConfig.detect("Farmer", 54));
        assertEquals(MenuConfig.Kind.SOURCE, MenuConfig.detect("batisseur - pose", 54));
        // Appending " 2" to a title that gives DETAIL at the same size gives null.
        assertNull(MenuConfig.detect("Farmer 2", 54));
    }
}
