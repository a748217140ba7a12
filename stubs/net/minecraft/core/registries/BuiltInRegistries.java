/* Stand-in for Minecraft's BuiltInRegistries (the item registry only). */
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    /**
     * Unknown ids make new items here; Minecraft returns air.
     */
    public static final DefaultedRegistry<Item> ITEM = new DefaultedRegistry<>(Identifier.withDefaultNamespace("air"), Item::new);

    private BuiltInRegistries() {}
}
