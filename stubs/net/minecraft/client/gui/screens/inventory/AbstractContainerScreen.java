/*
 * Stand-in for Minecraft's AbstractContainerScreen: a menu shown in an image centred on the
 * screen (leftPos, topPos). It draws its title and the stacks of its slots; a press on a slot
 * goes to the server as a container click.
 */
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;
    protected final T menu;

    protected AbstractContainerScreen(T menu, Component title) {
        super(title);
        this.menu = menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    public T getMenu() { return menu; }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.text(font, title, leftPos + 8, topPos + 6, 0xFF404040, false);
        for (Slot slot : menu.slots) graphics.item(slot.getItem(), leftPos + slot.x, topPos + slot.y);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) return true;
        // Only PICKUP and shift QUICK_MOVE clicks on a slot are sent here. Minecraft's screen also
        // throws items on a press outside the image, collects on double-click and spreads stacks
        // by dragging, which this stub never does.
        for (Slot slot : menu.slots) {
            double x = event.x() - leftPos - slot.x;
            double y = event.y() - topPos - slot.y;
            if (x >= -1 && y >= -1 && x < 17 && y < 17) {
                ContainerInput input = event.hasShiftDown() ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP;
                minecraft.gameMode.handleContainerInput(menu.containerId, slot.index, event.button(), input, minecraft.player);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClose() {
        minecraft.player.closeContainer();
    }
}
