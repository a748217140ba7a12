/* Stand-in for Minecraft's MouseButtonInfo (button and modifier bits of a mouse press). */
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {
}
