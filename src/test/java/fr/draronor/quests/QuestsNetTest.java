/*
 * Pushes quest JSON as "draronor:quests" payloads on a client joined as Alex and ticks once. The
 * tests then check the active-quest list, the text drawn by MyQuestsScreen and the completion
 * notification. Both tests send ACTIVE first, so neither relies on the other's state.
 */
package fr.draronor.quests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.draronor.quests.hud.ActiveQuests;
import fr.draronor.quests.net.QuestsNet;
import fr.draronor.quests.screen.MyQuestsScreen;
import fr.draronor.unified.hud.HudTop;
import fr.draronor.unified.notify.Notifications;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QuestsNetTest {
    private static Minecraft mc;
    /**
     * One tracked quest at stage 2 of 3 with progress 24 of 64. The quests screen is expected to
     * show that progress as "24 / 64".
     */
    private static final String ACTIVE = "{\"type\":\"quests_active\",\"quests\":[{\"id\":\"q1\",\"name\":\"Récolte de blé\","
            + "\"type_name\":\"Quêtes quotidiennes\",\"stage\":2,\"stages\":3,\"progress\":24,\"max\":64,\"tracked\":true}]}";

    @BeforeAll
    static void start(@TempDir Path dir) {
        mc = new Minecraft(dir.toFile());
        mc.join("Alex");
        // The registry check keeps the quests payload registered only once per JVM.
        if (PayloadTypeRegistry.clientboundPlay().get(QuestsNet.Payload.ID) == null) QuestsNet.register();
        Notifications.register();
        HudTop.flush();
    }

    private static void send(String json) {
        assertTrue(mc.getConnection().handleCustomPayload("draronor:quests", json));
        mc.tick();
    }

    @Test
    void activeQuestsAreListedByMyQuests() {
        send(ACTIVE);
        assertEquals("q1", ActiveQuests.list().get(0).id);
        mc.setScreen(new MyQuestsScreen(null));
        List<String> frame = mc.extractFrame(0, 0);
        assertTrue(frame.stream().anyMatch(l -> l.contains("Récolte de blé")));
        assertTrue(frame.stream().anyMatch(l -> l.contains("24 / 64")));
    }

    @Test
    void completeRemovesTheQuestAndNotifies() {
        send(ACTIVE);
        // The completion names the quest by id "q1". That id must drop it from the active list and
        // raise a notification whose drawn text starts with "QUÊTE TERMIN".
        send("{\"type\":\"quest_complete\",\"id\":\"q1\",\"name\":\"Récolte de blé\"}");
        assertTrue(ActiveQuests.list().isEmpty());
        assertTrue(mc.extractFrame(0, 0).stream().anyMatch(l -> l.contains("QUÊTE TERMIN")));
    }
}
