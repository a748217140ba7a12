/* Stand-in for Minecraft's MouseButtonEvent. */
package net.minecraft.client.input;

public class MouseButtonEvent {
}
