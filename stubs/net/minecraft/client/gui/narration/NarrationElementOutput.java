/* Stand-in for Minecraft's NarrationElementOutput. */
package net.minecraft.client.gui.narration;

public class NarrationElementOutput {
}
