/*
 * Finds three client methods at run time by their signature rather than by a compile-time link:
 * item drawing on the GUI extractor, advancing to the next render layer, and the container click
 * on the game mode. Each lookup runs once, on the first call that needs it, and static flags
 * record that the search ran and whether a warning was logged. A method that is missing turns its
 * call into a no-op, so rendering or clicking degrades instead of throwing. All state is static
 * and shared by every caller.
 */
package fr.draronor.jobs.util;

import fr.draronor.jobs.DraronorJobsClient;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Façade réflexive autour de trois appels techniques : rendu d'un item (2D),
 * passage à la couche de rendu suivante, et clic curseur sur un slot de
 * conteneur. On les résout une seule fois, au mieux ; si elles ont changé de
 * forme le rendu se dégrade, il ne plante pas.
 */
public final class Reflect {

    /**
     * Stays null for good when no method matches, because itemResolved is set before the search.
     */
    private static Method itemMethod;
    private static boolean itemResolved;
    /**
     * Shared by the missing-method path and the invocation-failure path, so only the first problem
     * of either kind is logged.
     */
    private static boolean itemWarned;

    private static Method clickMethod;
    /**
     * The PICKUP enum constant found together with clickMethod, passed as the click-type argument.
     */
    private static Object pickup;
    private static boolean clickResolved;
    private static boolean clickWarned;

    private static Method strataMethod;
    private static boolean strataResolved;

    private Reflect() {
    }

    /**
     * Parcourt les méthodes publiques de l'extracteur cherchant une forme
     * {@code void xxx(ItemStack, int, int)}. On préfère un nom connu
     * ({@code item} ou {@code renderItem}) ; sinon on se rabat sur la première
     * méthode de cette forme dont le nom ne contient pas « fake ».
     */
    public static void drawItem(GuiGraphicsExtractor g, ItemStack stack, int x, int y) {
        // Empty stacks return before the lookup, so the search waits for the first stack that is
        // not empty.
        if (stack == null || stack.isEmpty()) {
            return;
        }
        if (!itemResolved) {
            // Set before scanning, so the search runs only once even when it finds nothing.
            itemResolved = true;
            Method known = null;
            Method fallback = null;
            // getClass is the runtime class of g, so the cached method belongs to whichever class
            // is seen first.
            for (Method m : g.getClass().getMethods()) {
                Class<?>[] p = m.getParameterTypes();
                if (m.getReturnType() == void.class && p.length == 3
                        && p[0] == ItemStack.class && p[1] == int.class && p[2] == int.class) {
                    String name = m.getName();
                    if (name.equals("item") || name.equals("renderItem")) {
                        known = m;
                        break;
                    }
                    // The fallback is the first match in getMethods order, which the JDK does not
                    // define.
                    if (fallback == null && !name.toLowerCase().contains("fake")) {
                        fallback = m;
                    }
                }
            }
            itemMethod = known != null ? known : fallback;
        }
        if (itemMethod == null) {
            if (!itemWarned) {
                itemWarned = true;
                DraronorJobsClient.LOGGER.warn("Méthode de rendu d'item introuvable : icônes d'items désactivées");
            }
            return;
        }
        try {
            // x and y are boxed to Integer for invoke.
            itemMethod.invoke(g, stack, x, y);
        } catch (RuntimeException | ReflectiveOperationException e) {
            if (!itemWarned) {
                itemWarned = true;
                DraronorJobsClient.LOGGER.warn("Rendu d'item impossible", e);
            }
        }
    }

    /**
     * Nouvelle couche de rendu ({@code nextStratum}). Résolue une fois ; si
     * elle est absente ou échoue, on s'en passe.
     */
    public static void nextLayer(GuiGraphicsExtractor g) {
        if (!strataResolved) {
            strataResolved = true;
            // There is no break, so the last matching method seen is the one kept.
            for (Method m : g.getClass().getMethods()) {
                if (m.getParameterCount() == 0 && m.getReturnType() == void.class
                        && m.getName().equals("nextStratum")) {
                    strataMethod = m;
                }
            }
        }
        if (strataMethod != null) {
            try {
                strataMethod.invoke(g);
            } catch (RuntimeException | ReflectiveOperationException e) {
                // Clearing the method after the first failure makes later calls skip the layer
                // change without logging.
                strataMethod = null;
            }
        }
    }

    /** Clic gauche simple (pickup) sur un slot d'un conteneur déjà ouvert. */
    public static void clickSlot(AbstractContainerMenu menu, int slot) {
        Minecraft mc = Minecraft.getInstance();
        // Clicks only when the given menu is the player's open container, compared by containerId;
        // a stale menu is ignored silently.
        if (mc.player == null || mc.gameMode == null || mc.player.containerMenu.containerId != menu.containerId) {
            return;
        }
        if (!clickResolved) {
            clickResolved = true;
            // (containerId, slot, button, clickType, player) : l'enum est
            // reconnu par sa constante PICKUP.
            for (Method m : MultiPlayerGameMode.class.getMethods()) {
                Class<?>[] p = m.getParameterTypes();
                if (p.length == 5 && p[0] == int.class && p[1] == int.class && p[2] == int.class
                        && p[3].isEnum() && p[4].isAssignableFrom(mc.player.getClass())) {
                    for (Object c : p[3].getEnumConstants()) {
                        if (((Enum<?>) c).name().equals("PICKUP")) {
                            pickup = c;
                        }
                    }
                    // A five-argument method whose enum has no PICKUP is skipped and the scan goes
                    // on.
                    if (pickup != null) {
                        clickMethod = m;
                        break;
                    }
                }
            }
        }
        if (clickMethod == null) {
            if (!clickWarned) {
                clickWarned = true;
                DraronorJobsClient.LOGGER.warn("Méthode de clic de conteneur introuvable");
            }
            return;
        }
        try {
            // The arguments are the container id, the slot index, button 0 (the left click),
            // PICKUP and the player.
            clickMethod.invoke(mc.gameMode, menu.containerId, slot, 0, pickup, mc.player);
        } catch (RuntimeException | ReflectiveOperationException e) {
            // Unlike the other two paths, every failure here is logged.
            DraronorJobsClient.LOGGER.warn("Clic de conteneur impossible", e);
        }
    }
}
