/*
 * Reads item stacks from container menus as plain strings: slot access that stays in bounds, a
 * presence test, the hover name, and lore lines flattened from text components. lore() and
 * firstLore() build on loreComponents(), so a stack with no lore component gives an empty list and
 * an empty first line.
 */
package fr.draronor.quests.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

/** Lecture des ItemStack : nom, lore et emplacements de conteneur. */
public final class Stacks {
    private Stacks() {}

    public static ItemStack at(AbstractContainerMenu menu, int slot) {
        // A negative or out-of-range slot gives the empty stack instead of throwing.
        return slot >= 0 && slot < menu.slots.size() ? menu.getSlot(slot).getItem() : ItemStack.EMPTY;
    }

    public static boolean has(ItemStack stack) {
        // A stack whose display name is blank counts as absent, even if it holds items.
        return stack != null && !stack.isEmpty() && !stack.getHoverName().getString().isBlank();
    }

    public static String name(ItemStack stack) {
        return stack.getHoverName().getString();
    }

    public static List<Component> loreComponents(ItemStack stack) {
        ItemLore lore = stack.get(DataComponents.LORE);
        return lore == null ? List.of() : lore.lines();
    }

    public static List<String> lore(ItemStack stack) {
        List<String> out = new ArrayList<>();
        // getString flattens each line to its text and drops all styling.
        for (Component c : loreComponents(stack)) out.add(c.getString());
        return out;
    }

    /** Première ligne non vide du lore, ou chaîne vide. */
    public static String firstLore(ItemStack stack) {
        for (String line : lore(stack)) {
            if (!line.isBlank()) return line;
        }
        return "";
    }
}
