/*
 * Feeds raw reply strings to TownyClientState. A town reply fills data, a "map" reply fills the
 * map, and a reply that is not an object only sets the unreadable message, while the earlier town
 * and map stay.
 */
package fr.draronor.towny;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TownyClientStateTest {
    @Test
    void eachReplyKindReplacesItsOwnObjectAndGarbageKeepsTheSnapshot() {
        TownyClientState.reset();
        TownyClientState.accept("{\"town\":{\"name\":\"Avalon\"},\"message\":\"ok\"}");
        TownyClientState.accept("{\"type\":\"map\",\"radius\":3}");
        TownyClientState.accept("[1,2]");
        assertEquals("Avalon", TownyClientState.string(TownyClientState.object(TownyClientState.data(), "town"), "name", ""));
        assertEquals(3, TownyClientState.integer(TownyClientState.map(), "radius", 0));
        // The array "[1,2]" is what sets this message, replacing the "ok" of the first reply, and
        // the state still counts as connected.
        assertEquals("Réponse Towny illisible.", TownyClientState.message());
        assertTrue(TownyClientState.connected());
    }
}
