/*
 * A clickable widget whose hit area is its own rectangle, while its image is drawn at a separate
 * offset and size. This lets the picture be larger than the area that responds to the mouse. It
 * shows the hover texture while the widget is hovered or focused, and runs the given callback when
 * clicked.
 */
package fr.draronor.menu.widget;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class TextureButton extends AbstractWidget {

    private final Identifier normal;
    private final Identifier hover;
    private final int texWidth;
    private final int texHeight;
    /**
     * Offsets from the hit rectangle's top-left corner to the image; they are negative when the
     * image surrounds the hit area.
     */
    private final int drawOffsetX;
    private final int drawOffsetY;
    private final int drawWidth;
    private final int drawHeight;
    private final Runnable onPress;

    public TextureButton(Component label, int x, int y, int width, int height,
                         int drawOffsetX, int drawOffsetY, int drawWidth, int drawHeight,
                         Identifier normal, Identifier hover,
                         int texWidth, int texHeight, Runnable onPress) {
        super(x, y, width, height, label);
        this.drawOffsetX = drawOffsetX;
        this.drawOffsetY = drawOffsetY;
        this.drawWidth = drawWidth;
        this.drawHeight = drawHeight;
        this.normal = normal;
        this.hover = hover;
        this.texWidth = texWidth;
        this.texHeight = texHeight;
        this.onPress = onPress;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // L'image est dessinée décalée par rapport à la zone cliquable du widget.
        Identifier texture = isHoveredOrFocused() ? hover : normal;
        // Region size equals texture size, so the whole texture is sampled and scaled to drawWidth
        // x drawHeight.
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture, getX() + drawOffsetX, getY() + drawOffsetY,
                0, 0, drawWidth, drawHeight, texWidth, texHeight, texWidth, texHeight);
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // Runs the callback for every click the base widget accepts, whatever the double-click
        // flag.
        onPress.run();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
