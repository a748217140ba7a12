/*
 * Each of the three methods keeps its own static cache: a resolved flag, the found Method, and for
 * two of them a warned flag. The flag is set before searching, so a failed lookup is never retried
 * and later calls go straight to the no-op path. None of these fields are synchronised.
 */
package fr.elvilia.menu.ui;

import fr.elvilia.menu.CompetencesMenuClient;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Accès par réflexion à des méthodes Minecraft. On résout la méthode par forme au premier appel,
 * on journalise une fois si elle manque, et toute défaillance reste silencieuse au runtime.
 */
public final class Reflect {
    private Reflect() {}

    private static Method itemMethod;
    private static boolean itemResolved, itemWarned;

    /** Dessine l’item ; si la méthode n’est pas résolue, journalise une fois et ne dessine rien. */
    public static void drawItem(GuiGraphicsExtractor gg, ItemStack stack, int x, int y) {
        // Returning before resolution means the search runs only once a real item is drawn.
        if (stack.isEmpty()) return;
        if (!itemResolved) {
            itemResolved = true;
            for (Method m : gg.getClass().getMethods()) {
                Class<?>[] a = m.getParameterTypes();
                if (a.length == 3 && m.getReturnType() == void.class
                        && a[0] == ItemStack.class && a[1] == int.class && a[2] == int.class) {
                    String n = m.getName();
                    // A candidate needs a public void (ItemStack, int, int) signature and one of
                    // these two names; the first match wins.
                    if ((n.equals("item") || n.equals("renderItem")) && !n.toLowerCase().contains("fake")) {
                        itemMethod = m; break;
                    }
                }
            }
        }
        if (itemMethod == null) {
            // itemWarned covers both the missing method and failed calls, so only the first of
            // either is logged.
            if (!itemWarned) { itemWarned = true;
                CompetencesMenuClient.LOGGER.warn("Methode de rendu d'item introuvable : icones d'items desactivees"); }
            return;
        }
        try { itemMethod.invoke(gg, stack, x, y); }
        catch (Exception e) {
            if (!itemWarned) { itemWarned = true;
                CompetencesMenuClient.LOGGER.warn("Rendu d'item impossible", e); }
        }
    }

    private static Method strataMethod;
    private static boolean strataResolved;

    /** Passe à la couche de rendu suivante (nextStratum). No-op si la méthode est absente. */
    public static void nextLayer(GuiGraphicsExtractor gg) {
        if (!strataResolved) {
            strataResolved = true;
            for (Method m : gg.getClass().getMethods()) {
                // Call failures here are swallowed without any log.
                if (m.getParameterCount() == 0 && m.getReturnType() == void.class && m.getName().equals("nextStratum")) {
                    strataMethod = m; break;
                }
            }
        }
        if (strataMethod != null) {
            try { strataMethod.invoke(gg); } catch (Exception ignored) {}
        }
    }

    private static Method clickMethod;
    private static Object pickup;
    private static boolean clickResolved, clickWarned;

    /** Clic gauche (PICKUP) sur un slot du conteneur, via le gameMode local ; no-op si indisponible. */
    public static void clickSlot(AbstractContainerMenu menu, int slot) {
        Minecraft mc = Minecraft.getInstance();
        // Does nothing when the player or game mode is absent, or when the given menu is no longer
        // the player's open container, compared by containerId.
        if (mc.player == null || mc.gameMode == null || mc.player.containerMenu.containerId != menu.containerId) return;
        if (!clickResolved) {
            clickResolved = true;
            for (Method m : MultiPlayerGameMode.class.getMethods()) {
                Class<?>[] a = m.getParameterTypes();
                // Wants three ints, an enum, and a last parameter that accepts the local player;
                // the PICKUP constant is cached beside the method.
                if (a.length == 5 && a[0] == int.class && a[1] == int.class && a[2] == int.class && a[3].isEnum()
                        && a[4].isAssignableFrom(mc.player.getClass())) {
                    for (Object c : a[3].getEnumConstants()) {
                        if (((Enum<?>) c).name().equals("PICKUP")) { clickMethod = m; pickup = c; }
                    }
                    // A method whose enum has no PICKUP is skipped and the search goes on.
                    if (clickMethod != null) break;
                }
            }
        }
        if (clickMethod == null) {
            if (!clickWarned) { clickWarned = true;
                CompetencesMenuClient.LOGGER.warn("Methode de clic de conteneur introuvable"); }
            return;
        }
        // Passes container id, slot index, button 0, the PICKUP constant and the player.
        try { clickMethod.invoke(mc.gameMode, menu.containerId, slot, 0, pickup, mc.player); }
        catch (Exception e) {
            if (!clickWarned) { clickWarned = true;
                CompetencesMenuClient.LOGGER.warn("Clic de conteneur impossible", e); }
        }
    }
}
