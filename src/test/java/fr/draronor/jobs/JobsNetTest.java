/*
 * Drives the jobs network and chat hooks end to end on one client joined as Alex, shared by all
 * tests. A JSON string goes in as a "draronor:jobs" custom payload, and one tick lets it be
 * handled. The tests then read the profile store, the text drawn for the notifications, or the
 * verdict of the game-message allow event.
 */
package fr.draronor.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.draronor.jobs.gain.ProfileStore;
import fr.draronor.jobs.net.ChatFilter;
import fr.draronor.jobs.net.JobsNet;
import fr.draronor.unified.hud.HudTop;
import fr.draronor.unified.notify.Notifications;

import java.nio.file.Path;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JobsNetTest {
    private static Minecraft mc;

    @BeforeAll
    static void start(@TempDir Path dir) {
        mc = new Minecraft(dir.toFile());
        mc.join("Alex");
        // The registry check keeps the jobs payload and the chat filter registered only once per
        // JVM, even when another test class has set them up already.
        if (PayloadTypeRegistry.clientboundPlay().get(JobsNet.Payload.ID) == null) {
            JobsNet.register();
            ChatFilter.register();
        }
        Notifications.register();
        HudTop.flush();
    }

    private static void send(String json) {
        // The handler must report the payload as taken. The tick is what runs the handling, so a
        // check made before it would see the old store.
        assertTrue(mc.getConnection().handleCustomPayload("draronor:jobs", json));
        mc.tick();
    }

    @Test
    void profileReachesTheStore() {
        send("{\"type\":\"profile\",\"jobs\":[{\"job\":\"miner\",\"name\":\"Mineur\",\"level\":7}]}");
        assertEquals("Mineur", ProfileStore.jobs().get(0).name);
        assertEquals(7, ProfileStore.jobs().get(0).level);
    }

    @Test
    void gainPushesANotification() {
        send("{\"type\":\"gain\",\"job\":\"wood\",\"name\":\"Bûcheron\",\"xp\":4,\"level\":3}");
        // extractFrame returns the drawn text lines, and the gain notification must show the job's
        // display name, not its id.
        assertTrue(mc.extractFrame(0, 0).stream().anyMatch(l -> l.contains("Bûcheron")));
    }

    @Test
    void chatFilterHidesTheLockedLevelLine() {
        // The two lines differ only in wording. The "requis … pour gagner de l'XP" line is blocked
        // (false), while the "atteint" level-up line passes.
        assertFalse(allowed("Niveau 12 requis en Mineur pour gagner de l'XP."));
        assertTrue(allowed("Niveau 12 atteint en Mineur !"));
    }

    private static boolean allowed(String text) {
        // Calls the combined ALLOW_GAME listeners as for a non-overlay game message. A false
        // result means one listener, here the chat filter, blocked it.
        return ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(Component.literal(text), false);
    }
}
