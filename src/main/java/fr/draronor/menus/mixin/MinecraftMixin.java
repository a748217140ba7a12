/*
 * Rewrites the argument of Minecraft.setScreen at its start, so a container screen can be
 * exchanged before it is ever shown. The jobs and quests menus, recognised by title and rows, come
 * first, then a menu definition found by the container title yields the unified shell screen.
 * A chest that the quests config only guesses from its rows comes last. The skin path runs only when no definition matches and skinning
 * is on. Any screen that is not a container screen, or that matches neither path, passes through
 * unchanged.
 */
package fr.draronor.menus.mixin;

import fr.draronor.jobs.JobsConfig;
import fr.draronor.jobs.screen.JobsScreen;
import fr.draronor.menus.MenuConfig;
import fr.draronor.menus.MenuDefs;
import fr.draronor.menus.screen.ContainerSkinScreen;
import fr.draronor.menus.skin.SkinHints;
import fr.draronor.quests.QuestsConfig;
import fr.draronor.quests.screen.QuestScreen;
import fr.draronor.unified.ui.UnifiedShellScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * An open container whose title matches a Draronor menu definition is swapped
 * for the unified shell screen. Otherwise, when skinning is enabled, a container
 * with a skin hint (or a matching title) is swapped for the skinned screen. The
 * {@link AbstractContainerMenu} itself is kept as it is.
 */
@Mixin(Minecraft.class)
public abstract class MinecraftMixin {

    @ModifyVariable(method = "setScreen", at = @At("HEAD"), argsOnly = true)
    private Screen draronorMenus$replaceContainer(Screen incoming) {
        // Non-container screens, including null, fail the pattern match and are returned
        // untouched.
        if (!(incoming instanceof AbstractContainerScreen<?> vanilla)) return incoming;
        // QuestScreen's fallback reopens the server's own screen: it passes once, untouched.
        if (QuestScreen.bypass) {
            QuestScreen.bypass = false;
            return incoming;
        }
        String title = vanilla.getTitle().getString();
        // The jobs and quests menus are recognised by title and rows, before the generic paths
        // below.
        int rows = (vanilla.getMenu().slots.size() - 36) / 9;
        JobsConfig.Kind jobs = JobsConfig.detect(title, rows);
        if (jobs != null) {
            return UnifiedShellScreen.wrap("metiers", "jobs", new JobsScreen(jobs, vanilla.getMenu(), vanilla.getTitle()));
        }
        QuestsConfig.Kind quests = QuestsConfig.detect(title, rows);
        // A chest guessed by its rows alone (UNKNOWN) waits until the definitions and skins
        // below have passed it by.
        if (quests != null && quests != QuestsConfig.Kind.UNKNOWN) return questScreen(quests, vanilla);
        MenuDefs.Def def = MenuDefs.find(title);
        if (def != null) {
            return UnifiedShellScreen.wrapMenu(def);
        }
        if (MenuConfig.skinEnabled()) {
            AbstractContainerMenu menu = vanilla.getMenu();
            // A skin hint for this menu chooses the kind; without one, a title accepted by the
            // skin config falls back to the generic kind.
            String kind = SkinHints.consume(menu);
            if (kind == null && MenuConfig.skinTitleMatches(title)) {
                kind = "generic";
            }
            if (kind != null) {
                // The skinned screen is built on the vanilla screen's own menu and title, so slot
                // state still comes from the same container menu.
                return new ContainerSkinScreen(menu, kind, vanilla.getTitle());
            }
        }
        return quests != null ? questScreen(quests, vanilla) : incoming;
    }

    private static Screen questScreen(QuestsConfig.Kind kind, AbstractContainerScreen<?> vanilla) {
        return UnifiedShellScreen.wrap("quetes", "all", new QuestScreen(kind, vanilla, vanilla.getMenu(), vanilla.getTitle()));
    }
}
