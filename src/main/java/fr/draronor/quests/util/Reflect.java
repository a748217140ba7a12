/*
 * Finds client methods by their signature at run time instead of calling them directly, and caches
 * each result in static fields. A resolved flag makes each scan of public methods run once, even
 * when it finds nothing. A warned flag limits logging to one message. Item drawing, layer
 * switching and container clicks are separate paths. The click path also maps the constants of the
 * click-type enum by name.
 */
package fr.draronor.quests.util;

import fr.draronor.quests.DraronorQuestsClient;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Accès tolérants à l'API client par réflexion : rendu d'item, passage de couche, clic de conteneur.
 * Les méthodes sont résolues une seule fois ; une méthode introuvable n'est signalée qu'une fois.
 */
public final class Reflect {
    private static Method itemMethod;
    private static Method clickMethod;
    private static Method strataMethod;
    private static boolean itemResolved;
    private static boolean clickResolved;
    private static boolean strataResolved;
    private static boolean itemWarned;
    private static boolean clickWarned;
    /**
     * Maps enum names to constants from the fourth parameter of the chosen click method. It stays
     * empty if no method qualifies.
     */
    private static final Map<String, Object> CLICK_TYPES = new HashMap<>();

    private Reflect() {}

    /**
     * Dessine l'icône d'un item en résolvant la méthode d'affichage une fois pour toutes :
     * {@code item} ou {@code renderItem}, sinon une autre méthode (ItemStack, int, int) compatible.
     */
    public static void drawItem(GuiGraphicsExtractor g, ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty()) return;
        // The scan uses the runtime class of the first g passed in; the method it finds is reused
        // for every later g.
        if (!itemResolved) {
            itemResolved = true;
            Method fallback = null;
            for (Method m : g.getClass().getMethods()) {
                Class<?>[] p = m.getParameterTypes();
                if (m.getReturnType() != void.class || p.length != 3
                        || p[0] != ItemStack.class || p[1] != int.class || p[2] != int.class) continue;
                String name = m.getName();
                // A method named "item" or "renderItem" wins at once. Otherwise the first
                // candidate whose name lacks "fake" becomes the fallback, so the order of
                // getMethods decides between several candidates.
                if (name.equals("item") || name.equals("renderItem")) { itemMethod = m; break; }
                if (fallback == null && !name.toLowerCase().contains("fake")) fallback = m;
            }
            if (itemMethod == null) itemMethod = fallback;
        }
        if (itemMethod == null) {
            if (!itemWarned) {
                itemWarned = true;
                DraronorQuestsClient.LOGGER.warn(
                        "Méthode de rendu d'item introuvable : icônes d'items désactivées");
            }
            return;
        }
        try {
            // x and y are boxed to Integer here and unboxed by invoke to fit the int parameters.
            itemMethod.invoke(g, stack, x, y);
        } catch (RuntimeException | ReflectiveOperationException e) {
            // itemMethod stays set after a failure, so later calls keep trying without logging
            // again.
            if (!itemWarned) {
                itemWarned = true;
                DraronorQuestsClient.LOGGER.warn("Rendu d'item impossible", e);
            }
        }
    }

    /** Passe à la couche de rendu suivante via {@code nextStratum}, si la méthode existe. */
    public static void nextLayer(GuiGraphicsExtractor g) {
        if (!strataResolved) {
            strataResolved = true;
            for (Method m : g.getClass().getMethods()) {
                // There is no break, so if several methods match, the last one from getMethods is
                // kept.
                if (m.getParameterCount() == 0 && m.getReturnType() == void.class
                        && m.getName().equals("nextStratum")) strataMethod = m;
            }
        }
        if (strataMethod == null) return;
        try {
            strataMethod.invoke(g);
        } catch (RuntimeException | ReflectiveOperationException e) {
            // strataResolved stays true, so after one failure layer switching is off for the rest
            // of the session.
            strataMethod = null; // ne plus réessayer après un échec
        }
    }

    /** Clic gauche (PICKUP) sur un emplacement du conteneur ouvert. */
    public static void clickSlot(AbstractContainerMenu menu, int slot) {
        click(menu, slot, 0, "PICKUP");
    }

    /**
     * Clic dans le conteneur ouvert, par nom de type de clic, via la méthode de
     * {@link MultiPlayerGameMode} à cinq paramètres (conteneur, emplacement, bouton, type, joueur).
     */
    public static void click(AbstractContainerMenu menu, int slot, int button, String type) {
        Minecraft mc = Minecraft.getInstance();
        // Skips the click when the menu's container id differs from the player's open container,
        // so an old menu cannot click into a newer screen.
        if (mc.player == null || mc.gameMode == null
                || mc.player.containerMenu.containerId != menu.containerId) return;
        if (!clickResolved) {
            clickResolved = true;
            for (Method m : MultiPlayerGameMode.class.getMethods()) {
                Class<?>[] p = m.getParameterTypes();
                // Looks for three ints (container id, slot, button), an enum, and a parameter type
                // that can hold the player's class.
                if (p.length != 5 || p[0] != int.class || p[1] != int.class || p[2] != int.class
                        || !p[3].isEnum() || !p[4].isAssignableFrom(mc.player.getClass())) continue;
                for (Object c : p[3].getEnumConstants()) CLICK_TYPES.put(((Enum<?>) c).name(), c);
                // The enum is accepted only if it has a PICKUP constant; otherwise its entries are
                // cleared and the scan goes on.
                if (CLICK_TYPES.containsKey("PICKUP")) { clickMethod = m; break; }
                CLICK_TYPES.clear();
            }
        }
        // An unknown type name gives null and is handled like a missing method, under the same
        // single warning.
        Object containerInput = CLICK_TYPES.get(type);
        if (clickMethod == null || containerInput == null) {
            if (!clickWarned) {
                clickWarned = true;
                DraronorQuestsClient.LOGGER.warn("Méthode de clic de conteneur introuvable ({})", type);
            }
            return;
        }
        try {
            clickMethod.invoke(mc.gameMode, menu.containerId, slot, button, containerInput, mc.player);
        } catch (RuntimeException | ReflectiveOperationException e) {
            // Unlike item drawing, a failed invoke is logged on every call.
            DraronorQuestsClient.LOGGER.warn("Clic de conteneur impossible", e);
        }
    }
}
