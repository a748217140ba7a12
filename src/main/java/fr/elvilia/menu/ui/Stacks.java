/*
 * Reads item stacks from a container menu by slot index and turns their hover name and LORE
 * component into strings for the Lore parsers.
 */
package fr.elvilia.menu.ui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

/** Lecture des ItemStack d'un conteneur + accès à leur nom/lore. */
public final class Stacks {
    private Stacks() {}

    public static ItemStack at(AbstractContainerMenu menu, int i) {
        // A negative or too-large index yields the empty stack instead of an exception.
        return (i < 0 || i >= menu.slots.size()) ? ItemStack.EMPTY : menu.getSlot(i).getItem();
    }

    public static boolean has(ItemStack stack) {
        // A non-empty stack whose display name is blank is still treated as absent.
        return !stack.isEmpty() && !stack.getHoverName().getString().isBlank();
    }

    public static String name(ItemStack stack) {
        return stack.getHoverName().getString();
    }

    /** Lignes du composant LORE (en Components) ; vide si absent. */
    public static List<Component> loreComponents(ItemStack stack) {
        ItemLore lore = stack.get(DataComponents.LORE);
        return lore == null ? List.of() : lore.lines();
    }

    /** Lignes du composant LORE en texte brut ; vide si absent. */
    public static List<String> lore(ItemStack stack) {
        List<String> out = new ArrayList<>();
        // getString drops each line's styling and keeps only its text.
        for (Component c : loreComponents(stack)) out.add(c.getString());
        return out;
    }
}
