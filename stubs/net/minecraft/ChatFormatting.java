/* Stand-in for Minecraft's ChatFormatting. */
package net.minecraft;

public class ChatFormatting {
}
