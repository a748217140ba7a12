/* Stand-in for Fabric API's HudElementRegistry: the HUD elements, in drawing order. */
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final List<Identifier> IDS = new ArrayList<>();
    private static final List<HudElement> ELEMENTS = new ArrayList<>();

    private HudElementRegistry() {}

    public static void addLast(Identifier id, HudElement element) {
        add(IDS.size(), id, element);
    }

    /** Right after the element {@code anchor}, which must be registered. */
    public static void attachElementAfter(Identifier anchor, Identifier id, HudElement element) {
        int at = IDS.indexOf(anchor);
        if (at < 0) throw new IllegalArgumentException("Anchor element " + anchor + " is not registered");
        add(at + 1, id, element);
    }

    private static void add(int index, Identifier id, HudElement element) {
        IDS.add(index, id);
        ELEMENTS.add(index, element);
    }

    /** The game's HUD pass: every element, in order. */
    public static void extractAll(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        for (HudElement element : List.copyOf(ELEMENTS)) element.extractRenderState(graphics, deltaTracker);
    }
}
