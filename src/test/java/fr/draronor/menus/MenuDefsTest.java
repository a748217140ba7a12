/*
 * Loads the menu config in a fresh game directory and checks that MenuDefs.find maps a title to
 * RESSOURCES despite a colour code, case, extra spaces and a page suffix, and finds nothing for an
 * unrelated title.
 */
package fr.draronor.menus;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MenuDefsTest {
    @Test
    void findMatchesTheConfiguredTitleIgnoringCaseAndSpacing(@TempDir File dir) {
        new Minecraft(dir);
        MenuConfig.load();
        assertSame(MenuDefs.RESSOURCES, MenuDefs.find("§e  draronor   »  ressources (1/2)"));
        assertNull(MenuDefs.find("Coffre"));
    }
}
