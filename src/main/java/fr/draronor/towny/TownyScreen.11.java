/*
 * Draws every Towny page as an immediate-mode Minecraft screen and turns clicks on the drawn
 * controls into actions. While a frame is drawn, each control records a Hit rectangle with an
 * action kind and two arguments. mouseClicked tests those rectangles from the last one added to
 * the first, plays a sound and passes the matching Hit to runHit. The colour helpers work on
 * packed ARGB ints and route every colour through TownyTheme.map before filling. The decorative
 * scenes and pulses are animated from the wall clock, so they change from frame to frame without
 * any stored animation state.
 */
package fr.draronor.towny;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Tous les écrans Towny, dessinés immédiatement. */
public final class TownyScreen extends Screen {

    /**
     * A clickable zone with an action kind and two string arguments for runHit; contains includes
     * the right and bottom edges, so a zone at x=10 with w=16 accepts mx from 10 to 26.
     */
    private record Hit(int x, int y, int w, int h, String kind, String arg, String arg2) {
        boolean contains(double mx, double my) {
            return mx >= x && mx <= x + w && my >= y && my <= y + h; }
    }

    /**
     * The page field starts at MENU; in the code shown, only MAP changes how clicks are handled.
     */
    enum Page { MENU, MENU2, DASHBOARD, BONUS, TERRITORY, MAP, CITIZENS, ADMIN, RANKING, HELP, NATION, WORLD, SHOP, QUESTS, STATS, BANK, SETTINGS, PERMS, BUILDS, BUILDRATE }

    private Page page = Page.MENU;
    /**
     * Filled in drawing order, so the zones drawn last sit at the end and are tested first by
     * mouseClicked.
     */
    private final List<Hit> hits = new ArrayList<>();
    private int mouseX, mouseY, px, pw;

    /**
     * Action key for the text field, or null when none is active; inputLabel turns it into the
     * prompt shown above the field.
     */
    private String inputAction = null;
    private String input = "";
    private String selectedMember = "";
    /**
     * "add" lists the town's ranks to grant; any other value lists the selected member's current
     * ranks for removal.
     */
    private String rankMode = "";

    /** Dessine le choix du rang à donner au membre sélectionné, ou à lui retirer. */
    private void rankRow(GuiGraphicsExtractor g, int y) {
        // In remove mode, the ranks come from every member whose "name" equals selectedMember, so
        // two entries with that name would have their ranks merged.
        int x = px + 12, innerW = pw - 24;
        boolean add = rankMode.equals("add");
        List<String> choices = new ArrayList<>();
        if (add) {
            for (JsonElement e : TownyClientState.array(town(), "ranks")) choices.add(TownyClientState.text(e, ""));
        } else {
            for (JsonElement m : members()) {
                JsonObject o = obj(m);
                if (selectedMember.equals(TownyClientState.string(o, "name", "")))
                    for (JsonElement r : TownyClientState.array(o, "ranks")) choices.add(TownyClientState.text(r, ""));
            }
        }
        // With nothing to list, add mode falls back to a free-text rank name. The action and input
        // are reset only when the action changes, so text typed in earlier frames survives the
        // redraw.
        if (choices.isEmpty()) {
            if (add) {
                if (!"town_rank_add".equals(inputAction)) { inputAction = "town_rank_add"; input = ""; }
                inputRow(g, y);
            } else {
                txt(g, selectedMember + " n'a aucun rang à retirer.", x, y + 4, 0xFF9FB0CC);
            }
            return;
        }
        txt(g, (add ? "RANG À DONNER À " : "RANG À RETIRER À ") + selectedMember.toUpperCase(), x, y, 0xFF9FB0CC);
        // Five equal buttons with four 4px gaps fill the inner width; for innerW=200,
        // bw=(200-16)/5=36.
        int gap = 4, bw = (innerW - gap * 4) / 5;
        // Only the first five choices get buttons. Labels are cut to max(4, bw/6) characters,
        // which is 6 for bw=36, and the action argument is the member name, a space, then the
        // rank.
        for (int i = 0; i < choices.size() && i < 5; i++)
            button(g, x + i * (bw + gap), y + 12, bw, 16, cut(choices.get(i), Math.max(4, bw / 6)), null, null, "act",
                    add ? "town_rank_add" : "town_rank_remove", selectedMember + " " + choices.get(i), true);
    }

    /** Formate un montant : sans décimales s'il est entier, sinon avec deux ; texte inchangé s'il n'est pas numérique. */
    private static String money(String v) {
        try {
            double d = Double.parseDouble(v);
            // Uses the default locale's grouping: "1234" gives "1,234$" and "1234.5" gives
            // "1,234.50$" in an English locale.
            return d == Math.floor(d) ? String.format("%,.0f$", d) : String.format("%,.2f$", d);
        } catch (NumberFormatException e) { return v; }
    }

    /**
     * Maps an input action key to its French prompt; any unknown key gets the generic "VALEUR".
     */
    private static String inputLabel(String a) {
        return switch (a) {
            case "town_create" -> "NOM DE VOTRE VILLE (3-32)";
            case "town_invite" -> "PSEUDO DU JOUEUR À INVITER";
            case "town_kick" -> "PSEUDO DU JOUEUR À EXCLURE";
            case "town_deposit" -> "MONTANT À DÉPOSER";
            case "town_withdraw" -> "MONTANT À RETIRER";
            case "town_set_board" -> "MESSAGE DE LA VILLE (100 max)";
            case "plot_forsale" -> "PRIX DE VENTE DE LA PARCELLE";
            case "plot_set_name" -> "NOM DE LA PARCELLE (32 max)";
            case "town_buy_bonus" -> "NOMBRE DE CHUNKS BONUS À ACHETER";
            case "town_rank_add" -> "NOM DU RANG À DONNER (ex : assistant)";
            case "nation_create" -> "NOM DE VOTRE NATION (3-32)";
            case "nation_join" -> "NOM DE LA NATION QUI VOUS A INVITÉ";
            case "nation_invite" -> "NOM DE LA VILLE À INVITER";
            case "nation_ally_add" -> "NATION À PROPOSER EN ALLIANCE";
            case "nation_enemy_add" -> "NATION À DÉCLARER ENNEMIE";
            case "nation_deposit" -> "MONTANT À DÉPOSER (NATION)";
            case "nation_withdraw" -> "MONTANT À RETIRER (NATION)";
            case "nation_set_taxes" -> "TAXE DE NATION (montant par ville)";
            case "nation_set_board" -> "MESSAGE DE LA NATION (100 max)";
            default -> "VALEUR";
        };
    }

    /**
     * Builds the confirmation question for an action, inserting a2 where needed. map_unclaim turns
     * "3,-5" into "3, -5", build_rate shows only the text before the first ';', and plot_perm_all
     * treats any value other than "on" as forbidding.
     */
    private static String askTitle(String a, String a2) {
        return switch (a) {
            case "town_unclaim" -> "Libérer le chunk où vous vous tenez ? Il ne fera plus partie de votre ville.";
            case "town_kick" -> "Exclure " + a2 + " de votre ville ?";
            case "town_leave" -> "Quitter votre ville ?";
            case "plot_notforsale" -> "Retirer cette parcelle de la vente ?";
            case "nation_leave" -> "Quitter votre nation ? Votre ville ne fera plus partie de ses alliances.";
            case "nation_kick" -> "Exclure la ville " + a2 + " de la nation ?";
            case "nation_ally_remove" -> "Rompre l'alliance avec " + a2 + " ?";
            case "nation_peace" -> "Faire la paix avec " + a2 + " ?";
            case "map_unclaim" -> "Libérer le chunk " + a2.replace(",", ", ") + " ?";
            case "town_tp" -> "Se téléporter dans la ville " + a2 + " ? Towny peut facturer le déplacement.";
            case "nation_enemy_add" -> "Déclarer " + a2 + " ennemi de votre nation ?";
            case "build_rate" -> "Envoyer votre note pour " + a2.split(";")[0] + " ?";
            case "plot_perm_all" -> a2.equals("on")
                    ? "Autoriser toutes les actions pour tous les niveaux sur cette parcelle ?"
                    : "Interdire toutes les actions pour tous les niveaux sur cette parcelle ?";
            default -> "Confirmer cette action ?";
        };
    }

    // ================================= Décors dessinés =================================

    /** Scène de nuit : ciel en dégradé, étoiles scintillantes, lune et silhouette de ville. */
    private void nightScene(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        g.fillGradient(x, y, x + w, y + h, 0xFF0A1A3A, 0xFF2A4A86);
        border(g, x, y, w, h, 0xFF2A4468);
        int[][] stars = {{14, 12}, {40, 24}, {70, 10}, {96, 30}, {120, 16}, {150, 28}, {26, 44}, {170, 12}};
        long tick = System.currentTimeMillis();
        for (int i = 0; i < stars.length; i++) {
            // Stars are placed at fixed offsets, so narrow scenes skip the ones within 4px of the
            // right edge.
            if (stars[i][0] >= w - 4) continue;
            // Each star's alpha runs between 112 and 255 along a sine of the clock. The phase is
            // shifted by 1.7 rad per star so the stars twinkle out of step.
            int a = 112 + (int) (143 * (0.5 + 0.5 * Math.sin(tick / 450.0 + i * 1.7)));
            rect(g, x + stars[i][0], y + stars[i][1], 1, 1, withAlpha(0xFFFFFF, a));
        }
        // Moon: a faint halo, then an opaque square, then a smaller darker spot drawn on top.
        glow(g, x + w - 30, y + 10, 10, 10, 0xFFF3C0, 26);
        rect(g, x + w - 30, y + 10, 10, 10, 0xFFFFF3C0);
        rect(g, x + w - 27, y + 12, 3, 3, 0xFFE6D9A0);
        // Skyline : immeubles aux fenêtres éclairées.
        int gy = y + h - 2;
        g.fillGradient(x + 1, gy - 20, x + w - 1, gy - 1, 0xFF101C34, 0xFF070D1A);
        int[] hs = {26, 40, 30, 50, 34, 44, 28, 36};
        // Spacing is at least 8px while each building is 12px wide, so buildings overlap when the
        // scene is narrow.
        int bw = Math.max(8, (w - 12) / hs.length);
        for (int i = 0; i < hs.length; i++) {
            int bh = hs[i], bx = x + 6 + i * bw;
            // Stops before a building whose 12px width would cross the right edge.
            if (6 + i * bw + 12 >= w) break;
            g.fillGradient(bx, gy - bh, bx + 12, gy, 0xFF1A2A48, 0xFF0B1426);
            rect(g, bx, gy - bh, 12, 1, 0xFF2A3F66);
            rect(g, bx + 4, gy - bh + 6, 3, 3, 0xFFFFC83D);                   // light
            // Only buildings taller than 32px get a second window.
            if (bh > 32) rect(g, bx + 4, gy - bh + 16, 3, 3, 0xFFFFC83D);
        }
    }

    /** Scène de jour : pré en damier, contour de parcelle, poteaux aux coins. */
    private void grassScene(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        g.fillGradient(x, y, x + w, y + h, 0xFF3A7D33, 0xFF1A451A);
        // Translucent white squares on alternate 8px cells form a checkerboard; the last row and
        // column are clipped with Math.min.
        for (int gx = 0; gx < w; gx += 8) for (int gy = 0; gy < h; gy += 8)
            if ((gx / 8 + gy / 8) % 2 == 0) rect(g, x + gx, y + gy, Math.min(8, w - gx), Math.min(8, h - gy), 0x18FFFFFF);
        // The plot outline is inset 16px at the sides and 12px at the top, and it ends 26px above
        // the bottom.
        int ax = x + 16, ay = y + 12, aw = w - 32, ah = h - 38;
        border(g, ax, ay, aw, ah, 0xFFFFFFFF);                               // contour de parcelle
        border(g, ax + 1, ay + 1, aw - 2, ah - 2, 0x80FFFFFF);
        // Each of the four posts gets a lighter left edge and a yellow cap drawn 4px above it.
        for (int[] p : new int[][]{{x + 8, y + 12}, {x + w - 12, y + 12}, {x + 8, y + h - 36}, {x + w - 12, y + h - 36}}) {
            rect(g, p[0], p[1], 4, 18, 0xFF6B4A24);
            rect(g, p[0], p[1], 1, 18, 0xFF8A6234);
            rect(g, p[0] - 1, p[1] - 4, 6, 5, 0xFFFFC83D);
        }
        border(g, x, y, w, h, 0xFF2A4468);
    }

    /** Dessine une icône pixel-art (cell px par pixel) avec ombre, contour et dégradé vertical. */
    private void icon(GuiGraphicsExtractor g, int x, int y, int cell, String[] rows) {
        // Each character of rows is one cell; iconColor returns 0 for transparent cells, which
        // both passes skip.
        int out = cell >= 2 ? 1 : 0;                                // contour seulement si assez grand
        if (out > 0) for (int r = 0; r < rows.length; r++) for (int c = 0; c < rows[r].length(); c++) {
            if (iconColor(rows[r].charAt(c)) == 0) continue;
            // The shadow is offset right by one and down by two, and the outline is the cell
            // repeated one pixel in each direction. Both are drawn before the colour pass so the
            // fill covers them.
            rect(g, x + c * cell + out, y + r * cell + out + 1, cell, cell, 0x50000000);      // ombre
            for (int[] d : new int[][]{{-out, 0}, {out, 0}, {0, -out}, {0, out}})
                rect(g, x + c * cell + d[0], y + r * cell + d[1], cell, cell, 0xB0050A14);    // contour
        }
        for (int r = 0; r < rows.length; r++) {
            // Brightness falls linearly from 1.12 on the top row to 0.88 on the bottom row; with 5
            // rows the factors are 1.12, 1.06, 1.00, 0.94 and 0.88. A single row uses 1.12.
            float k = 1.12f - 0.24f * r / Math.max(1, rows.length - 1);
            for (int c = 0; c < rows[r].length(); c++) {
                int col = iconColor(rows[r].charAt(c));
                if (col != 0) rect(g, x + c * cell, y + r * cell, cell, cell, shade(col, k));
            }
        }
    }

    /**
     * Characters outside the palette, such as spaces, map to 0 and are left empty.
     */
    private static int iconColor(char ch) {
        return switch (ch) {
            case 'Y' -> 0xFFC98F10; case 's' -> 0xFFB5BFD1; case 'y' -> 0xFFFFC83D;
            case 'G' -> 0xFF2E7D32; case 'g' -> 0xFF5CC85C; case 'w' -> 0xFFE8D9B0; case 'W' -> 0xFFFFFFFF;
            case 'b' -> 0xFF4DA3FF; case 'B' -> 0xFF2F6FBF; case 'r' -> 0xFFD9534F; case 'd' -> 0xFF8B5A2B; case 'D' -> 0xFF6B4420;
            default -> 0;
        };
    }

    /** Multiplie les composantes RVB par f (bornées à 0..255), alpha conservé. */
    private static int shade(int c, float f) {
        // Alpha is kept as-is, and each channel is clamped after scaling: a channel of 128 times
        // 1.12 gives 143.
        return (c >>> 24 << 24)
                | (Math.min(255, Math.max(0, Math.round(((c >> 16) & 0xFF) * f))) << 16)
                | (Math.min(255, Math.max(0, Math.round(((c >> 8) & 0xFF) * f))) << 8)
                | Math.min(255, Math.max(0, Math.round((c & 0xFF) * f)));
    }

    /**
     * Linear blend of all four channels including alpha: t=0 returns a and t=1 returns b.
     */
    private static int mix(int a, int b, float t) {
        return (Math.round((a >>> 24) * (1 - t) + (b >>> 24) * t) << 24)
                | (Math.round(((a >> 16) & 0xFF) * (1 - t) + ((b >> 16) & 0xFF) * t) << 16)
                | (Math.round(((a >> 8) & 0xFF) * (1 - t) + ((b >> 8) & 0xFF) * t) << 8)
                | Math.round((a & 0xFF) * (1 - t) + (b & 0xFF) * t);
    }

    /**
     * a must be within 0..255, because it is shifted into the top byte without masking.
     */
    private static int withAlpha(int rgb, int a) { return (a << 24) | (rgb & 0xFFFFFF); }

    /** Pulsation 0→1 basée sur l'horloge murale. */
    private static float pulse(double periodMs) {
        // The sine argument is the clock divided by periodMs, so one full cycle lasts 2π ×
        // periodMs milliseconds.
        return (float) (0.5 + 0.5 * Math.sin(System.currentTimeMillis() / periodMs));
    }

    // ================================= Helpers primitifs =================================

    /** Rectangle avec dégradé vertical et bords latéraux mi-teinte. */
    private void gradBox(GuiGraphicsExtractor g, int x, int y, int w, int h, int top, int bottom) {
        // Boxes under 4px get a plain gradient. Larger ones leave the side columns to a mid-colour
        // line that skips the top and bottom pixels, which gives slightly cut corners.
        if (w < 4 || h < 4) { g.fillGradient(x, y, x + w, y + h, TownyTheme.map(top, false), TownyTheme.map(bottom, false)); return; }
        g.fillGradient(x + 1, y, x + w - 1, y + h, TownyTheme.map(top, false), TownyTheme.map(bottom, false));
        int mid = mix(top, bottom, 0.5f);
        rect(g, x, y + 1, 1, h - 2, mid);
        rect(g, x + w - 1, y + 1, 1, h - 2, mid);
    }

    /** Bordure 1px aux coins coupés. */
    private void roundBorder(GuiGraphicsExtractor g, int x, int y, int w, int h, int c) {
        // Each side stops one pixel short of the corners, leaving the corner pixels empty.
        rect(g, x + 1, y, w - 2, 1, c);
        rect(g, x + 1, y + h - 1, w - 2, 1, c);
        rect(g, x, y + 1, 1, h - 2, c);
        rect(g, x + w - 1, y + 1, 1, h - 2, c);
    }

    /** Ombre portée douce en quatre couches, décalée vers le bas. */
    private void dropShadow(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        // The rings grow by one pixel per layer and are shifted down by 3-i. Their alphas of 20,
        // 18, 16 and 14 stack, so the centre is darkest.
        for (int i = 1; i <= 4; i++)
            rect(g, x - i, y - i + 3, w + 2 * i, h + 2 * i, withAlpha(0x000000, 22 - i * 2));
    }

    /** Ligne horizontale en dégradé, dessinée par segments d'environ 1/24 de la largeur. */
    private void hLine(GuiGraphicsExtractor g, int x, int y, int w, int c1, int c2) {
        // For w=100, steps=4, giving 25 segments, each coloured by its starting fraction; widths
        // under 48 use steps of 1 or 2 pixels.
        int steps = Math.max(1, w / 24);
        for (int i = 0; i < w; i += steps)
            rect(g, x + i, y, Math.min(steps, w - i), 1, mix(c1, c2, i / (float) Math.max(1, w)));
    }

    /** Halo en quatre couches de transparence décroissante autour d'un rectangle. */
    private void glow(GuiGraphicsExtractor g, int x, int y, int w, int h, int rgb, int alpha) {
        // With alpha 26, the layers get 21, 16, 11 and 6, and the floor of 2 keeps small alphas
        // visible.
        for (int i = 1; i <= 4; i++)
            rect(g, x - i, y - i, w + 2 * i, h + 2 * i, withAlpha(rgb, Math.max(2, alpha - i * (alpha / 5))));
    }

    /** Rectangle plein ; ignoré si transparent ou de taille nulle. */
    private void rect(GuiGraphicsExtractor g, int x, int y, int w, int h, int c) {
        // A colour with zero alpha draws nothing, so withAlpha(c, 0) can be passed to hide a
        // shape.
        if (c >>> 24 != 0 && w > 0 && h > 0) g.fill(x, y, x + w, y + h, TownyTheme.map(c, false));
    }

    /**
     * Unlike rect, this draws without checking alpha or size, each side one pixel thick.
     */
    private void border(GuiGraphicsExtractor g, int x, int y, int w, int h, int c) {
        int col = TownyTheme.map(c, false);
        g.fill(x, y, x + w, y + 1, col);
        g.fill(x, y + h - 1, x + w, y + h, col);
        g.fill(x, y, x + 1, y + h, col);
        g.fill(x + w - 1, y, x + w, y + h, col);
    }

    /**
     * Drawn with a drop shadow; text colours are mapped with the second argument set to true,
     * unlike fills.
     */
    private void txt(GuiGraphicsExtractor g, String s, int x, int y, int c) {
        g.text(font, Component.literal(s), x, y, TownyTheme.map(c, true), true);
    }

    private void ctr(GuiGraphicsExtractor g, String s, int x, int y, int c) {
        g.centeredText(font, Component.literal(s), x, y, TownyTheme.map(c, true));
    }

    private void title(GuiGraphicsExtractor g, String s, int x, int y, int c) {
        g.text(font, Component.literal(s).withStyle(ChatFormatting.BOLD), x, y, TownyTheme.map(c, true), true);
    }

    /**
     * Uses the stored mouse position, with inclusive edges like Hit.contains.
     */
    private boolean inside(int x, int y, int w, int h) {
        return mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
    }

    /** Tronque s à n caractères, points de suspension compris. */
    private static String cut(String s, int n) {
        // "Assistant" with n=6 gives "Assis…". When n is 1 or less, any non-empty string longer
        // than n becomes just "…".
        if (s == null) return "";
        return s.length() <= n ? s : s.substring(0, Math.max(0, n - 1)) + "\u2026";
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // On the map, all three buttons inside the viewport go to map handling first, unless a
        // modal is open.
        if (page == Page.MAP && !modalActive() && insideVp(ux(event.x()), ux(event.y())) && event.button() <= 2) {
            mapPressStart(ux(event.x()), ux(event.y()), event.button());
            return true;
        }
        if (event.button() != 0) return super.mouseClicked(event, doubleClick);
        double mx = ux(event.x()), my = ux(event.y());
        // Les zones ajoutées en dernier sont au-dessus : on les teste en premier.
        for (int i = hits.size() - 1; i >= 0; i--) {
            Hit hit = hits.get(i);
            if (!hit.contains(mx, my)) continue;
            // Confirming a modal plays the confirm sound, while "noop" and "sounds" zones stay
            // silent.
            if (hit.kind().equals("modal_ok")) TownySounds.confirm();
            else if (!hit.kind().equals("noop") && !hit.kind().equals("sounds")) TownySounds.click();
            runHit(hit);
            return true;
        }
        // While a modal is open, a click outside every zone is consumed, so it never reaches the
        // parent handler.
        return modalActive() || super.mouseClicked(event, doubleClick);
    }
}
