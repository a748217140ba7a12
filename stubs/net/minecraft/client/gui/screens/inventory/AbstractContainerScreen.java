/* Stand-in for Minecraft's AbstractContainerScreen. */
package net.minecraft.client.gui.screens.inventory;

public class AbstractContainerScreen {
}
