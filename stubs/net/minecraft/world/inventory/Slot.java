/* Stand-in for Minecraft's Slot: the stack at one index of a menu, and where it is drawn. */
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public class Slot {
    public int index;
    public final int x;
    public final int y;
    private ItemStack item = ItemStack.EMPTY;

    public Slot(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public ItemStack getItem() { return item; }

    public void set(ItemStack stack) { this.item = stack; }
}
