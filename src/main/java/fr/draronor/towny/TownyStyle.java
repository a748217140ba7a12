/*
 * Stores the menu layout choice as an index into NAMES, with HUB as the default.
 */
package fr.draronor.towny;

// Choix de la géométrie du menu : CLASSIQUE, HUB (défaut) ou VERRE.
public final class TownyStyle {
    public static final int CLASSIC = 0;
    public static final int HUB = 1;
    public static final int VERRE = 2;
    public static final String[] NAMES = {"Classique", "Hub", "Verre"};
    private static int mode = HUB;

    private TownyStyle() {}

    public static int mode() {
        return mode;
    }

    public static void set(int value) {
        // floorMod keeps any integer in 0..2, for example 3 gives 0 and -1 gives 2.
        mode = Math.floorMod(value, NAMES.length);
    }
}
