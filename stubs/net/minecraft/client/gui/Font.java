/* Stand-in for Minecraft's Font: a fixed-width measure, 6 px a character, 9 px a line. */
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : text.replaceAll("(?i)§[0-9a-fk-or]", "").length() * 6;
    }

    public int width(Component text) {
        return width(text.getString());
    }
}
