/* Stand-in for Minecraft's GuiGraphicsExtractor. */
package net.minecraft.client.gui;

public class GuiGraphicsExtractor {
}
