/*
 * The shell through the stand-in game: typed text reaches the Ville page, the profile's Nation link
 * keeps its tab, and the settings arrows step the sizes the right way.
 */
package fr.draronor.unified;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShellTest {
    @TempDir Path dir;

    @Test
    void townNameTypedOnTheAdminPageIsSent() throws Exception {
        String out = HostRun.run(dir, "join Alice", "key O", "tick", "render", "click 125 165", "render",
                "click 570 196", "render", "type Avalon", "key ENTER");
        assertTrue(out.endsWith(">> payload draronor:towny {\"v\":1,\"kind\":\"action\",\"action\":\"town_create\",\"value\":\"Avalon\"}\n"), out);
    }

    @Test
    void nationLinkOpensTheNationPage() throws Exception {
        String out = HostRun.run(dir, "join Alice", "key O", "tick", "render", "click 510 122", "render");
        assertTrue(out.contains("\"Nation – Diplomatie\""), out);
    }

    @Test
    void rightArrowGrowsTheInterface() throws Exception {
        HostRun.run(dir, "join Alice", "key O", "tick", "render", "click 225 444", "render", "click 647 250");
        assertTrue(Files.readString(dir.resolve("config/draronor_unified.properties")).contains("ui_scale_percent=105"));
    }
}
