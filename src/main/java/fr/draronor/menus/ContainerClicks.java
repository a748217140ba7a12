/*
 * Sends container slot clicks through a click method of the game mode that is found at run time by
 * its parameter shape, not by its name. The first call to click searches once and caches the
 * method and its action enum type in static fields. Each later click maps the action name to a
 * constant of that enum and invokes the method with the current player. Every failure returns
 * false: no game mode or player, no matching method, an unknown action name, or an error during
 * the invoke.
 */
package fr.draronor.menus;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.world.entity.player.Player;

/**
 * Clics de conteneur par réflexion : la méthode de clic de
 * {@code MultiPlayerGameMode} est recherchée par sa signature
 * (trois entiers, un enum d'action, un joueur), et l'action est choisie
 * par le nom de la constante de cet enum.
 */
public final class ContainerClicks {

    /**
     * After the search has run, a null value here means no method matched; because resolved is
     * already true, the search is not tried again.
     */
    private static Method handleClick;
    private static Class<?> inputType;
    private static boolean resolved;

    private ContainerClicks() {
    }

    /**
     * Takes the first public method with parameters (int, int, int, any enum, a Player type). The
     * order of getMethods is unspecified, so if several methods match, whichever comes first wins.
     * resolved is set before the search so that a failed lookup is not repeated on every click.
     */
    private static void resolve() {
        resolved = true;
        for (Method m : MultiPlayerGameMode.class.getMethods()) {
            Class<?>[] p = m.getParameterTypes();
            if (p.length == 5
                    && p[0] == int.class
                    && p[1] == int.class
                    && p[2] == int.class
                    && p[3].isEnum()
                    && Player.class.isAssignableFrom(p[4])) {
                handleClick = m;
                inputType = p[3];
                DraronorMenusClient.LOGGER.info(
                        "Clic de conteneur : {}({})", m.getName(), p[3].getSimpleName());
                return;
            }
        }
        DraronorMenusClient.LOGGER.error(
                "Méthode de clic de conteneur introuvable dans MultiPlayerGameMode");
    }

    /** Clic sur un slot du conteneur ouvert, avec l'action nommée {@code actionName}. */
    public static boolean click(int containerId, int slotId, int button, String actionName) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.gameMode == null || mc.player == null) {
            return false;
        }
        if (!resolved) {
            resolve();
        }
        if (handleClick == null) {
            return false;
        }
        // The name must equal the constant's name() exactly, case included. An unknown name
        // returns false without invoking anything.
        Object action = null;
        for (Object constant : inputType.getEnumConstants()) {
            if (((Enum<?>) constant).name().equals(actionName)) {
                action = constant;
                break;
            }
        }
        if (action == null) {
            return false;
        }
        try {
            // Exceptions thrown inside the invoked method arrive as InvocationTargetException,
            // which is a ReflectiveOperationException, so they are logged and turned into false.
            handleClick.invoke(mc.gameMode, containerId, slotId, button, action, mc.player);
            return true;
        } catch (ReflectiveOperationException e) {
            DraronorMenusClient.LOGGER.error("Clic de conteneur impossible", e);
            return false;
        }
    }
}
