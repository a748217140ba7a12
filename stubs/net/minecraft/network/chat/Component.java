/* Stand-in for Minecraft's Component (a styled text with siblings). */
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.ChatFormatting;

public interface Component {
    /** This component's own text, without its siblings. */
    String contents();

    Style getStyle();

    List<Component> getSiblings();

    /** The whole plain text: own text, then the siblings'. */
    default String getString() {
        StringBuilder sb = new StringBuilder(contents());
        for (Component sibling : getSiblings()) sb.append(sibling.getString());
        return sb.toString();
    }

    default MutableComponent copy() {
        MutableComponent c = new MutableComponent(contents()).setStyle(getStyle());
        for (Component sibling : getSiblings()) c.append(sibling.copy());
        return c;
    }

    static MutableComponent literal(String text) { return new MutableComponent(text); }

    static MutableComponent empty() { return new MutableComponent(""); }

    /** No language files here: the key stands for its translation. */
    static MutableComponent translatable(String key) { return new MutableComponent(key); }

    /**
     * Turns § codes into styled components, as a server's legacy text arrives: one run gives one
     * styled component, several runs give an empty component with one sibling per run.
     */
    static MutableComponent fromLegacy(String text) {
        MutableComponent root = empty();
        Style style = Style.EMPTY;
        StringBuilder run = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            ChatFormatting f = c == '§' && i + 1 < text.length() ? ChatFormatting.getByCode(text.charAt(i + 1)) : null;
            if (f == null) {
                run.append(c);
                continue;
            }
            if (run.length() > 0) root.append(literal(run.toString()).setStyle(style));
            run.setLength(0);
            style = style.applyLegacyFormat(f);
            i++;
        }
        if (run.length() > 0 || root.getSiblings().isEmpty()) root.append(literal(run.toString()).setStyle(style));
        return root.getSiblings().size() == 1 ? (MutableComponent) root.getSiblings().get(0) : root;
    }
}
