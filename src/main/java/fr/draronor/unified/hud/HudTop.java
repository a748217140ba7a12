/*
 * Defers HUD element registration until flush() runs, then attaches each captured element after
 * the journeymap:hud element. register() and flush() are synchronized and share the PENDING list
 * and the done flag. A request made before the flush waits in the queue; one made after it is
 * placed at once. Queued elements never appear unless flush() is called.
 */
package fr.draronor.unified.hud;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.resources.Identifier;

/**
 * Places our HUD elements right after JourneyMap's {@code journeymap:hud}
 * element, so they draw after it and land above the minimap.
 *
 * Registration requests are captured and applied once by {@link #flush()};
 * requests arriving after the flush are placed immediately.
 */
public final class HudTop {
    /** JourneyMap's own HUD element id. */
    private static final Identifier JOURNEYMAP_HUD = Identifier.parse("journeymap:hud");

    /**
     * Filled only while done is false; flush() drains and clears it, so each queued entry is
     * placed exactly once.
     */
    private static final List<Entry> PENDING = new ArrayList<>();
    private static boolean done;

    private HudTop() {}

    /** Capture {@code element} under {@code id} to attach after JourneyMap's HUD. */
    public static synchronized void register(Identifier id, HudElement element) {
        if (done) {
            place(id, element);
            return;
        }
        PENDING.add(new Entry(id, element));
    }

    /** Attach everything captured so far, exactly once. */
    public static synchronized void flush() {
        if (done) {
            return;
        }
        done = true;
        for (Entry e : PENDING) {
            place(e.id, e.element);
        }
        PENDING.clear();
    }

    private static void place(Identifier id, HudElement element) {
        // Catches any Throwable, so whatever the attach call throws, the element is still
        // registered through addLast.
        try {
            HudElementRegistry.attachElementAfter(JOURNEYMAP_HUD, id, element);
        } catch (Throwable t) {
            // Attaching after JourneyMap failed: add at the end instead.
            HudElementRegistry.addLast(id, element);
        }
    }

    private record Entry(Identifier id, HudElement element) {}
}
