/*
 * Draws a Minecraft client screen for Towny: a framed panel with a header, navigation as a left
 * rail or a top tab bar, cards, buttons, a status line and a text input row. Every clickable
 * element records a Hit rectangle with a kind and arguments in the shared hits list, so a click
 * position can later be tested against what was drawn. Layout depends on the panel rectangle px,
 * py, pw, ph and on navW and navH, which must be set before drawing: the rail is drawn left of px
 * and the tabs above py. The current page decides which navigation section is highlighted, and
 * TownyStyle.mode() picks one of three visual variants (1, 2, or the default).
 */
package fr.draronor.towny;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class TownyScreen extends Screen {
    /**
     * Starts on MENU, which navActive groups under the DASHBOARD section, so "Ville" is
     * highlighted first.
     */
    private Page page = Page.MENU;
    /**
     * Filled by navEntry, drawTopTabs and button while drawing; each entry keeps the kind plus one
     * or two string arguments for the click it stands for.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Panel rectangle; every element below is placed relative to these four values.
     */
    private int px;
    private int py;
    private int pw;
    private int ph;
    /**
     * While null, inputRow shows a prompt line instead of the field and the Valider button.
     */
    private String inputAction = null;
    /**
     * Typed text, drawn with a blinking underscore appended.
     */
    private String input = "";
    private int navW = 0; // largeur du rail lateral
    private int navH = 0; // hauteur de la barre d'onglets du haut
    /**
     * Temporary local message; drawStatus prefers it over the server message.
     */
    private String notice = "";
    /**
     * Paired with noticeUntil: the notice shows only until that time and only while
     * TownyClientState.lastUpdate() is not newer than noticeAt, so a newer server update replaces
     * it at once.
     */
    private long noticeAt = 0L;
    private long noticeUntil = 0L;
    /**
     * Each pair is a label and a section key; the key is the Hit argument, the icon lookup key,
     * and the value compared with navActive().
     */
    private static final String[][] NAV = {{"Ville", "DASHBOARD"}, {"Terrain", "TERRITORY"}, {"Carte", "MAP"},
            {"Nation", "NATION"}, {"Boutique", "SHOP"}, {"Qu\u00eates", "QUESTS"}, {"Top", "RANKING"}};

    // =====================================================================
    //  Etat
    // =====================================================================

    private record Hit(int x, int y, int w, int h, String kind, String arg, String arg2) {
        /**
         * Bounds are inclusive on both sides: x=10, w=20 accepts mx from 10 to 30, so two sidebar
         * entries 22 apart both match on their shared edge row.
         */
        boolean contains(double mx, double my) {
            return mx >= x && mx <= x + w && my >= y && my <= y + h;
        }
    }

    /**
     * Each page belongs to exactly one navigation section through navActive().
     */
    enum Page {
        MENU,
        MENU2,
        DASHBOARD,
        BONUS,
        TERRITORY,
        MAP,
        CITIZENS,
        ADMIN,
        RANKING,
        HELP,
        NATION,
        WORLD,
        SHOP,
        QUESTS,
        STATS,
        BANK,
        SETTINGS,
        PERMS,
        BUILDS,
        BUILDRATE
    }

    // =====================================================================
    //  Pictogrammes pixel-art 8x8 (un caractere par pixel, '.' = vide)
    // =====================================================================
    private static final String[] HOUSE = {"...rr...", "..rrrr..", ".rrrrrr.", "rrrrrrrr", ".wwwwww.", ".wwddww.",
            ".wwddww.", ".wwddww."};
    /**
     * Each icon is 8 rows of 8 characters, so at scale s it fills an 8*s square, matching
     * button()'s iconSize; icons with blank bottom rows, like BOOK, sit toward the top of that
     * square.
     */
    private static final String[] PEOPLE = {".bb..bb.", ".bb..bb.", "bbbbbbbb", "bBbbbbBb", "bBbbbbBb", ".BB..BB.",
            ".BB..BB.", "........"};
    private static final String[] GEAR = {"...ss...", ".s.ss.s.", "..ssss..", "sss..sss", "sss..sss", "..ssss..",
            ".s.ss.s.", "...ss..."};
    private static final String[] TROPHY = {"yyyyyyyy", "yYyyyyYy", ".yyyyyy.", "..yyyy..", "...yy...", "...yy...",
            "..YYYY..", ".YYYYYY."};
    private static final String[] BOOK = {"bbbbbbbb", "bWWbbWWb", "bWWbbWWb", "bWWbbWWb", "bWWbbWWb", "bbbbbbbb",
            "........", "........"};
    private static final String[] COIN = {"..yyyy..", ".yyYYyy.", "yyYyyyYy", "yyYyyyYy", "yyYyyyYy", ".yyYYyy.",
            "..yyyy..", "........"};
    private static final String[] STARGRAY = {"...ss...", "...ss...", "ssssssss", ".ssssss.", "..ssss..", "..ssss..",
            ".ss..ss.", "ss....ss"};
    private static final String[] BACK = {"...g....", "..gg....", ".ggggggg", "gggggggg", ".ggggggg", "..gg....",
            "...g....", "........"};
    private static final String[] SHIELD = {"yyyyyyyy", "yBBBBBBy", "yBBwwBBy", "yBwwwwBy", "yBwddwBy", ".yBBBBy.",
            "..yBBy..", "...yy..."};
    private static final String[] PLOT = {"gggggggg", "gGgGgGgg", "gggggggg", "gGgGgGgg", "dddddddd", "dDdDdDdd",
            "dddddddd", "........"};
    private static final String[] FLAG = {"dd......", "dddrrrr.", "ddrrrrrr", "ddrrrrrr", "ddrrrrr.", "dd......",
            "dd......", "dd......"};
    private static final String[] GLOBE = {"..bbbb..", ".bggbbb.", "bgggbbbb", "bbgbbggb", "bbbbgggb", "bbbbggbb",
            ".bbbgbb.", "..bbbb.."};
    private static final String[] SHOPI = {"rwrwrwrw", "rwrwrwrw", "........", "dwwwwwwd", "dwddddwd", "dwdyydwd",
            "dwddddwd", "dddddddd"};
    private static final String[] SCROLLI = {"wwwwwww.", "wDDDDDw.", "wwwwwww.", "wDDDDDw.", "wwwwwww.", "wDDDDDw.",
            "wwwwwww.", "........"};
    private static final String[] CHARTI = {"........", ".....gg.", ".....gg.", "..bb.gg.", "..bb.gg.", "yy.bbgg.",
            "yyybbgg.", "yyybbgg."};

    // =====================================================================
    //  Page courante et section de nav active
    // =====================================================================

    private static String[] navIcon(String section) {
        // Any key without its own case, including "CLOSE", falls back to HOUSE.
        return switch (section) {
            case "DASHBOARD" -> SHIELD;
            case "TERRITORY" -> PLOT;
            case "MAP" -> GLOBE;
            case "NATION" -> FLAG;
            case "SHOP" -> SHOPI;
            case "QUESTS" -> SCROLLI;
            case "RANKING" -> TROPHY;
            case "SETTINGS" -> GEAR;
            default -> HOUSE;
        };
    }

    /**
     * Sub-pages map to their parent section so the parent tab stays lit; for example PERMS lights
     * "Terrain" and BUILDRATE lights "Top".
     */
    private String navActive() {
        return switch (page) {
            case MENU, MENU2, DASHBOARD, BONUS, ADMIN, HELP, STATS, BANK, CITIZENS -> "DASHBOARD";
            case TERRITORY, PERMS -> "TERRITORY";
            case MAP, WORLD -> "MAP";
            case NATION -> "NATION";
            case SHOP -> "SHOP";
            case QUESTS -> "QUESTS";
            case RANKING, BUILDS, BUILDRATE -> "RANKING";
            case SETTINGS -> "SETTINGS";
            default -> "";
        };
    }

    /**
     * The rail takes navW pixels left of the panel, keeping a 4 px gap (sw = navW - 4). The seven
     * entries run from py+36 to py+190, while Réglages and Menu are pinned at ph-46 and ph-24, so
     * they stay clear of the list only when ph is at least 236.
     */
    private void drawSidebar(GuiGraphicsExtractor g) {
        int sx = px - navW;
        int sw = navW - 4;
        dropShadow(g, sx, py, sw, ph);
        gradBox(g, sx, py, sw, ph, 0xF50B1224, 0xF5070C18);
        border(g, sx, py, sw, ph, 0xFF2F6FB5);
        // Emblème de ville au sommet du rail.
        icon(g, sx + sw / 2 - 12, py + 7, 3, SHIELD);
        String active = navActive();
        int ny = py + 36;
        for (String[] n : NAV) {
            navEntry(g, sx + 4, ny, sw - 8, 22, n[0], n[1], active.equals(n[1]), "nav");
            ny += 22;
        }
        navEntry(g, sx + 4, py + ph - 46, sw - 8, 22, "Réglages", "SETTINGS", active.equals("SETTINGS"), "nav");
        navEntry(g, sx + 4, py + ph - 24, sw - 8, 22, "Menu", "CLOSE", false, "nav");
    }

    /**
     * The hover highlight is dropped whenever modalActive() is true. The label is cut to max(4,
     * w/6) characters, about 6 px per character: a 72 px entry keeps 12.
     */
    private void navEntry(GuiGraphicsExtractor g, int x, int y, int w, int h, String label, String target, boolean active,
                          String kind) {
        boolean hover = inside(x, y, w, h) && !modalActive();
        if (active) {
            gradBox(g, x, y, w, h, 0xFF2F5A9A, 0xFF1F3C6E);
            rect(g, x, y + 1, 2, h - 2, 0xFFFFC83D);
        } else if (hover) {
            gradBox(g, x, y, w, h, 0xFF1B2C50, 0xFF132038);
        }
        icon(g, x + w / 2 - 4, y + 3, 1, navIcon(target));
        ctr(g, cut(label, Math.max(4, w / 6)), x + w / 2, y + 13, active ? 0xFFF2F4FA : hover ? 0xFFF2F4FA : 0xFF9FB0CC);
        // A Hit is recorded for every entry, active or not, with an empty second argument.
        hits.add(new Hit(x, y, w, h, kind, target, ""));
    }

    // Barre d'onglets horizontale : libelles, onglet actif surligne,
    // actions a droite.
    private void drawTopTabs(GuiGraphicsExtractor g) {
        String active = navActive();
        // Same sections as NAV, but the last label reads "Classement" instead of "Top".
        String[][] tabs = {{"Ville", "DASHBOARD"}, {"Terrain", "TERRITORY"}, {"Carte", "MAP"}, {"Nation", "NATION"},
                {"Boutique", "SHOP"}, {"Qu\u00eates", "QUESTS"}, {"Classement", "RANKING"}};
        // Estimates the strip width with 14 px padding plus 3 px gaps. If it exceeds pw - 70,
        // every tab uses 8 px padding instead: with 300 px of text over seven tabs, total is 300 +
        // 7*17 = 419, so a 400 px panel (limit 330) gets the narrow padding.
        int total = 0;
        int pad = 14;
        for (String[] t : tabs) {
            total += font.width(t[0]) + pad + 3;
        }
        if (total > pw - 70) {
            pad = 8;
        }
        int x = px;
        // Tabs sit inside the navH strip above the panel, 2 px below its top.
        int y = py - navH + 2;
        for (String[] t : tabs) {
            int tw = font.width(t[0]) + pad;
            boolean sel = active.equals(t[1]);
            boolean hover = inside(x, y, tw, 16) && !modalActive();
            if (sel) {
                gradBox(g, x, y, tw, 16, 0xFFE9B94A, 0xFFC8942A);
                roundBorder(g, x, y, tw, 16, 0xFFFFE08A);
            } else {
                gradBox(g, x, y, tw, 16, hover ? 0xFF3A4C72 : 0xFF222E4A, hover ? 0xFF2A3A5C : 0xFF18223A);
                roundBorder(g, x, y, tw, 16, hover ? 0xFF86A4D8 : 0xFF3A4A6C);
            }
            // A selected tab gets dark text on its gold fill; other tabs get light text through
            // TownyTheme.map.
            g.text(font, Component.literal(t[0]), x + pad / 2, y + 4, sel ? 0xFF1A1206 : TownyTheme.map(0xFFF2F4FA, true), false);
            hits.add(new Hit(x, y, tw, 16, "nav", t[1], ""));
            x += tw + 3;
        }
        // Actions a droite.
        int rx = px + pw - 16;
        for (String[] rb : new String[][]{{"CLOSE", "Menu"}, {"SETTINGS", ""}}) {
            int bw = rb[1].isEmpty() ? 16 : font.width(rb[1]) + 22;
            rx -= bw - 16;
            boolean hover = inside(rx, y, bw, 16) && !modalActive();
            gradBox(g, rx, y, bw, 16, hover ? 0xFF3A4C72 : 0xFF222E4A, hover ? 0xFF2A3A5C : 0xFF18223A);
            // Only SETTINGS can get the gold border, since navActive() never returns "CLOSE".
            roundBorder(g, rx, y, bw, 16, rb[0].equals(active) ? 0xFFFFC83D : hover ? 0xFF86A4D8 : 0xFF3A4A6C);
            if (rb[1].isEmpty()) {
                icon(g, rx + 4, y + 4, 1, navIcon(rb[0]));
            } else {
                icon(g, rx + 4, y + 4, 1, HOUSE);
                g.text(font, Component.literal(rb[1]), rx + 15, y + 4, TownyTheme.map(0xFFF2F4FA, true), false);
            }
            hits.add(new Hit(rx, y, bw, 16, "nav", rb[0], ""));
            rx -= 19;
        }
    }

    // =====================================================================
    //  Cadre et en-tete
    // =====================================================================

    private void frameClassic(GuiGraphicsExtractor g) {
        // Outer line one pixel wider on each side, then gradient fill, then two borders 2 px
        // apart.
        dropShadow(g, px, py, pw, ph);
        rect(g, px - 1, py, pw + 2, ph, 0xFF050A14); // liseré exterieur
        gradBox(g, px, py, pw, ph, 0xF51C2D4C, 0xF50A1322);
        roundBorder(g, px, py, pw, ph, 0xFF3A86C8);                // cadre
        roundBorder(g, px + 2, py + 2, pw - 4, ph - 4, 0xFF1D3658); // liseré interieur
        // Bandeau degrade en haut.
        int half = (pw - 8) / 2;
        hLine(g, px + 4, py + 1, half, 0xFF2B7FBF, 0xFFFFC83D);
        hLine(g, px + 4 + half, py + 1, pw - 8 - half, 0xFFFFC83D, 0xFF2B7FBF);
        // Ancres aux quatre coins.
        for (int[] c : new int[][]{{px + 5, py + 5}, {px + pw - 8, py + 5}, {px + 5, py + ph - 8},
                {px + pw - 8, py + ph - 8}}) {
            rect(g, c[0], c[1], 3, 3, withAlpha(0xFFFFC83D, 176));
            rect(g, c[0] + 1, c[1] + 1, 1, 1, 0xFFFFF3C0);
        }
    }

    /**
     * Modes 1 and 2 ignore art. The default mode draws the bold heading twice, first dark and one
     * pixel down-right, then light on top, to make a drop shadow.
     */
    private void header(GuiGraphicsExtractor g, String heading, String[] art) {
        int mode = TownyStyle.mode();
        if (mode == 1) {
            title(g, heading, px + 12, py + 8, 0xFFFFC83D);
            txt(g, "MAPLEFORGE • Towny", px + 12, py + 21, 0xFF58C8FF);
            hLine(g, px + 10, py + 32, pw - 20, 0xFF2F6FB5, 0x102F6FB5);
        } else if (mode == 2) {
            icon(g, px + 12, py + 7, 2, COIN);
            title(g, "MAPLEFORGE", px + 34, py + 8, 0xFFFFC83D);
            txt(g, heading, px + 35, py + 21, 0xFFF2F4FA);
            hLine(g, px + 10, py + 32, pw - 20, 0x60FFFFFF, 0x10FFFFFF);
        } else {
            // Medaillon avec pictogramme, titre ombre et double filet.
            gradBox(g, px + 9, py + 7, 22, 22, 0xFF2A4470, 0xFF14233C);
            roundBorder(g, px + 9, py + 7, 22, 22, withAlpha(0xFFFFC83D, 160));
            icon(g, px + 12, py + 10, 2, art);
            g.text(font, Component.literal(heading).withStyle(ChatFormatting.BOLD), px + 38, py + 15, TownyTheme.map(0xFF0A1322, false), false);
            title(g, heading, px + 37, py + 14, 0xFFF2F4FA);
            hLine(g, px + 10, py + 31, pw - 20, 0xFF3A86C8, 0x103A86C8);
            hLine(g, px + 10, py + 32, pw - 20, 0x602B4A78, 0x002B4A78);
        }
    }

    // =====================================================================
    //  Pied de page
    // =====================================================================

    private void dashFooter(GuiGraphicsExtractor g) {
        drawStatus(g, py + ph - 40, false);
        button(g, px + 12, py + ph - 24, 90, 18, "Actualiser", null, null, "refresh", "", "", true);
        int x = px + 12 + 90 + 8;
        int gap = 8;
        int bw = (pw - 24 - 90 - 8 - gap * 2) / 3;
        button(g, x, py + ph - 24, bw, 18, "Citoyens", null, PEOPLE, "go", "CITIZENS", "", true);
        button(g, x + bw + gap, py + ph - 24, bw, 18, "Administration", null, GEAR, "go", "ADMIN", "", true);
        button(g, x + (bw + gap) * 2, py + ph - 24, bw, 18, "Aide", null, BOOK, "go", "HELP", "", true);
    }

    private void footer(GuiGraphicsExtractor g) {
        // The dashboard with newStyle() gets its own footer. The other pages get Actualiser and a
        // centred Retour, plus a right-aligned Statistiques button on CITIZENS.
        if (newStyle() && page == Page.DASHBOARD) {
            dashFooter(g);
        } else {
            if (newStyle() && page == Page.CITIZENS) {
                button(g, px + pw - 12 - 130, py + ph - 24, 130, 18, "Statistiques", null, CHARTI, "go", "STATS", "", true);
            }
            drawStatus(g, py + ph - 40, false);
            button(g, px + 12, py + ph - 24, 90, 18, "Actualiser", null, null, "refresh", "", "", true);
            button(g, px + pw / 2 - 55, py + ph - 24, 110, 18, "Retour", null, BACK, "back", "", "", true);
        }
    }

    private void drawStatus(GuiGraphicsExtractor g, int y, boolean center) {
        // Uses the local notice while it is unexpired and no newer server update has arrived,
        // otherwise TownyClientState.message().
        String message = System.currentTimeMillis() < noticeUntil && TownyClientState.lastUpdate() <= noticeAt
                ? notice
                : TownyClientState.message();
        // Overrides both the notice and the server message while disconnected.
        if (!TownyClientState.connected()) {
            message = "En attente du serveur (pont Towny)...";
        }
        String lower = message.toLowerCase();
        // Keyword checks on the lowercased text: refusal or error words give red, waiting or
        // confirmation words give gold, anything else grey. The red test comes first, so a text
        // with both "erreur" and "attente" shows red.
        int color = lower.contains("refus") || lower.contains("erreur") || lower.contains("n'a pas")
                || lower.contains("indispon") || lower.contains("invalide") ? 0xFFFF6B6B
                : lower.contains("patiente") || lower.contains("confirm") || lower.contains("attente")
                ? 0xFFFFC83D : 0xFF9FB0CC;
        // Keeps at most max(20, (pw-24)/6) characters; with pw=400 that is 62.
        String shown = cut(message, Math.max(20, (pw - 24) / 6));
        int width = font.width(shown) + 12;
        // The left-aligned background starts 4 px before the text at px+12 and ends 8 px after it.
        int sx = center ? px + pw / 2 - width / 2 : px + 12 - 4;
        rect(g, sx, y - 3, width, 14, withAlpha(0, 64));
        rect(g, sx + 1, y + 10, width - 2, 1, withAlpha(color, 112));
        if (center) {
            ctr(g, shown, px + pw / 2, y, color);
        } else {
            txt(g, shown, px + 12, y, color);
        }
    }

    // =====================================================================
    //  Composants
    // =====================================================================

    private void button(GuiGraphicsExtractor g, int x, int y, int w, int h, String label, String subtext, String[] icon,
                        String kind, String arg, String arg2, boolean enabled) {
        // A disabled button never shows hover, but its Hit is still recorded at the end.
        boolean hover = enabled && inside(x, y, w, h);
        int m = TownyStyle.mode();
        if (m == 1) {
            if (!enabled) {
                rect(g, x, y, w, h, 0xFF011726);
                roundBorder(g, x, y, w, h, 0xFF222B3E);
            } else if (hover) {
                rect(g, x, y, w, h, 0xFF2D4C84);
                roundBorder(g, x, y, w, h, 0xFFFFC83D);
            } else {
                rect(g, x, y, w, h, 0xFF16203A);
                roundBorder(g, x, y, w, h, 0xFF2A3F66);
            }
        } else if (m == 2) {
            if (!enabled) {
                gradBox(g, x, y, w, h, 0xFF2A3350, 0xFF1D2539);
                roundBorder(g, x, y, w, h, 0xFF3A4660);
            } else if (hover) {
                gradBox(g, x, y, w, h, 0xFF5873AE, 0xFF33497A);
                roundBorder(g, x, y, w, h, 0xFFFFC83D);
                rect(g, x + 3, y + 1, w - 6, 1, 0x50FFFFFF);
            } else {
                gradBox(g, x, y, w, h, 0xFF45598A, 0xFF263556);
                roundBorder(g, x, y, w, h, 0xFF86A4D8);
                rect(g, x + 3, y + 1, w - 6, 1, 0x30FFFFFF);
            }
        } else {
            if (!enabled) {
                gradBox(g, x, y, w, h, 0xFF171F30, 0xFF121927);
                roundBorder(g, x, y, w, h, 0xFF2A3347);
            } else if (hover) {
                glow(g, x, y, w, h, 0xFF58C8FF, 28);
                gradBox(g, x, y, w, h, 0xFF3A5A8C, 0xFF223A60);
                roundBorder(g, x, y, w, h, 0xFF58C8FF);
                rect(g, x + 3, y + h - 2, w - 6, 1, withAlpha(0xFF58C8FF, 192));
            } else {
                gradBox(g, x, y, w, h, 0xFF2A3D5E, 0xFF182640);
                roundBorder(g, x, y, w, h, 0xFF4B5F82);
            }
        }
        // The default mode adds a top highlight line to enabled buttons, brighter on hover.
        if (enabled && m == 0) {
            rect(g, x + 2, y + 1, w - 4, 1, hover ? 0x38FFFFFF : 0x20FFFFFF);
        }

        int textColor = enabled ? 0xFFF2F4FA : 0xFF6B7488;
        int contentX = x + w / 2;
        int textWidth = 0;
        // Buttons 30 px or taller draw the icon at scale 2. The text is centred in the width left
        // after the icon: w=130, h=18 gives textWidth 12 and contentX = x + 12 + 59 = x + 71.
        if (icon != null) {
            int scale = h >= 30 ? 2 : 1;
            int iconSize = 8 * scale;
            textWidth = iconSize + 4;
            icon(g, x + 8, y + (h - iconSize) / 2, scale, icon);
            contentX = x + textWidth + (w - textWidth) / 2;
        }
        // With subtext, the label sits 10 px above the middle and the subtext 1 px below. The
        // subtext may keep more characters (width/5 versus width/6).
        if (subtext != null) {
            ctr(g, cut(label, Math.max(6, (w - textWidth) / 6)), contentX, y + h / 2 - 10, textColor);
            ctr(g, cut(subtext, Math.max(6, (w - textWidth) / 5)), contentX, y + h / 2 + 1, enabled ? 0xFF9FB0CC : 0xFF565F72);
        } else {
            ctr(g, cut(label, Math.max(4, (w - textWidth) / 6)), contentX, y + (h - 8) / 2, textColor);
        }
        hits.add(new Hit(x, y, w, h, kind, arg, arg2));
    }

    /**
     * Plain panel background in one of the three style variants; it records no Hit.
     */
    private void card(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        int m = TownyStyle.mode();
        if (m == 1) {
            rect(g, x, y, w, h, 0xFF111A32);
            roundBorder(g, x, y, w, h, 0xFF22345A);
            rect(g, x + 6, y + h - 2, w - 12, 1, 0xFF2F5A8F);
        } else if (m == 2) {
            gradBox(g, x, y, w, h, 0xE63D5078, 0xE622304F);
            roundBorder(g, x, y, w, h, 0xFF6F8CC0);
            rect(g, x + 2, y + 1, w - 4, 1, 0x30FFFFFF);
        } else {
            gradBox(g, x, y, w, h, 0xFF1B2D4B, 0xFF121E35);
            roundBorder(g, x, y, w, h, 0xFF2A4468);
            rect(g, x + 2, y + 1, w - 4, 1, 0x18FFFFFF);
        }
    }

    /**
     * Fixed 70 px card with a grey star, a title and an optional hint; an empty hint skips the
     * third line.
     */
    private void emptyState(GuiGraphicsExtractor g, int x, int y, int w, String title, String hint) {
        card(g, x, y, w, 70);
        icon(g, x + w / 2 - 4, y + 6, 1, STARGRAY);
        ctr(g, title, x + w / 2, y + 22, 0xFFF2F4FA);
        if (!hint.isEmpty()) {
            ctr(g, hint, x + w / 2, y + 38, 0xFF9FB0CC);
        }
    }

    /**
     * The value starts right after the measured width of the label and its " : " separator.
     */
    private void kv(GuiGraphicsExtractor g, int x, int y, String label, String value, int valueColor) {
        txt(g, label + " : ", x, y, 0xFF9FB0CC);
        txt(g, value, x + font.width(label + " : "), y, valueColor);
    }

    /**
     * Width is text + 8; the fill is the border colour at alpha 38 over a dark gradient.
     */
    private void pill(GuiGraphicsExtractor g, int x, int y, String text, int color) {
        int width = font.width(text) + 8;
        gradBox(g, x, y, width, 12, 0xFF011C30, 0xFF0A1322);
        rect(g, x + 1, y + 1, width - 2, 10, withAlpha(color, 38));
        roundBorder(g, x, y, width, 12, color);
        txt(g, text, x + 4, y + 2, color);
    }

    /**
     * Takes a label line and then an 18 px field at y+11. The field is w - 96 wide, leaving 6 px
     * of gap plus the 90 px Valider button.
     */
    private void inputRow(GuiGraphicsExtractor g, int y) {
        int x = px + 12;
        int w = pw - 24;
        if (inputAction == null) {
            txt(g, "Choisissez une action pour saisir une valeur.", x, y + 4, 0xFF6B7488);
            return;
        }
        txt(g, inputLabel(inputAction), x, y, 0xFF9FB0CC);
        int fieldW = w - 96;
        gradBox(g, x, y + 11, fieldW, 18, 0xFF060C18, 0xFF0C1626);
        // The border blends between two blues by pulse(300), so it pulses while editing.
        roundBorder(g, x, y + 11, fieldW, 18, mix(0xFF2B7FBF, 0xFF58C8FF, pulse(300)));
        // Curseur clignotant toutes les 500 ms.
        boolean caret = System.currentTimeMillis() / 500 % 2 == 0;
        // The caret is appended to the text, so the drawn width changes by one underscore every
        // 500 ms.
        txt(g, input + (caret ? "_" : ""), x + 5, y + 16, 0xFFF2F4FA);
        button(g, x + fieldW + 6, y + 11, 90, 18, "Valider", null, null, "submit", "", "", true);
    }

}
