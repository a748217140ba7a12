/*
 * Swaps a recognised chest screen for the skills screen as Minecraft opens it. The argument of
 * setScreen is replaced before the method body runs, so the rest of setScreen only sees the new
 * screen. The new screen reuses the container's menu, keeping the slots the server synchronises,
 * and is wrapped in the unified shell.
 */
package fr.elvilia.menu.mixin;

import fr.elvilia.menu.CompetencesMenuClient;
import fr.elvilia.menu.MenuConfig;
import fr.elvilia.menu.ui.CompScreen;
import fr.draronor.unified.ui.UnifiedShellScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Remplace l'ecran de conteneur cree pour un titre/nombre de slots reconnu par le menu
 *  des competences, en RECYCLANT son AbstractContainerMenu (donc les vrais slots
 *  serveur). On intercepte l'argument au debut de setScreen. */
@Mixin(Minecraft.class)
public abstract class MinecraftMixin {

	@ModifyVariable(method = "setScreen", at = @At("HEAD"), argsOnly = true)
	private Screen competencesMenu$replaceContainer(Screen incoming) {
		if (incoming instanceof AbstractContainerScreen<?> container) {
			// A menu of 63 slots gives 27, one of 90 gives 54.
			int slotCount = container.getMenu().slots.size() - 36; // slots coffre, hors inventaire joueur
			MenuConfig.Kind kind = MenuConfig.detect(container.getTitle().getString(), slotCount);
			// Only the two chest sizes detect() can match are logged, so other containers produce
			// no log line.
			if (slotCount == 27 || slotCount == 54) {
				CompetencesMenuClient.LOGGER.info("Coffre ouvert : titre='{}' slots={} -> {}",
						container.getTitle().getString(), slotCount, kind == null ? "ignore" : kind);
			}
			if (kind != null) {
				return UnifiedShellScreen.wrap("competences", "skills",
						new CompScreen(kind, container.getMenu(), container.getTitle()));
			}
		}
		// Anything not recognised, including non-container screens and null, passes through
		// unchanged.
		return incoming;
	}
}
