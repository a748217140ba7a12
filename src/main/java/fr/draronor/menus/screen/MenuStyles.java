/*
 * Returns the main menu screen for MenuConfig.menuStyle(): "classic" gives TownyMenuScreen,
 * "glass" gives the glass HubMenuScreen, and any other value gives the hub layout.
 */
package fr.draronor.menus.screen;

import fr.draronor.menus.MenuConfig;
import fr.draronor.menus.MenuDefs;

import net.minecraft.client.gui.screens.Screen;

/**
 * Fabrique l'écran du menu principal selon le style choisi dans les options
 * (« menuStyle » : hub, glass ou classic).
 */
public final class MenuStyles {

    private MenuStyles() {
    }

    public static Screen create(MenuDefs.Def def) {
        return switch (MenuConfig.menuStyle()) {
            case "classic" -> new TownyMenuScreen(def);
            case "glass" -> new HubMenuScreen(def, true);
            default -> new HubMenuScreen(def, false);
        };
    }
}
