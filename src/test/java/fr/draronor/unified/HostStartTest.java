/*
 * The start through the stand-in game: the entrypoint, the config files, the open key, and the
 * mixins on setScreen and on the inventory screen.
 */
package fr.draronor.unified;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HostStartTest {
    /**
     * A fresh game directory for each test. The script and output files are written there, and the
     * game creates config inside it.
     */
    @TempDir Path dir;

    @Test
    void startWritesEveryModuleConfig() throws Exception {
        // An empty script only starts the game. That start must leave one properties file per
        // module under config.
        HostRun.run(dir);
        try (Stream<Path> files = Files.list(dir.resolve("config"))) {
            // Files.list gives no order, so the names are sorted. The exact list also fails if any
            // extra file appears.
            assertEquals(List.of("competences_menu.properties", "draronor_jobs.properties", "draronor_jobs_ui.properties",
                    "draronor_menus.properties", "draronor_quests.properties", "draronor_quests_ui.properties",
                    "draronor_unified.properties"), files.map(f -> f.getFileName().toString()).sorted().toList());
        }
    }

    @Test
    void keyOOpensShellOnMonProfil() throws Exception {
        // Each render prints the drawn text and then a "screen" line naming the open screen class.
        // endsWith therefore checks the screen left open last.
        String out = HostRun.run(dir, "join Alice", "key O", "tick", "render");
        assertTrue(out.contains("\"Draronor • mon profil\"") && out.endsWith("screen fr.draronor.unified.ui.UnifiedShellScreen\n"), out);
    }

    @Test
    void competencesChestBecomesSkillsScreenBeforeMenusSkin() throws Exception {
        // The menus' skin hint would take the chest if their setScreen hook ran first.
        String out = HostRun.run(dir, "join Alice", "payload draronor:menus {\"type\":\"gui\",\"kind\":\"shop\",\"size\":27,\"when\":\"pre\"}",
                "open {\"title\":\"Competences\",\"rows\":3,\"slots\":{\"11\":{\"id\":\"diamond_pickaxe\",\"name\":\"§aMineur\"}}}", "render");
        // "Mineur" must be drawn without its "§a" code. The last screen must be the shell, so the
        // skills page took the chest and the "shop" skin did not.
        assertTrue(out.contains("\"- Choisissez votre metier -\"") && out.contains("minecraft:diamond_pickaxe \"Mineur\"")
                && out.endsWith("screen fr.draronor.unified.ui.UnifiedShellScreen\n"), out);
    }

    @Test
    void inventoryShowsMenusButton() throws Exception {
        String out = HostRun.run(dir, "join Alice", "inventory", "render");
        // The shield icon must be blitted at some integer position, and the last line must show
        // the inventory still open.
        assertTrue(out.lines().anyMatch(l -> l.matches("blit \\d+ \\d+ draronor_menus:textures/gui/icons/shield\\.png"))
                && out.endsWith("InventoryScreen\n"), out);
    }
}
