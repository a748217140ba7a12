/*
 * The shell through the stand-in game: typed text reaches the Ville page, the profile's Nation link
 * keeps its tab, the settings arrows step the sizes the right way, and a server menu shown as cards
 * or a server tab's request closes the server's container while the shell stays where it should.
 */
package fr.draronor.unified;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShellTest {
    @TempDir Path dir;

    @Test
    void townNameTypedOnTheAdminPageIsSent() throws Exception {
        // Opens the shell with O, then clicks at 125,165 and 570,196, which are expected to reach
        // the admin page and its name field. It then types the name and presses Enter.
        String out = HostRun.run(dir, "join Alice", "key O", "tick", "render", "click 125 165", "render",
                "click 570 196", "render", "type Avalon", "key ENTER");
        // The last line must be exactly the towny action payload, version 1, town_create, carrying
        // the typed value.
        assertTrue(out.endsWith(">> payload draronor:towny {\"v\":1,\"kind\":\"action\",\"action\":\"town_create\",\"value\":\"Avalon\"}\n"), out);
    }

    @Test
    void nationLinkOpensTheNationPage() throws Exception {
        // The click at 510,122 on the profile page is expected to hit the Nation link.
        String out = HostRun.run(dir, "join Alice", "key O", "tick", "render", "click 510 122", "render");
        assertTrue(out.contains("\"Nation – Diplomatie\""), out);
    }

    @Test
    void rightArrowGrowsTheInterface() throws Exception {
        // The clicks at 225,444 and 647,250 are expected to open the settings and press the
        // interface size's right arrow once.
        HostRun.run(dir, "join Alice", "key O", "tick", "render", "click 225 444", "render", "click 647 250");
        // That one press must be saved to the unified config file as 105 percent.
        assertTrue(Files.readString(dir.resolve("config/draronor_unified.properties")).contains("ui_scale_percent=105"));
    }

    @Test
    void serverCardsCloseTheirContainerAndAServerTabKeepsTheShell() throws Exception {
        // A six-row market chest with a shop chest in slot 10, opened twice in the script below.
        String market = "open {\"title\":\"§6✦ ÉCONOMIE / MARCHÉ ✦\",\"rows\":6,\"slots\":{\"10\":{\"id\":\"chest\",\"name\":\"§eBoutique\"}}}";
        String out = HostRun.run(dir, "join Alice", market, "tick", "render", "click 240 470", "screen",
                "open {\"title\":\"§e✦ CLASSEMENTS ✦\",\"rows\":3,\"slots\":{}}", "tick", "render", "key ESCAPE", "screen",
                market, "tick", "render", "click 240 149", "tick", "screen",
                "open {\"title\":\"Competences\",\"rows\":3,\"slots\":{\"10\":{\"id\":\"redstone\",\"name\":\"§6Ingenieur\","
                    + "\"lore\":[\"§7Niveau : 3 / 10\",\"§745 %\",\"§7XP : 120 / 500\"]}}}",
                "tick", "render", "click 131 216", "tick 5", "screen");
        // Only the screen, close and command lines are kept from the output and compared in order.
        // Each render and each "screen" step prints one screen line.
        String shell = "screen fr.draronor.unified.ui.UnifiedShellScreen";
        // The card click at 240,470 closes container 1, leaving no screen, and Escape on the
        // rankings chest does the same for container 2. The click at 240,149 closes container 3
        // while the shell stays. On the skills chest, 131,216 closes container 4, sends "jobs" and
        // keeps the shell.
        assertEquals(String.join("\n", shell, ">> close container=1", "screen none", shell, ">> close container=2", "screen none",
                shell, ">> close container=3", shell, shell, ">> close container=4", ">> command jobs", shell),
                out.lines().filter(l -> l.startsWith("screen") || l.startsWith(">> close") || l.startsWith(">> command"))
                    .collect(Collectors.joining("\n")));
    }
}
