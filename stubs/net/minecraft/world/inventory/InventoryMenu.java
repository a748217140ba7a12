/* Stand-in for Minecraft's InventoryMenu: the player's own menu, container 0, 46 slots. */
package net.minecraft.world.inventory;

/**
 * Unlike Minecraft's InventoryMenu, these slots share no player inventory; each slot keeps its own
 * stack.
 */
public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu() {
        super(0);
        addSlot(new Slot(154, 28));
        for (int i = 0; i < 4; i++) addSlot(new Slot(98 + i % 2 * 18, 18 + i / 2 * 18));
        for (int i = 0; i < 4; i++) addSlot(new Slot(8, 8 + i * 18));
        for (int i = 0; i < 27; i++) addSlot(new Slot(8 + i % 9 * 18, 84 + i / 9 * 18));
        for (int i = 0; i < 9; i++) addSlot(new Slot(8 + i * 18, 142));
        addSlot(new Slot(77, 62));
    }
}
