/*
 * The server's jobs and quests chests, swapped in the setScreen hook for JobsScreen and QuestScreen
 * inside the shell, and a chest skinned by the menus.
 */
package fr.draronor.unified;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerChestsTest {
    @TempDir Path dir;

    /**
     * Slot 11 holds a diamond pickaxe named "Mineur" with a level 5 of 50 lore line, both carrying
     * colour codes. Two of the jobs tests share it.
     */
    private static final String MINER = "\"11\":{\"id\":\"diamond_pickaxe\",\"name\":\"§aMineur\",\"lore\":[\"§7Niveau 5 / 50\"]}";

    @Test
    void jobsChestBecomesJobsScreenAndACardClicksItsSlot() throws Exception {
        // The click at 450,220 is expected to land on the Mineur card.
        String out = HostRun.run(dir, "join Alice", "open {\"title\":\"ZyraJobs\",\"rows\":4,\"slots\":{" + MINER + "}}",
                "tick", "render", "click 450 220");
        // The click must reach the server as a PICKUP with button 0 on slot 11 of container 1, and
        // nothing may be printed after it.
        assertTrue(out.contains("\"✦ Choisissez votre métier ✦\"") && out.contains("screen fr.draronor.unified.ui.UnifiedShellScreen")
                && out.endsWith(">> click container=1 slot=11 button=0 PICKUP\n"), out);
    }

    @Test
    void jobDetailAndQuestsChestsAreSwapped() throws Exception {
        // A six-row "Mineur" chest, then a five-row "Quêtes - Types" chest. Each is ticked and
        // rendered before the next opens, so both swaps are drawn.
        String out = HostRun.run(dir, "join Alice", "open {\"title\":\"Mineur\",\"rows\":6,\"slots\":{" + MINER + "}}",
                "tick", "render", "open {\"title\":\"Quêtes - Types\",\"rows\":5,\"slots\":{}}", "tick", "render");
        // "Rejoindre" comes from the job detail page, and "DRARONOR • Quêtes" from the quests
        // page. The shell must still be open at the end.
        assertTrue(out.contains("\"Rejoindre\"") && out.contains("\"DRARONOR • Quêtes\"")
                && out.endsWith("screen fr.draronor.unified.ui.UnifiedShellScreen\n"), out);
    }

    @Test
    void fiveRowMenuDefinitionIsNotTakenForAQuestMenu() throws Exception {
        // This title has five rows like the quest types chest, yet it must be drawn under the
        // economy menu's own heading.
        String out = HostRun.run(dir, "join Alice", "open {\"title\":\"✦ ÉCONOMIE / MARCHÉ ✦\",\"rows\":5,\"slots\":{}}", "tick", "render");
        assertTrue(out.contains("\"Draronor • Économie & marché\""), out);
    }

    @Test
    void closeOnTheSkillsProgressScreenIsNotUnderATile() throws Exception {
        StringBuilder slots = new StringBuilder();
        // Six skill tiles in slots 0 to 5, each with a level 2 of 10 lore line. A comma goes
        // before every entry but the first.
        for (int i = 0; i < 6; i++) {
            slots.append(i == 0 ? "" : ",").append("\"").append(i).append("\":{\"id\":\"iron_pickaxe\",\"name\":\"§bSkill").append(i)
                    .append("\",\"lore\":[\"§7Niveau : 2 / 10\"]}");
        }
        String out = HostRun.run(dir, "join Alice", "open {\"title\":\"Competences - en cours\",\"rows\":6,\"slots\":{" + slots + "}}",
                "render");
        // The first run only renders, to find where "Fermer" is drawn. The last such line is used,
        // and fields 1 and 2 give its position.
        String[] close = out.lines().filter(l -> l.endsWith("\"Fermer\"")).reduce((a, b) -> b).orElseThrow().split(" ");
        // The second run clicks 4 px right of and 1 px below that spot, a point that must hit the
        // close button rather than a tile.
        out = HostRun.run(dir, "join Alice", "open {\"title\":\"Competences - en cours\",\"rows\":6,\"slots\":{" + slots + "}}",
                "render", "click " + (Integer.parseInt(close[1]) + 4) + " " + (Integer.parseInt(close[2]) + 1));
        // A close of container 1 as the very last line means the click reached the close button.
        assertTrue(out.endsWith(">> close container=1\n"), out);
    }

    @Test
    void jobsSettingsTabStaysOnceTheChestIsReleased() throws Exception {
        // The click at 200,148 is expected to open the jobs settings tab, and "tick 20" is given
        // before rendering again.
        String out = HostRun.run(dir, "join Alice", "open {\"title\":\"ZyraJobs\",\"rows\":4,\"slots\":{" + MINER + "}}",
                "tick", "render", "click 200 148", "tick 20", "render");
        // The chest must be closed, no "jobs" command sent, and the settings page still drawn.
        assertTrue(out.contains(">> close container=1") && !out.contains(">> command jobs") && out.contains("\"Taille des menus /jobs\""), out);
    }

    @Test
    void questsGearSettingsReturnToTheShell() throws Exception {
        // A quest types chest with a blank pane in slot 0 and a "Quêtes quotidiennes" clock in
        // slot 11. The click at 820,109 is expected to hit the settings gear.
        String out = HostRun.run(dir, "join Alice", "open {\"title\":\"Quêtes - Types\",\"rows\":5,\"slots\":{\"0\":"
                + "{\"id\":\"brown_stained_glass_pane\",\"name\":\" \"},\"11\":{\"id\":\"clock\",\"name\":\"Quêtes quotidiennes\"}}}",
                "tick", "render", "click 820 109", "tick", "screen", "key ESCAPE", "tick", "screen");
        // The gear must open the quests SettingsScreen. Escape must then return to the shell, not
        // close it.
        assertTrue(out.endsWith("screen fr.draronor.quests.screen.SettingsScreen\nscreen fr.draronor.unified.ui.UnifiedShellScreen\n"), out);
    }

    @Test
    void skinnedChestEmptyCellTakesAClickOnlyWhileAnItemIsCarried() throws Exception {
        // The menus payload sent before the chest asks for a "trade" skin on a 27-slot chest, so
        // "Echange" opens as ContainerSkinScreen.
        String out = HostRun.run(dir, "join Alice", "payload draronor:menus {\"type\":\"gui\",\"kind\":\"trade\",\"size\":27,\"when\":\"pre\"}",
                "open {\"title\":\"Echange\",\"rows\":3,\"slots\":{\"11\":{\"id\":\"stone\",\"name\":\"§aPierre\"}}}",
                "render", "click 420 170", "slots {\"-1\":{\"id\":\"dirt\",\"name\":\"§aTerre\"}}", "click 420 170");
        // The first click on the empty cell at 420,170 must send nothing. Once slot -1 holds dirt,
        // the same click goes out as a PICKUP on slot 12, so that click line directly follows the
        // screen line.
        assertTrue(out.contains("screen fr.draronor.menus.screen.ContainerSkinScreen\n>> click container=1 slot=12 button=0 PICKUP\n"), out);
    }
}
