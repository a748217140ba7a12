/* Stand-in for Minecraft's ItemLore. */
package net.minecraft.world.item.component;

public class ItemLore {
}
