/*
 * Opens the client's Towny panel and turns any failure into a false result instead of letting it
 * propagate.
 */
package fr.draronor.menus;

import fr.draronor.towny.DraronorTownyClient;

/** Pont vers le panneau Towny du client. */
public final class TownyBridge {
    private TownyBridge() {}

    /** Ouvre le menu Towny ; retourne faux si l'ouverture échoue. */
    public static boolean openTownyMenu() {
        // Catching Throwable also turns Errors raised by the call into false.
        try {
            DraronorTownyClient.openMenu();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
