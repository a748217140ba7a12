/*
 * Runs at the end of the container screen's init and, only when the screen is the player inventory
 * and the config enables it, adds an inventory menu button. The button gets its position as
 * suppliers, so leftPos and the screen height are read each time it asks rather than fixed when it
 * is created.
 */
package fr.draronor.menus.mixin;

import fr.draronor.menus.MenuConfig;
import fr.draronor.menus.widget.InventoryMenuButton;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds the menu button to the player inventory screen when it is enabled in the config.
 */
@Mixin(AbstractContainerScreen.class)
public abstract class AbstractContainerScreenMixin extends Screen {

    @Shadow protected int leftPos;

    protected AbstractContainerScreenMixin(Component title) { super(title); }

    @Inject(method = "init", at = @At("TAIL"))
    private void draronorMenus$addMenuButton(CallbackInfo ci) {
        // Every container screen passes through this hook, so the instanceof test limits the
        // button to the inventory screen.
        if ((Object) this instanceof InventoryScreen && MenuConfig.inventoryButtonEnabled()) {
            addRenderableWidget(new InventoryMenuButton(
                () -> this.leftPos + 126, () -> this.height / 2 - 22));
        }
    }
}
