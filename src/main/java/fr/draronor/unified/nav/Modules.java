/*
 * Describes the unified menu's navigation as a fixed, ordered list of modules, each holding
 * sub-tabs that name a page string, supply a factory that builds a screen from a parent screen, or
 * carry neither. The static helpers map outside identifiers onto this list. moduleForMenuDef and
 * tabForMenuDef together turn a menu-definition kind into a module and tab, and indexOf turns a
 * module id into its position. openCommand gives a slash command for the modules that have one.
 * pick selects the MenuDefs entries that several factories hand to CardsPanel.
 */
package fr.draronor.unified.nav;

import fr.elvilia.menu.ui.ToastSettingsScreen;
import fr.draronor.jobs.screen.SettingsScreen;
import fr.draronor.menus.MenuConfig;
import fr.draronor.menus.MenuDefs;
import fr.draronor.quests.QuestsConfig;
import fr.draronor.quests.screen.MyQuestsScreen;
import fr.draronor.unified.ui.CardsPanel;
import fr.draronor.unified.ui.PlayerMenuScreen;
import fr.draronor.unified.ui.PlayersScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.gui.screens.Screen;

/**
 * The modules of the unified menu: Joueur, Ville, Métiers, Quêtes,
 * Compétences, Économie, Voyage and Classement.
 *
 * Each module is a list of {@link Tab tabs}; a tab names a page, a screen
 * factory, or neither.
 */
public final class Modules {
    private Modules() {}

    /** A sub-tab: an optional page name and an optional screen factory. */
    public record Tab(String id, String label, String page, Function<Screen, Screen> screen) {}

    /** A module = a tab on the left rail and a list of sub-tabs. */
    public record Module(String id, String label, String icon, String subtitle, List<Tab> tabs) {}

    /**
     * The order here is the rail order and the index that indexOf returns. The tab lambdas run
     * only when apply is called, so MenuDefs entries are read at that moment, not when this list
     * is built.
     */
    public static final List<Module> ALL = List.of(

        // ══ JOUEUR ══════════════════════════════════════════════════════════
        new Module("joueur", "Joueur", "shield", "Profil, statistiques et joueurs", List.of(
            new Tab("profil", "Mon profil", null, PlayerMenuScreen::new),
            new Tab("joueurs", "Joueurs en ligne", null, PlayersScreen::new)
        )),

        // ══ VILLE ═══════════════════════════════════════════════════════════
        new Module("ville", "Ville", "house", "Cité, territoire et citoyens", List.of(
            new Tab("dashboard", "Vue d'ensemble", "DASHBOARD", null),
            new Tab("territory", "Territoire", "TERRITORY", null),
            new Tab("map", "Carte", "MAP", null),
            new Tab("citizens", "Citoyens", "CITIZENS", null),
            new Tab("bank", "Banque", "BANK", null),
            new Tab("quests", "Quêtes de ville", "QUESTS", null),
            new Tab("nation", "Nation", "NATION", null),
            new Tab("ranking", "Classement", "RANKING", null),
            new Tab("settings", "Réglages Towny", "SETTINGS", null)
        )),

        // ══ MÉTIERS ═════════════════════════════════════════════════════════
        new Module("metiers", "Métiers", "pickaxe", "Jobs, niveaux et récompenses", List.of(
            new Tab("jobs", "Mes métiers", null, null),
            new Tab("settings", "Réglages", null, s -> new SettingsScreen(s))
        )),

        // ══ QUÊTES ══════════════════════════════════════════════════════════
        new Module("quetes", "Quêtes", "scroll", "Missions et progression", List.of(
            new Tab("all", "Quêtes", null, null),
            new Tab("mine", "Mes quêtes", null, s -> new MyQuestsScreen(s)),
            new Tab("settings", "Réglages", null, s -> new fr.draronor.quests.screen.SettingsScreen(s))
        )),

        // ══ COMPÉTENCES ═════════════════════════════════════════════════════
        new Module("competences", "Compétences", "skill", "Talents et déblocages", List.of(
            new Tab("skills", "Compétences", null, null),
            new Tab("settings", "Réglages", null, s -> new ToastSettingsScreen(s))
        )),

        // ══ ÉCONOMIE ════════════════════════════════════════════════════════
        // Entrées issues de MenuDefs.ECONOMIE, affichées dans un CardsPanel.
        new Module("economie", "Économie", "coin", "Argent, boutique et enchères", List.of(
            new Tab("market", "Marché", null, s -> new CardsPanel("Marché", "Acheter, vendre et échanger",
                pick(MenuDefs.ECONOMIE, "boutique", "vendre_main", "vendre_tout",
                    "hotel_ventes", "mes_annonces", "boutiques_joueurs", "mes_boutiques"))),
            new Tab("bank", "Banque", null, s -> new CardsPanel("Banque", "Comptes, paiements et échanges",
                pick(MenuDefs.ECONOMIE, "banque")))
        )),

        // ══ VOYAGE ═══════════════════════════════════════════════════════════
        // Entrées issues de MenuDefs.TELEPORTATION et MenuDefs.RESSOURCES.
        new Module("voyage", "Voyage", "pearl", "Maisons, warps et mondes", List.of(
            new Tab("homes", "Mes maisons", null, s -> new CardsPanel("Mes maisons",
                "Points de téléportation personnels", pick(MenuDefs.TELEPORTATION, "homes"))),
            new Tab("warps", "Téléportation", null, new TabWarps()),
            new Tab("worlds", "Mondes de minage", null, s -> new CardsPanel("Mondes de minage",
                "Overworld, Nether et End • clic droit : TP sécurisée", MenuDefs.RESSOURCES.entries()))
        )),

        // ══ CLASSEMENTS ══════════════════════════════════════════════════════
        new Module("classements", "Classement", "trophy", "Fortunes et statistiques", List.of(
            new Tab("fortunes", "Top fortunes", null, s ->
                new CardsPanel("Top fortunes", "Les joueurs les plus riches",
                    pick(MenuDefs.CLASSEMENTS, "top_fortunes"))),
            new Tab("stats", "Statistiques", null, s ->
                new CardsPanel("Statistiques", "État de l'économie du serveur",
                    pick(MenuDefs.CLASSEMENTS, "stats_eco")))
        )));

    /** Onglet warps : entrées de téléportation résolues à l'ouverture. */
    private static final class TabWarps implements Function<Screen, Screen> {
        /**
         * Works like the neighbouring lambdas: each apply builds a fresh CardsPanel and re-reads
         * the teleportation entries, while the parent screen s is not passed on.
         */
        @Override
        public Screen apply(Screen s) {
            return new CardsPanel("Téléportation", "Warps publics et demandes",
                pick(MenuDefs.TELEPORTATION, "warps", "tpaccept", "tpdeny", "spawn"));
        }
    }

    /**
     * The entries of {@code def} whose key matches one of {@code keys}, in the
     * order of {@code keys}.
     */
    public static List<MenuDefs.Entry> pick(MenuDefs.Def def, String... keys) {
        List<MenuDefs.Entry> out = new java.util.ArrayList<>();
        // The outer loop runs over keys, so the result follows the caller's order. For example,
        // pick(def, "warps", "spawn") lists warps first even if spawn comes earlier in def. Every
        // matching entry is added, so duplicate keys in def or repeated keys in the arguments
        // yield repeated cards.
        for (String k : keys) {
            for (MenuDefs.Entry e : def.entries()) {
                if (k.equals(e.key())) out.add(e);
            }
        }
        // No key matched: fall back to all entries.
        return out.isEmpty() ? def.entries() : out;
    }

    /**
     * The module that owns a menu definition, or null when it has none.
     */
    public static String moduleForMenuDef(String kind) {
        // The null guard comes first because a switch on a null String throws
        // NullPointerException.
        if (kind == null) return null;
        return switch (kind) {
            case "economie" -> "economie";
            // Both teleportation and ressources land in voyage; tabForMenuDef then separates them
            // into the warps and worlds tabs.
            case "teleportation", "ressources" -> "voyage";
            case "classements" -> "classements";
            case "metiers" -> "metiers";
            default -> null;
        };
    }

    /**
     * The tab id that opens a menu definition, or null to use the module's
     * first tab ({@link #moduleForMenuDef} resolves the module).
     */
    public static String tabForMenuDef(String kind) {
        // economie has no case here, so a kind of economie resolves to module economie with a null
        // tab, which means its first tab, market.
        if (kind == null) return null;
        return switch (kind) {
            case "ressources" -> "worlds";
            case "metiers" -> "jobs";
            case "teleportation" -> "warps";
            case "classements" -> "fortunes";
            default -> null;
        };
    }

    /**
     * Slash command that opens a module, or "" when the module has no
     * command target.
     */
    public static String openCommand(String moduleId) {
        // Only metiers, quetes and competences map to a command. Every other module, such as
        // joueur, ville or economie, gets the empty string, which is how "no command" is
        // signalled.
        return switch (moduleId) {
            case "metiers" -> MenuConfig.command("jobs");
            case "quetes" -> questsCommand();
            case "competences" -> MenuConfig.command("competence");
            default -> "";
        };
    }

    /**
     * The configured quests command, or the menu's "quetes" command when none
     * is set.
     */
    private static String questsCommand() {
        // QuestsConfig is asked first. A null or whitespace-only answer falls back to the menu's
        // quetes command.
        String c = QuestsConfig.command("quests");
        return (c == null || c.isBlank()) ? MenuConfig.command("quetes") : c;
    }

    /** Index of a module by id, or 0 when not found. */
    public static int indexOf(String moduleId) {
        // Linear scan over the modules. An unknown or null id matches nothing and yields 0, the
        // first module, joueur, rather than a negative index.
        for (int i = 0; i < ALL.size(); i++) if (ALL.get(i).id().equals(moduleId)) return i;
        return 0;
    }
}
