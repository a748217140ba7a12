/* Stand-in for Minecraft's Style (colour and formats of a text component). */
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, EnumSet.noneOf(ChatFormatting.class));

    private final TextColor color;
    private final Set<ChatFormatting> formats;

    private Style(TextColor color, Set<ChatFormatting> formats) {
        this.color = color;
        this.formats = formats;
    }

    public TextColor getColor() { return color; }

    public Style withColor(TextColor c) { return new Style(c, formats); }

    /** A colour sets the colour, RESET clears, any other format is added. */
    public Style applyFormat(ChatFormatting f) {
        if (f == ChatFormatting.RESET) return EMPTY;
        if (f.isColor()) return withColor(TextColor.fromLegacyFormat(f));
        Set<ChatFormatting> more = EnumSet.noneOf(ChatFormatting.class);
        more.addAll(formats);
        more.add(f);
        return new Style(color, more);
    }

    public Style applyFormats(ChatFormatting... fs) {
        Style s = this;
        for (ChatFormatting f : fs) s = s.applyFormat(f);
        return s;
    }

    /** As a § code: a colour also drops the formats before it. */
    public Style applyLegacyFormat(ChatFormatting f) {
        return f.isColor() ? EMPTY.applyFormat(f) : applyFormat(f);
    }

    @Override public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(s.color, color) && s.formats.equals(formats);
    }

    @Override public int hashCode() { return Objects.hash(color, formats); }
}
