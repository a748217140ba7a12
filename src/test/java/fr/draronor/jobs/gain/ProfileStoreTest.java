/*
 * Feeds JSON objects straight into ProfileStore.onMessage, without the network, to check how
 * money, earnings and the job and skill lists are read from each message.
 */
package fr.draronor.jobs.gain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

class ProfileStoreTest {
    private static void send(String json) {
        ProfileStore.onMessage(JsonParser.parseString(json).getAsJsonObject());
    }

    @Test
    void firstBalanceIsABaselineAndOnlyRisesCountAsEarned() {
        ProfileStore.clear();
        send("{\"money\":100}");
        send("{\"money\":\"lots\"}");   // not a number: ignored
        send("{\"money\":80}");
        send("{\"money\":130.5}");
        assertEquals(130.5, ProfileStore.money());
        assertEquals(50.5, ProfileStore.earned(), 1e-9);
    }

    @Test
    void everyMessageReplacesBothListsWithDefaultsAndClampedProgress() {
        // The bare entry 7 is dropped, and a job with no "name" shows its id. Progress 1.4 is
        // clamped to 1.0, and a skill with no "level" gets 1.
        send("{\"jobs\":[{\"job\":\"miner\",\"level\":5,\"progress\":1.4},7],\"skills\":[{\"id\":\"agility\"}]}");
        ProfileStore.Job job = ProfileStore.jobs().get(0);
        assertEquals(1, ProfileStore.jobs().size());
        assertEquals("miner", job.name);
        assertEquals(1.0, job.progress);
        assertEquals(1, ProfileStore.skills().get(0).level);
        // This message carries neither list, yet both end up empty, since every message replaces
        // them.
        send("{\"currency\":\"€\"}");
        assertTrue(ProfileStore.jobs().isEmpty() && ProfileStore.skills().isEmpty());
        assertEquals("€", ProfileStore.currency());
    }
}
