/*
 * Declares the fixed menu layouts as immutable records and works out which one applies to an open
 * screen. Each Def groups an id, header texts and an ordered list of tiles. find normalizes the
 * screen title and checks it against the match string that MenuConfig returns for each Def id,
 * trying the Defs in the order of ALL and returning the first hit. byKey then finds a tile inside
 * the chosen Def by its command key. The small factory methods fix which of key, message, rightKey
 * and split each kind of tile sets.
 */
package fr.draronor.menus;

import java.util.List;

/** Définition des menus (titre reconnu + tuiles). */
public final class MenuDefs {
    /**
     * Private constructor, so the class is only a holder of constants and static helpers.
     */
    private MenuDefs() {}

    /** Une tuile. key!=null -> clé de commande ; sinon message!=null -> texte à montrer. rightKey/split => moitié droite de la carte. */
    public record Entry(String icon, String title, String subtitle, String key, String message, String rightKey, Entry split) {}
    /**
     * find never reads the match component. It uses MenuConfig.titleMatch(id) instead, so the id
     * must line up with the configuration keys. entries keeps the order declared in List.of.
     */
    public record Def(String id, String match, String headerIcon, String subtitle, String banner, List<Entry> entries) {}

    /**
     * Builds a command tile: only key is set, and message, rightKey and split stay null.
     */
    private static Entry e(String icon, String title, String desc, String cmd) { return new Entry(icon, title, desc, cmd, null, null, null); }
    /**
     * Copies every component of left and attaches right whole as split. Any split that left
     * already had is dropped. For example, the Métiers tile keeps key "jobs" and carries a nested
     * Entry whose key is "competence".
     */
    private static Entry split(Entry left, Entry right) { return new Entry(left.icon(), left.title(), left.subtitle(), left.key(), left.message(), left.rightKey(), right); }
    /**
     * Builds a message tile: key is null, so byKey can never return it, since cmd.equals(null) is
     * false.
     */
    private static Entry m(String icon, String title, String desc, String message) { return new Entry(icon, title, desc, null, message, null, null); }

    /**
     * The third tile is the only split tile in any Def. byKey finds it by "jobs" but not by
     * "competence", because only the outer key is compared.
     */
    public static final Def JOUEUR = new Def("joueur",
            "✦ MENU JOUEUR ✦", "shield", "Menu joueur", "Gérez votre aventure facilement !", List.of(
            e("house", "Ma ville", "Panneau Towny", "ville"),
            e("coin", "Économie", "Argent & enchères", "economie"),
            split(e("pickaxe", "Métiers", "Jobs & XP", "jobs"), e("skill", "Compétences", "Talents", "competence")),
            e("pearl", "Téléportation", "Maisons, warps & TPA", "teleportation"),
            e("pickaxe", "Monde Minage", "Monde ressources", "minage"),
            e("scroll", "Quêtes PNJ", "Missions & gains", "quetes"),
            e("chest", "Boutique", "Achat & vente", "boutique"),
            e("gavel", "Hôtel des ventes", "Marché entre joueurs", "hotel_ventes"),
            e("bank", "Banque", "Comptes & intérêts", "banque"),
            e("star", "Spawn", "Retour au point de départ", "spawn"),
            e("trophy", "Classements", "Fortunes & stats", "classements")));

    /**
     * Mixes command tiles with message tiles. The m tiles carry the instruction text to show
     * instead of a command key.
     */
    public static final Def ECONOMIE = new Def("economie",
            "✦ ÉCONOMIE / MARCHÉ ✦", "coin", "Économie & marché", "Gérez votre argent et vos échanges !", List.of(
            e("chest", "Boutique du serveur", "Achat direct", "boutique"),
            e("coin", "Vendre en main", "Objet tenu en main", "vendre_main"),
            e("hopper", "Vendre l'inventaire", "Tout l'inventaire", "vendre_tout"),
            e("gavel", "Hôtel des ventes", "Achat entre joueurs", "hotel_ventes"),
            e("scroll", "Mes annonces", "Objets en vente", "mes_annonces"),
            m("tag", "Mettre aux enchères", "/ah sell <prix>", "Tiens ton objet en main puis tape : /ah sell <prix>"),
            e("barrel", "Boutiques joueurs", "Boutiques privées", "boutiques_joueurs"),
            e("chest", "Gérer mes boutiques", "Mes boutiques", "mes_boutiques"),
            m("plus", "Créer une boutique", "/pshop create <nom>", "Tape : /pshop create <nom>"),
            e("bank", "Banque", "Comptes & intérêts", "banque"),
            m("coin", "Envoyer de l'argent", "Payer un joueur", "Tape : /ce pay <joueur> <montant>"),
            m("arrows", "Échange sécurisé", "/trade <joueur>", "Tape : /trade <joueur>")));

    public static final Def METIERS = new Def("metiers",
            "✦ MÉTIERS ✦", "pickaxe", "Métiers", "Progressez dans vos métiers !", List.of(
            e("coin", "Boutique de points", "Dépenser mes points", "jobs_shop"),
            e("pickaxe", "Choisir un métier", "Parcourir les métiers", "jobs_browse"),
            e("chart", "Mes statistiques", "Niveaux & XP", "jobs_stats"),
            e("scroll", "Quêtes quotidiennes", "Objectifs & bonus", "jobs_quests")));

    /**
     * Every m tile here pairs a command syntax subtitle with a message that spells out the same
     * command.
     */
    public static final Def TELEPORTATION = new Def("teleportation",
            "✦ TÉLÉPORTATION ✦", "pearl", "Téléportation", "Voyagez facilement sur le serveur !", List.of(
            e("bed", "Mes maisons", "Liste complète", "homes"),
            m("house", "Aller à une maison", "/home <nom>", "Tape : /home <nomDeMaison>"),
            m("pin", "Définir une maison", "/sethome <nom>", "Tape : /sethome <nomDeMaison>"),
            m("trash", "Supprimer une maison", "/delhome <nom>", "Tape : /delhome <nomDeMaison>"),
            e("compass", "Warps publics", "Lieux publics", "warps"),
            m("pearl", "Utiliser un warp", "/warp <nom>", "Tape : /warp <nomDuWarp>"),
            m("eye", "Demander une TP", "/tpa <joueur>", "Tape : /tpa <pseudo>"),
            m("mail", "Inviter un joueur", "/tpahere <joueur>", "Tape : /tpahere <pseudo>"),
            e("check", "Accepter", "Demande reçue", "tpaccept"),
            e("cross", "Refuser", "Demande reçue", "tpdeny"),
            e("star", "Retour au spawn", "Point de départ", "spawn")));

    public static final Def CLASSEMENTS = new Def("classements",
            "✦ CLASSEMENTS ✦", "trophy", "Classements", "Découvrez les meilleurs joueurs !", List.of(
            e("coin", "Top fortunes", "Les plus riches", "top_fortunes"),
            e("chart", "Stats économiques", "État de l'économie", "stats_eco")));

    /** Menu monde RESSOURCES (titre DRARONOR » RESSOURCES) : tuiles 2 moitiés, gauche et droite avec leur propre clé. */
    public static final Def RESSOURCES = new Def("ressources",
            "DRARONOR » RESSOURCES", "grass", "Ressources", "Réinitialisé chaque semaine !", List.of(
            e2("grass", "Minage - Overworld", "Reset chaque semaine", "minage1", "minage1_safe"),
            e2("netherrack", "Minage - Nether", "Reset avec l'Overworld", "minage_nether", "minage_nether_safe"),
            e2("endstone", "Minage - End", "Reset avec l'Overworld", "minage_end", "minage_end_safe")));
    /**
     * Static methods can be called from the earlier RESSOURCES initializer whatever their textual
     * order. Here the left command goes into key and the right one into rightKey, with no nested
     * split Entry.
     */
    private static Entry e2(String icon, String title, String desc, String leftCmd, String rightCmd) {
        return new Entry(icon, title, desc, leftCmd, null, rightCmd, null);
    }

    /**
     * This order sets find's priority. If one Def's normalized match string were contained in
     * another title, the Def listed first would win.
     */
    public static final List<Def> ALL = List.of(JOUEUR, ECONOMIE, METIERS, TELEPORTATION, CLASSEMENTS, RESSOURCES);

    /** Cherche la Def dont le TITRE correspond à celui du menu ouvert (normalisé). */
    public static Def find(String title) {
        // A null title yields null rather than an exception.
        if (title == null) return null;
        // Collapses whitespace runs to one space, trims, and upper-cases with the default locale.
        // For example, "  ✦ menu   joueur ✦ " becomes "✦ MENU JOUEUR ✦".
        String t = title.replaceAll("\\s+", " ").trim().toUpperCase();
        for (Def d : ALL) {
            // The configured string gets the same normalization, so the comparison ignores case
            // and spacing on both sides.
            String m = MenuConfig.titleMatch(d.id()).replaceAll("\\s+", " ").trim().toUpperCase();
            // Containment, not equality, so extra text around the title still matches. An empty
            // match string is skipped because every string contains "", which would otherwise make
            // that Def match any title.
            if (!m.isEmpty() && t.contains(m)) return d;
        }
        return null;
    }

    /** Retrouve une tuile par sa clé de commande ("boutique", "homes", ...). */
    public static Entry byKey(Def def, String cmd) {
        // cmd must be non-null, since cmd.equals would throw a NullPointerException. Only the
        // top-level key is compared, not rightKey or a split's key. With duplicate keys, the first
        // tile in list order is returned.
        for (Entry en : def.entries()) if (cmd.equals(en.key())) return en;
        // Unlike find, a miss throws instead of returning null.
        throw new IllegalArgumentException("Tuile introuvable : " + cmd);
    }

    /** Constructeur public d'une tuile commande. */
    public static Entry entry(String icon, String title, String desc, String cmd) { return e(icon, title, desc, cmd); }

}
