/*
 * Renders TownyScreen embedded at 534 by 412 into a recording GuiGraphicsExtractor, whose lines
 * end with the drawn text in quotes. It then clicks the "Détails" button found in that output to
 * open the town bank page. The first test feeds the town through the payload and one tick. The
 * second calls accept directly and sleeps, to check that ages and countdowns move with the local
 * clock between syncs.
 */
package fr.draronor.towny;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TownyScreenTest {
    @Test
    void dashboardShowsTheSnapshotAndDetailsOpensTheBank(@TempDir File dir) {
        Minecraft mc = new Minecraft(dir);
        // Initialising the client registers the towny payload, and the registry check keeps that
        // to once per JVM.
        if (PayloadTypeRegistry.clientboundPlay().get(TownyPayload.ID) == null) new DraronorTownyClient().onInitializeClient();
        mc.join("Alice");
        assertTrue(mc.getConnection().handleCustomPayload("draronor:towny",
                "{\"town\":{\"exists\":true,\"name\":\"Avalon\",\"bankBalance\":\"1250 $\"}}"));
        mc.tick(); // the receiver hands the reply to the client thread
        // As the unified shell builds its "ville" tab.
        TownyScreen screen = new TownyScreen();
        screen.setEmbedded(true);
        screen.init(534, 412);
        List<String> frame = draw(screen);
        assertTrue(frame.stream().anyMatch(l -> l.endsWith("\"Avalon\"")), frame.toString());
        assertTrue(frame.stream().anyMatch(l -> l.endsWith("\"1250 $\"")), frame.toString());

        List<String> bank = openBank(screen, frame);
        assertTrue(bank.stream().anyMatch(l -> l.endsWith("\"Banque de ville – Détails\"")), bank.toString());
    }

    @Test
    void bankAgesAndCountdownRunOnTheLocalClockBetweenSyncs(@TempDir File dir) throws InterruptedException {
        Minecraft mc = new Minecraft(dir);
        if (PayloadTypeRegistry.clientboundPlay().get(TownyPayload.ID) == null) new DraronorTownyClient().onInitializeClient();
        mc.join("Alice");
        // The server's clock is an hour ahead; the entry is 119 s old at the sync.
        long server = System.currentTimeMillis() + 3_600_000L;
        TownyClientState.accept("{\"town\":{\"exists\":true,\"name\":\"Avalon\"},\"bank\":{\"now\":" + server
                + ",\"history\":[{\"amount\":5,\"who\":\"Bob\",\"t\":" + (server - 119_000L) + "}]}}");
        TownyScreen screen = new TownyScreen();
        screen.setEmbedded(true);
        screen.init(534, 412);
        openBank(screen, draw(screen));
        // At the sync the entry is 119 s old. After 1.5 s more on the local clock it is 120.5 s
        // old, so it must now read "2 min" despite the server's hour of offset.
        Thread.sleep(1500);
        List<String> bank = draw(screen);
        assertTrue(bank.stream().anyMatch(l -> l.endsWith("\"2 min\"")), bank.toString());

        // Without "now", the withdrawal 1 h 3 s ahead still reads "dans 1 h" 1.5 s later.
        TownyClientState.accept("{\"town\":{\"exists\":true,\"name\":\"Avalon\"},\"bank\":{\"nextMs\":"
                + (System.currentTimeMillis() + 3_603_000L) + "}}");
        Thread.sleep(1500);
        bank = draw(screen);
        // With no "now", nextMs is set 3603 s ahead. After 1.5 s it is still 3601.5 s away, which
        // is still over one hour.
        assertTrue(bank.stream().anyMatch(l -> l.endsWith("\"dans 1 h\"")), bank.toString());
    }

    private static List<String> openBank(TownyScreen screen, List<String> frame) {
        // Fields 1 and 2 of the drawn "Détails" line are read as its position. The click lands 2
        // px right of and below that point, on the button.
        String[] details = frame.stream().filter(l -> l.endsWith("\"Détails\"")).findFirst().orElseThrow().split(" ");
        screen.mouseClicked(new MouseButtonEvent(Integer.parseInt(details[1]) + 2, Integer.parseInt(details[2]) + 2,
                new MouseButtonInfo(0, 0)), false);
        return draw(screen);
    }

    private static List<String> draw(TownyScreen screen) {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        // Drawn with the mouse at 0,0 and a partial tick of 1, and the recorder keeps each draw as
        // a text line.
        screen.extractRenderState(g, 0, 0, 1f);
        return g.recorded();
    }
}
