/*
 * A fixed-size 20x18 shield button whose position is supplied from outside and re-read every
 * frame, so it follows wherever the suppliers place it. Clicking it sends the command configured
 * under "inventory_button" as the local player.
 */
package fr.draronor.menus.widget;

import fr.draronor.menus.MenuConfig;
import fr.draronor.menus.Theme;

import java.util.function.IntSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** Bouton a icone de bouclier affiche dans l'inventaire ; lance la commande configuree. */
public final class InventoryMenuButton extends AbstractWidget {
    private static final Identifier ICON = Identifier.fromNamespaceAndPath("draronor_menus", "textures/gui/icons/shield.png");
    private final IntSupplier xSupplier;
    private final IntSupplier ySupplier;

    public InventoryMenuButton(IntSupplier xSupplier, IntSupplier ySupplier) {
        // The initial position comes from the suppliers; the size is always 20x18 regardless of
        // the icon.
        super(xSupplier.getAsInt(), ySupplier.getAsInt(), 20, 18, Component.literal("Menu Nebula"));
        this.xSupplier = xSupplier;
        this.ySupplier = ySupplier;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Re-reading the suppliers before drawing keeps the button and its hover test aligned when
        // the host layout moves.
        setX(xSupplier.getAsInt());
        setY(ySupplier.getAsInt());
        boolean hovered = isHoveredOrFocused();
        int x = getX(), y = getY();
        // Always uses the main theme rather than the current one.
        Theme t = Theme.main();
        graphics.fill(x, y, x + 20, y + 18, hovered ? t.hoverBorder : t.frameOuter);
        graphics.fill(x + 1, y + 1, x + 19, y + 17, hovered ? t.hoverBottom : t.bgBottom);
        // The icon fills a 14x14 square offset (3,2) inside the 1-px border.
        graphics.blit(RenderPipelines.GUI_TEXTURED, ICON, x + 3, y + 2, 0, 0, 14, 14, 64, 64, 64, 64);
    }

    @Override
    public void onClick(MouseButtonEvent click, boolean doubled) {
        Minecraft mc = Minecraft.getInstance();
        String command = MenuConfig.command("inventory_button");
        if (mc.player != null && !command.isEmpty()) {
            // sendCommand takes the text without its slash, so "/spawn" and "spawn" both send
            // "spawn". Nothing is sent with no player or an empty command.
            mc.player.connection.sendCommand(command.startsWith("/") ? command.substring(1) : command);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        this.defaultButtonNarrationText(narrationElementOutput);
    }
}
