/*
 * Defines the fixed categories of the hub page, each with its entries, mostly reused from MenuDefs
 * lists. indexForMenu maps a requested menu id to the category shown first. ALL is built once when
 * the class loads, and the index is a position in ALL, so the two must follow the same order.
 */
package fr.draronor.menus;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu principal « hub » : les menus sont rassemblés en catégories. La première
 * catégorie est l'<b>Aventure</b> (ville, quêtes, spawn, mondes de minage).
 */
public final class HubDefs {

    /** Une catégorie de la page d'accueil : identifiant, libellé, pictogramme, sous-titre, entrées. */
    public record Category(String id, String label, String icon, String subtitle,
                           List<MenuDefs.Entry> entries) {
    }

    /**
     * The order is significant: indexForMenu returns positions in this list (0 aventure, 1
     * economie, 2 metiers, 3 voyage, 4 classement). Reordering it means updating that switch as
     * well. The metiers entries are built here; the others reuse MenuDefs lists.
     */
    public static final List<Category> ALL = List.of(
            new Category("aventure", "Aventure", "star", "Ville, quêtes, spawn & mondes de minage",
                    aventure()),
            new Category("economie", "Économie", "coin", "Argent, boutique & enchères",
                    MenuDefs.ECONOMIE.entries()),
            new Category("metiers", "Métiers", "pickaxe", "Jobs & compétences", List.of(
                    MenuDefs.entry("pickaxe", "Métiers", "Jobs & XP", "jobs"),
                    MenuDefs.entry("skill", "Compétences", "Talents", "competence"))),
            new Category("voyage", "Voyage", "pearl", "Maisons, warps & téléportation",
                    MenuDefs.TELEPORTATION.entries()),
            new Category("classement", "Classement", "trophy", "Fortunes & statistiques",
                    MenuDefs.CLASSEMENTS.entries())
    );

    private HubDefs() {
    }

    /** Catégorie « Aventure » : ville, quêtes, spawn et tous les mondes de minage. */
    private static List<MenuDefs.Entry> aventure() {
        // Takes three entries by key from JOUEUR, then appends every RESSOURCES entry. List.copyOf
        // returns an unmodifiable list and throws if any element is null, which would make the
        // initialization of HubDefs fail.
        List<MenuDefs.Entry> list = new ArrayList<>();
        list.add(MenuDefs.byKey(MenuDefs.JOUEUR, "ville"));
        list.add(MenuDefs.byKey(MenuDefs.JOUEUR, "quetes"));
        list.add(MenuDefs.byKey(MenuDefs.JOUEUR, "spawn"));
        list.addAll(MenuDefs.RESSOURCES.entries());
        return List.copyOf(list);
    }

    /** Index de la catégorie correspondant au menu demandé (Aventure par défaut). */
    public static int indexForMenu(String menuId) {
        // The cases are menu ids ("teleportation", "classements"), not category ids ("voyage",
        // "classement"). Any other id, "aventure" included, gives 0. A null menuId makes the
        // String switch throw NullPointerException.
        return switch (menuId) {
            case "economie" -> 1;
            case "metiers" -> 2;
            case "teleportation" -> 3;
            case "classements" -> 4;
            default -> 0;
        };
    }
}
