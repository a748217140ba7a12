/*
 * Reads slots, display names and lore from item stacks, returning ItemStack.EMPTY, empty lists or
 * an empty string instead of null where the code checks. lore flattens the lore components into
 * plain strings, and firstLore builds on it.
 */
package fr.draronor.jobs.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

/** Lecture défensive d'un {@link ItemStack} (nom + lore). */
public final class Stacks {

    private Stacks() {
    }

    public static ItemStack at(AbstractContainerMenu menu, int slot) {
        // Any out-of-range index, negative ones included, yields EMPTY instead of an exception.
        if (slot < 0 || slot >= menu.slots.size()) {
            return ItemStack.EMPTY;
        }
        return menu.getSlot(slot).getItem();
    }

    public static boolean has(ItemStack s) {
        // A blank or whitespace-only display name counts as no item, the same as an empty slot.
        return s != null && !s.isEmpty() && !s.getHoverName().getString().isBlank();
    }

    public static String name(ItemStack s) {
        // Unlike has, this does not check for null, so s must not be null.
        return s.getHoverName().getString();
    }

    /** Lore brute : une entrée par ligne, vide si l'item n'a pas de lore. */
    public static List<Component> loreComponents(ItemStack s) {
        ItemLore lore = s.get(DataComponents.LORE);
        // Returns an immutable empty list when the stack has no LORE component.
        return lore == null ? List.of() : lore.lines();
    }

    public static List<String> lore(ItemStack s) {
        List<String> out = new ArrayList<>();
        for (Component line : loreComponents(s)) {
            // getString flattens each line to its plain text, so colours and styles are dropped.
            out.add(line.getString());
        }
        return out;
    }

    /** Première ligne de lore non vide, ou chaîne vide. */
    public static String firstLore(ItemStack s) {
        for (String l : lore(s)) {
            if (!l.isBlank()) {
                return l;
            }
        }
        return "";
    }
}
