/*
 * Stand-in for Minecraft's GuiGraphicsExtractor. Nothing is rendered: each draw is recorded as one
 * line, at its position after the pose transform (screen coordinates). Fills are not recorded.
 */
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<String> recorded = new ArrayList<>();

    public Matrix3x2fStack pose() { return pose; }

    /** Host: what was drawn, one line a draw, in draw order. */
    public List<String> recorded() { return recorded; }

    /** Records {@code kind X Y what}, X and Y passed through the pose. */
    public void record(String kind, int x, int y, String what) {
        Vector2f p = pose.transformPosition(x, y, new Vector2f());
        recorded.add(kind + " " + Math.round(p.x) + " " + Math.round(p.y) + " " + what);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text != null && !text.isEmpty()) record("text", x, y, "\"" + text + "\"");
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        if (text != null) text(font, text.getString(), x, y, color, shadow);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
                     int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        boolean found = GuiGraphicsExtractor.class.getClassLoader()
                .getResource("assets/" + texture.getNamespace() + "/" + texture.getPath()) != null;
        record("blit", x, y, texture + (found ? "" : " missing"));
    }

    public void item(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) {
            record("item", x, y, stack.getItem() + " \"" + stack.getHoverName().getString() + "\"");
        }
    }

    /** The stack's count, when not 1, at its corner. */
    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        if (!stack.isEmpty() && stack.getCount() != 1) {
            String count = String.valueOf(stack.getCount());
            text(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFFFF, true);
        }
    }

    /** The stack's name and lore, beside the pointer. */
    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
        List<Component> lines = new ArrayList<>();
        lines.add(stack.getHoverName());
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore != null) lines.addAll(lore.lines());
        for (int i = 0; i < lines.size(); i++) text(font, lines.get(i), x + 12, y - 12 + i * 10, 0xFFFFFFFF, true);
    }

    public void nextStratum() {
    }
}
