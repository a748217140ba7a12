/* Stand-in for Minecraft's Items (the constants the mod names). */
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = register("air");
    public static final Item NETHER_STAR = register("nether_star");
    public static final Item RED_STAINED_GLASS_PANE = register("red_stained_glass_pane");
    public static final Item GRAY_STAINED_GLASS_PANE = register("gray_stained_glass_pane");

    private Items() {}

    private static Item register(String name) {
        // Only looks the item up; Minecraft's Items registers each one.
        return BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(name));
    }
}
