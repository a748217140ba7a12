/* Stand-in for Minecraft's ChestMenu: rows * 9 chest slots, then the player's 36. */
package net.minecraft.world.inventory;

public class ChestMenu extends AbstractContainerMenu {
    private final int rows;

    public ChestMenu(int containerId, int rows) {
        super(containerId);
        this.rows = rows;
        for (int i = 0; i < rows * 9; i++) addSlot(new Slot(8 + i % 9 * 18, 18 + i / 9 * 18));
        int inventoryY = 31 + rows * 18;
        for (int i = 0; i < 27; i++) addSlot(new Slot(8 + i % 9 * 18, inventoryY + i / 9 * 18));
        for (int i = 0; i < 9; i++) addSlot(new Slot(8 + i * 18, inventoryY + 58));
    }

    public int getRowCount() { return rows; }
}
