/*
 * Holds static client display state (colour mode, UI scale percentage, last visit string) and
 * recolours ARGB values for the current mode. map converts a colour to HSL with toHsl, decides
 * from its hue and saturation whether to move it, rebuilds it with fromHsl, and puts the original
 * alpha bits back. setMode wraps its input and setScalePct clamps it, so the stored mode is always
 * an index into NAMES and the scale always lies between the first and last SCALES step.
 */
package fr.draronor.towny;

/** Theme d'affichage global du Draronor Towny.
 *
 *  3 modes :
 *    - {@link #DARK}  : couleurs d'origine ;
 *    - {@link #LIGHT} : couleurs claires ;
 *    - {@link #GOLD}  : tons dores.
 *
 *  Chaque couleur ARGB passe dans {@link #map}, qui la laisse INTACTE en sombre, ou la convertit
 *  via l'espace HSL.
 *
 *  Strategie de mapping (HSL) :
 *    - gris peu satures (S<0.20) et bleus (teinte 190..260, S<0.80) : en clair, clarte inversee et
 *      saturation reduite ; en dore, passage en ambre (teinte 38°) a clarte conservee ;
 *    - noir pur, blanc pur et autres couleurs : laisses intacts, sauf avec {@code accent}
 *      (voir {@link #map}). */
public final class TownyTheme {

    /**
     * The mode values also serve as indices into NAMES.
     */
    public static final int DARK = 0;
    public static final int LIGHT = 1;
    public static final int GOLD = 2;

    /** Noms des themes. */
    public static final String[] NAMES = { "Sombre", "Clair", "Doré" };

    /** Paliers d'echelle (%). */
    public static final int[] SCALES = { 75, 90, 100, 115, 130 };

    private static int mode = DARK;
    private static int scalePct = 100;

    /** Derniere visite memorisee cote client (vide par defaut). */
    private static String lastVisit = "";

    public static String lastVisit() { return lastVisit; }
    /**
     * Null is stored as an empty string, so lastVisit never returns null.
     */
    public static void setLastVisit(String s) { lastVisit = s == null ? "" : s; }

    private TownyTheme() {}

    public static int mode() { return mode; }

    /**
     * floorMod wraps any int into 0..2, so mode()+1 cycles through the modes and -1 gives GOLD.
     */
    public static void setMode(int m) { mode = Math.floorMod(m, NAMES.length); }

    public static int scalePct() { return scalePct; }

    /**
     * Clamps to 75..130 but does not snap to a step: 95 is stored as 95.
     */
    public static void setScalePct(int pct) { scalePct = Math.max(SCALES[0], Math.min(SCALES[SCALES.length - 1], pct)); }

    /** Facteur d'echelle suivant (direction +1) ou precedent (direction -1), borne aux paliers. */
    public static int nextScale(int dir) {
        int idx = 0;
        // Picks the last step not above the current scale. With scalePct 95, idx is 1 (90), so dir
        // +1 returns 100 and dir -1 returns 75. The result is only returned, not stored.
        for (int i = 0; i < SCALES.length; i++) if (SCALES[i] <= scalePct) idx = i;
        int n = Math.max(0, Math.min(SCALES.length - 1, idx + dir));
        return SCALES[n];
    }

    /** Convertit une couleur ARGB selon le theme actif. {@code accent} = true → remappe aussi les
     *  couleurs saturees : assombries en clair si elles sont lumineuses, bleus vifs en or en dore.
     *  En theme sombre, ou pour un noir/blanc pur, la couleur est renvoyee INTACTE (alpha conserve
     *  dans tous les cas). */
    public static int map(int argb, boolean accent) {
        if (mode == DARK) return argb;
        int a = argb & 0xFF000000;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        // Pure black and pure white have no hue or saturation to work with and are returned
        // untouched in every mode.
        if ((r | g | b) == 0) return argb;             // noir pur : intact
        if (r == 255 && g == 255 && b == 255) return argb; // blanc pur : intact
        float[] hsl = toHsl(r, g, b);                  // {hue(0..360), sat(0..1), light(0..1)}
        float h = hsl[0], s = hsl[1], l = hsl[2];
        boolean isNeutralGrey = s < 0.20f;
        boolean isBlueWater = h >= 190 && h <= 260 && s < 0.80f;
        if (isNeutralGrey || isBlueWater) {
            // Mirrors lightness and cuts saturation to 60%: a dark grey with lightness 0.2 comes
            // back with lightness 0.8.
            if (mode == LIGHT) return a | fromHsl(h, s * 0.6f, 1f - l);
            // In GOLD the hue is fixed at 38 and saturation is raised by 0.06, capped at 0.75,
            // while lightness is kept, so a grey keeps its brightness but turns amber.
            return a | fromHsl(38, Math.min(0.75f, s * 0.9f + 0.06f), l);
        }
        // Only colours that are neither grey nor in the low-saturation blue band reach this point;
        // in the 190..225 hue band that means saturation of at least 0.80.
        if (accent) {
            if (mode == LIGHT && l > 0.45f) return a | fromHsl(h, s, l * 0.62f);
            // A vivid blue becomes hue 44 gold with a lightness of at least 0.72, so dark blue
            // accents come out bright.
            if (mode == GOLD && h >= 190 && h <= 225) return a | fromHsl(44, 0.85f, Math.max(l, 0.72f));
        }
        return argb;
    }

    private static float[] toHsl(int r, int g, int b) {
        float rf = r / 255f, gf = g / 255f, bf = b / 255f;
        float max = Math.max(rf, Math.max(gf, bf)), min = Math.min(rf, Math.min(gf, bf));
        float l = (max + min) / 2f, h = 0, s = 0;
        float dif = max - min;
        // The 1e-6 threshold keeps greys from dividing by zero; they keep hue 0 and saturation 0.
        if (dif > 1e-6f) {
            s = dif / (1f - Math.abs(2f * l - 1f));
            if (max == rf) h = 60f * (((gf - bf) / dif) % 6f);
            else if (max == gf) h = 60f * (((bf - rf) / dif) + 2f);
            else h = 60f * (((rf - gf) / dif) + 4f);
            // The modulo on the red branch can be negative (e.g. for magenta tones), so 360 is
            // added to bring the hue back into 0..360.
            if (h < 0) h += 360f;
        }
        return new float[] { h, Math.max(0f, Math.min(1f, s)), l };
    }

    private static int fromHsl(float h, float s, float l) {
        l = Math.max(0f, Math.min(1f, l)); s = Math.max(0f, Math.min(1f, s));
        float c = (1f - Math.abs(2f * l - 1f)) * s;
        // The hue taken modulo 360 and divided by 60 picks one of the six sectors handled below.
        float hp = (h % 360f) / 60f;
        float x = c * (1f - Math.abs(hp % 2f - 1f));
        float rf = 0, gf = 0, bf = 0;
        if (hp < 1) { rf = c; gf = x; }
        else if (hp < 2) { rf = x; gf = c; }
        else if (hp < 3) { gf = c; bf = x; }
        else if (hp < 4) { gf = x; bf = c; }
        else if (hp < 5) { rf = x; bf = c; }
        else { rf = c; bf = x; }
        // m lifts all three channels by the same amount to reach the requested lightness. The
        // result has no alpha bits; map ORs the alpha back in.
        float m = l - c / 2f;
        int R = Math.round((rf + m) * 255f), G = Math.round((gf + m) * 255f), B = Math.round((bf + m) * 255f);
        return (R << 16) | (G << 8) | B;
    }
}
