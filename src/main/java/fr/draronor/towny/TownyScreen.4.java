/*
 * Draws three panels of a Towny client screen (a build ranking, a build rating form and a town
 * ranking) from JSON read through TownyClientState, and records every clickable area as it draws.
 * Each draw method first calls open with the panel size and then lays out relative to px, py and
 * pw. While painting, it appends a Hit per clickable region, tagged with a kind string and
 * arguments such as "bsort", "bsel", "brate", "star", "scroll", "go" or "ask". The fields scroll,
 * buildSel, buildSort, rateTown and rateVals carry selection and input from one frame to the next.
 * Static helpers format durations, relative times, money and colours.
 */
package fr.draronor.towny;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

public final class TownyScreen extends Screen {
    /**
     * Filled during drawing; each entry pairs a rectangle with an action kind and up to two string
     * arguments, so a mouse position can be matched against what was drawn in the last frame.
     */
    private final List<Hit> hits = new ArrayList<>();
    private int px;
    private int py;
    private int pw;
    /**
     * Index of the first visible row; drawBuilds clamps it into 0..max(0, size - 8), so 11 towns
     * allow 0 to 3.
     */
    private int scroll = 0;
    /**
     * Name of the selected town, compared case-insensitively; when no town in the data matches,
     * drawBuilds selects the first town in the current sort and writes its name back here.
     */
    private String buildSel = "";
    /**
     * 0 keeps the server order and shows rank icons, 1 sorts by "count" descending, 2 by
     * "staffAvg" descending; the value equals the index of the sort button that set it.
     */
    private int buildSort = 0;
    /**
     * Town name the rating panel resolves through buildTown; if it is not found, the panel shows
     * an empty state.
     */
    private String rateTown = "";
    /**
     * One star value per category, where 0 means no note; six slots match the six-category cap
     * used in both panels.
     */
    private int[] rateVals = new int[6];

    /**
     * Eight strings of eight characters each, handed to icon as row patterns at scale 1.
     */
    private static final String[] PIN = {"..rrrr..", ".rrWWrr.", ".rrWWrr.", "..rrrr..", "...rr...", "...rr...", "..gggg..", ".gggggg."};
    private static final String[] TROPHY = {"yyyyyyyy", "yYyyyyYy", ".yyyyyy.", "..yyyy..", "...yy...", "...yy...", "..YYYY..", ".YYYYYY."};
    private static final String[] STAR = {"...yy...", "...yy...", "yyyyyyyy", ".yyyyyy.", "..yyyy..", "..yyyy..", ".yy..yy.", "yy....yy"};

    /** Clickable area recorded while drawing, with the action it triggers. */
    private record Hit(int x, int y, int w, int h, String kind, String arg, String arg2) {
        /**
         * Both edges are inclusive, so a point exactly on x + w still matches, and two hits
         * sharing an edge both match there.
         */
        boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
        }
    }

    /**
     * Linear scan of the "towns" array in builds(), matching names case-insensitively; returns
     * null when nothing matches, which callers treat as a missing town.
     */
    private JsonObject buildTown(String name) {
        for (JsonElement element : TownyClientState.array(TownyClientState.builds(), "towns")) {
            JsonObject town = obj(element);
            if (TownyClientState.string(town, "name", "").equalsIgnoreCase(name)) return town;
        }
        return null;
    }

    /**
     * Rounds the average to the nearest whole star and lights that many of five: 3.5 lights 4, 3.4
     * lights 3, and anything from 4.5 up lights all five; stars are spaced gap pixels apart.
     */
    private void stars(GuiGraphicsExtractor graphics, int x, int y, double avg, int gap) {
        int full = (int) Math.round(avg);
        for (int i = 1; i <= 5; i++) txt(graphics, "★", x + (i - 1) * gap, y, i <= full ? -14275 : -11837566);
    }

    private void drawBuilds(GuiGraphicsExtractor graphics) {
        open(520, 256);
        frame(graphics);
        header(graphics, "Classement des builds", STAR);
        int x = px + 12;
        int y = py + 38;
        int width = pw - 24;
        JsonObject builds = TownyClientState.builds();
        // A builds update of 0 is taken as no data received yet, so the loading message shows
        // before the enabled flag or the town list are read; every early exit still draws the
        // footer.
        if (TownyClientState.buildsUpdate() == 0) {
            emptyState(graphics, x, y, width, "Chargement du classement...", "Les notes sont demandées au serveur.");
            footer(graphics);
            return;
        }
        if (!TownyClientState.bool(builds, "enabled", true)) {
            emptyState(graphics, x, y, width, "Le classement des builds est désactivé.", "Un administrateur peut l'activer (build-ranking.enabled).");
            footer(graphics);
            return;
        }
        List<JsonObject> towns = new ArrayList<>();
        for (JsonElement element : TownyClientState.array(builds, "towns")) towns.add(obj(element));
        // Sorts a separate list in descending order by comparing b to a; List.sort is stable, so
        // ties keep the server order, and sort 0 leaves that order untouched.
        if (buildSort == 1) towns.sort((a, b) -> Integer.compare(TownyClientState.integer(b, "count", 0), TownyClientState.integer(a, "count", 0)));
        else if (buildSort == 2) towns.sort((a, b) -> Double.compare(TownyClientState.dbl(b, "staffAvg", 0.0), TownyClientState.dbl(a, "staffAvg", 0.0)));
        if (towns.isEmpty()) {
            emptyState(graphics, x, y, width, "Aucune ville à noter pour le moment.", "");
            footer(graphics);
            return;
        }
        // Resolved after sorting, so the fallback is the top town of the current sort; storing its
        // name keeps the row highlight and later frames in agreement.
        JsonObject selection = buildTown(buildSel);
        if (selection == null) {
            selection = towns.get(0);
            buildSel = TownyClientState.string(selection, "name", "");
        }
        String[] sortLabels = {"Meilleurs", "Plus d'avis", "Staff"};
        // The list takes 58% of the width, and the three sort buttons share it minus two 4-pixel
        // gaps: a width of 496 gives listWidth 287 and buttons 93 wide.
        int listWidth = width * 58 / 100;
        int buttonWidth = (listWidth - 8) / 3;
        for (int i = 0; i < 3; i++) {
            int buttonX = x + i * (buttonWidth + 4);
            boolean active = buildSort == i;
            boolean hover = inside(buttonX, y, buttonWidth, 14) && !modalActive();
            gradBox(graphics, buttonX, y, buttonWidth, 14, active ? -12952948 : hover ? -13677964 : -14008994, active ? -14534048 : -15194560);
            roundBorder(graphics, buttonX, y, buttonWidth, 14, active ? -14275 : hover ? -10958593 : -11837566);
            ctr(graphics, sortLabels[i], buttonX + buttonWidth / 2, y + 3, active ? -14275 : -854790);
            hits.add(new Hit(buttonX, y, buttonWidth, 14, "bsort", String.valueOf(i), ""));
        }
        int rowHeight = 18;
        int listY = y + 18;
        int maxVisible = 8;
        // Re-clamped every frame because a sort change or new data can shrink the list below the
        // stored offset.
        int maxScroll = Math.max(0, towns.size() - maxVisible);
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        card(graphics, x, listY, listWidth, maxVisible * rowHeight + 2);
        // Row i shows town i + scroll, and the loop stops early when fewer than eight towns
        // remain.
        for (int i = 0; i < maxVisible && i + scroll < towns.size(); i++) {
            JsonObject town = towns.get(i + scroll);
            String name = TownyClientState.string(town, "name", "?");
            boolean selected = name.equalsIgnoreCase(buildSel);
            boolean hover = inside(x + 2, listY + 1 + i * rowHeight, listWidth - 4, rowHeight - 2) && !modalActive();
            int rowY = listY + 2 + i * rowHeight;
            rect(graphics, x + 2, rowY - 1, listWidth - 4, rowHeight - 2, selected ? -13809030 : hover ? -14534822 : i % 2 == 0 ? -15062459 : -15392455);
            if (selected) border(graphics, x + 2, rowY - 1, listWidth - 4, rowHeight - 2, -14275);
            hits.add(new Hit(x + 2, rowY - 1, listWidth - 4, rowHeight - 2, "bsel", name, ""));
            int rank = TownyClientState.integer(town, "rank", 0);
            int count = TownyClientState.integer(town, "count", 0);
            // Rank icons and numbers only make sense in the server order, so the other sorts show
            // a dash instead.
            if (rank > 0 && rank <= 3 && buildSort == 0) icon(graphics, x + 5, rowY + 2, 1, rank == 1 ? TROPHY : STAR);
            else txt(graphics, rank > 0 && buildSort == 0 ? String.valueOf(rank) : "–", x + 8, rowY + 4, -6311732);
            boolean ownTown = TownyClientState.bool(town, "own", false);
            // The player's own town gets the same highlight colour as the selected one.
            txt(graphics, cut(name, 11), x + 26, rowY + 4, ownTown ? -14275 : selected ? -14275 : -854790);
            // A count of 0 means no ratings, so stars and averages appear only with at least one
            // rating.
            if (count > 0) {
                stars(graphics, x + 104, rowY + 4, TownyClientState.dbl(town, "avg", 0.0), 7);
                txt(graphics, String.format("%.1f", TownyClientState.dbl(town, "avg", 0.0)), x + 142, rowY + 4, -854790);
                txt(graphics, "(" + count + ")", x + 168, rowY + 4, -6311732);
                // The staff average is added at the right edge only when at least one staff rating
                // exists.
                if (TownyClientState.integer(town, "staffCount", 0) > 0) txt(graphics, "S" + String.format("%.1f", TownyClientState.dbl(town, "staffAvg", 0.0)), x + listWidth - 46, rowY + 4, -10958593);
            } else {
                txt(graphics, "Pas encore noté", x + 104, rowY + 4, -6311732);
            }
        }
        // The scroll buttons carry the step -1 or +1 as their argument and are disabled at each
        // end of the clamped range.
        button(graphics, x + listWidth + 4, listY, 16, 16, "▲", null, null, "scroll", "-1", "", scroll > 0);
        button(graphics, x + listWidth + 4, listY + 20, 16, 16, "▼", null, null, "scroll", "1", "", scroll < maxScroll);
        String lastTown = TownyTheme.lastVisit();
        // The last-visit shortcut appears only when that town exists in the builds data, and it
        // opens the rating form the same way the Noter button does.
        if (!lastTown.isEmpty() && buildTown(lastTown) != null) {
            boolean hover = inside(x, listY + maxVisible * rowHeight + 5, listWidth, 11) && !modalActive();
            txt(graphics, cut("Dernière visite : " + lastTown + " – cliquer pour noter", Math.max(20, listWidth / 6)), x, listY + maxVisible * rowHeight + 6, hover ? -10958593 : -14275);
            hits.add(new Hit(x, listY + maxVisible * rowHeight + 5, listWidth, 11, "brate", lastTown, ""));
        }

        // The detail column starts 28 pixels after the list, leaving room for the 16-pixel scroll
        // buttons placed 4 pixels past it.
        int detailX = x + listWidth + 28;
        int detailWidth = width - listWidth - 28;
        String selectedName = TownyClientState.string(selection, "name", "?");
        int selectedCount = TownyClientState.integer(selection, "count", 0);
        txt(graphics, cut(selectedName, Math.max(8, detailWidth / 6)), detailX, y, -14275);
        txt(graphics, cut("Maire " + TownyClientState.string(selection, "mayor", "?") + (TownyClientState.string(selection, "nation", "").isEmpty() ? "" : " · " + TownyClientState.string(selection, "nation", "")), Math.max(10, detailWidth / 6)), detailX, y + 11, -6311732);
        if (selectedCount > 0) {
            txt(graphics, String.format("%.1f", TownyClientState.dbl(selection, "avg", 0.0)), detailX, y + 24, -14275);
            stars(graphics, detailX + 24, y + 24, TownyClientState.dbl(selection, "avg", 0.0), 8);
            txt(graphics, selectedCount + " avis", detailX + 68, y + 24, -6311732);
            int staffCount = TownyClientState.integer(selection, "staffCount", 0);
            // The staff multiplier falls back to 3 when the builds object does not provide
            // "staffWeight".
            txt(graphics, staffCount > 0 ? "Staff : " + String.format("%.1f", TownyClientState.dbl(selection, "staffAvg", 0.0)) + " (" + staffCount + ")  x" + TownyClientState.integer(builds, "staffWeight", 3) : "Aucun avis du staff", detailX, y + 36, staffCount > 0 ? -10958593 : -6311732);
            JsonArray distribution = TownyClientState.array(selection, "dist");
            JsonArray distCount = TownyClientState.array(selection, "distN");
            // Bars run from five stars down to one; index 0 of "dist" and "distN" is one star, and
            // missing entries count as 0. Any positive fraction gets at least 2 pixels: 0.01 of a
            // 100-pixel bar draws 2 pixels, not 1.
            for (int star = 4; star >= 0; star--) {
                int barY = y + 48 + (4 - star) * 9;
                txt(graphics, String.valueOf(star + 1), detailX, barY, -6311732);
                int barWidth = detailWidth - 40;
                rect(graphics, detailX + 10, barY + 1, barWidth, 6, -15985114);
                double fraction = star < distribution.size() ? TownyClientState.dblAt(distribution, star, 0.0) : 0.0;
                if (fraction > 0) rect(graphics, detailX + 10, barY + 1, Math.max(2, (int) (barWidth * fraction)), 6, -14275);
                txt(graphics, String.valueOf(star < distCount.size() ? TownyClientState.intAt(distCount, star, 0) : 0), detailX + 14 + barWidth, barY, -6311732);
            }
            JsonArray categories = TownyClientState.array(builds, "categories");
            JsonArray categoryAverages = TownyClientState.array(selection, "cats");
            // Category names come from the builds object and averages from the selected town,
            // aligned by index and capped at six rows; a missing or zero average shows a dash.
            for (int i = 0; i < categories.size() && i < 6; i++) {
                int categoryY = y + 96 + i * 9;
                txt(graphics, cut(TownyClientState.strAt(categories, i, ""), 12), detailX, categoryY, -6311732);
                txt(graphics, i < categoryAverages.size() && TownyClientState.dblAt(categoryAverages, i, 0.0) > 0 ? String.format("%.1f", TownyClientState.dblAt(categoryAverages, i, 0.0)) : "–", detailX + detailWidth - 22, categoryY, -854790);
            }
        } else {
            txt(graphics, "Pas encore noté.", detailX, y + 28, -6311732);
            txt(graphics, "Soyez le premier à donner", detailX, y + 42, -6311732);
            txt(graphics, "votre avis sur ce build !", detailX, y + 52, -6311732);
        }
        // Teleport is offered when the town is either open or public; otherwise the button becomes
        // "noop" and carries the explanatory message as its argument.
        boolean open = TownyClientState.bool(selection, "open", false) || TownyClientState.bool(selection, "public", false);
        int actionY = y + 152;
        int buttonWidth2 = (detailWidth - 4) / 2;
        button(graphics, detailX, actionY, buttonWidth2, 18, open ? "Téléporter" : "Fermée", null, PIN, open ? "ask" : "noop", open ? "town_tp" : "Cette ville n'est pas ouverte : téléportation impossible.", open ? selectedName : "", open);
        // canRate defaults to true, so a town without the flag is rateable; when it is false, the
        // button carries the server's "reason" text instead of the town name.
        boolean canRate = TownyClientState.bool(selection, "canRate", true);
        button(graphics, detailX + buttonWidth2 + 4, actionY, buttonWidth2, 18, "Noter", null, STAR, canRate ? "brate" : "noop", canRate ? selectedName : TownyClientState.string(selection, "reason", ""), "", canRate);
        footer(graphics);
    }

    private void drawBuildRate(GuiGraphicsExtractor graphics) {
        open(440, 238);
        frame(graphics);
        header(graphics, "Noter un build", STAR);
        int x = px + 12;
        int y = py + 38;
        int width = pw - 24;
        JsonObject builds = TownyClientState.builds();
        JsonObject town = buildTown(rateTown);
        JsonArray categories = TownyClientState.array(builds, "categories");
        // The form needs both the town and at least one category; either missing shows the empty
        // state.
        if (town == null || categories.isEmpty()) {
            emptyState(graphics, x, y, width, "Ville introuvable.", "Revenez au classement.");
            footer(graphics);
            return;
        }
        txt(graphics, "Ville : " + TownyClientState.string(town, "name", rateTown), x, y, -14275);
        boolean staff = TownyClientState.bool(builds, "isStaff", false);
        int staffWeight = TownyClientState.integer(builds, "staffWeight", 3);
        txt(graphics, staff ? "Vos notes comptent x" + staffWeight + " (staff)." : "Notez de 1 à 5 étoiles. Re-cliquez une étoile pour l'effacer.", x, y + 11, staff ? -10958593 : -6311732);
        int categoryX = 120;
        int starWidth = 28;
        int rowY0 = y + 26;
        // At most six rows, matching the length of rateVals, so indexing rateVals[i] stays in
        // range.
        int visible = Math.min(6, categories.size());
        double sum = 0;
        int count = 0;
        for (int i = 0; i < visible; i++) {
            int currentY = rowY0 + i * 20;
            rect(graphics, x, currentY, width, 18, i % 2 == 0 ? -15062459 : -15392455);
            txt(graphics, cut(TownyClientState.strAt(categories, i, ""), 18), x + 8, currentY + 5, -854790);
            int value = rateVals[i];
            int hover = 0;
            // When the pointer is over a row, the last star cell containing it becomes the preview
            // value, which overrides the saved value for display only.
            for (int star = 1; star <= 5; star++) if (inside(x + categoryX + (star - 1) * starWidth, currentY, starWidth, 18) && !modalActive()) hover = star;
            int shown = hover > 0 ? hover : value;
            for (int star = 1; star <= 5; star++) {
                int starX = x + categoryX + (star - 1) * starWidth;
                txt(graphics, "★", starX + 10, currentY + 5, star <= shown ? (hover > 0 ? -8054 : -14275) : -11837566);
                // Each star hit carries the category index and the star number as strings.
                hits.add(new Hit(starX, currentY, starWidth, 18, "star", String.valueOf(i), String.valueOf(star)));
            }
            txt(graphics, value > 0 ? value + " / 5" : "pas de note", x + categoryX + 5 * starWidth + 10, currentY + 5, value > 0 ? -854790 : -6311732);
            if (value > 0) {
                sum += value;
                count++;
            }
        }
        int summaryY = rowY0 + visible * 20 + 6;
        // Averages only categories with a note: values 4, 0, 5 give 9 / 2 = 4.5.
        txt(graphics, count > 0 ? "Ma moyenne : " + String.format("%.1f", sum / count) + " / 5" : "Aucune note saisie", x, summaryY, count > 0 ? -14275 : -6311732);
        boolean canRate = TownyClientState.bool(town, "canRate", true);
        boolean alreadyRated = false;
        // The player counts as having rated already when any value in the town's "mine" array is
        // positive.
        for (JsonElement element : TownyClientState.array(town, "mine")) alreadyRated |= TownyClientState.number(element, 0) > 0;
        StringBuilder values = new StringBuilder();
        // Joins every visible value, zeros included, so 4, 0, 5 for town Foo becomes the action
        // "Foo;4,0,5".
        for (int i = 0; i < visible; i++) values.append(i == 0 ? "" : ",").append(rateVals[i]);
        String action = TownyClientState.string(town, "name", rateTown) + ";" + values;
        // Sending is allowed with at least one star, or with none when an earlier rating exists;
        // in that case the label reads "Retirer ma note" and all zeros are sent.
        boolean enableAction = canRate && (count > 0 || alreadyRated);
        button(graphics, x, summaryY + 14, 170, 18, count == 0 && alreadyRated ? "Retirer ma note" : alreadyRated ? "Mettre à jour ma note" : "Envoyer ma note", null, STAR, enableAction ? "act" : "noop", enableAction ? "build_rate" : (canRate ? "Choisissez au moins une étoile." : TownyClientState.string(town, "reason", "")), enableAction ? action : "", enableAction);
        if (!canRate) txt(graphics, cut(TownyClientState.string(town, "reason", ""), Math.max(20, width / 6)), x, summaryY + 38, -38037);
        footer(graphics);
    }

    private void drawRanking(GuiGraphicsExtractor graphics) {
        open(520, 256);
        frame(graphics);
        header(graphics, "Classement – Villes", TROPHY);
        int x = px + 12;
        int y = py + 38;
        int width = pw - 24;
        JsonObject ranking = TownyClientState.object(TownyClientState.data(), "ranking");
        JsonArray towns = TownyClientState.array(ranking, "towns");
        // Even with no ranking data, the button to the build ranking ("go" with "BUILDS") is still
        // offered.
        if (towns.isEmpty()) {
            emptyState(graphics, x, y, width, "Classement indisponible pour le moment.", "Aucune ville trouvée ou Towny ne l'a pas communiquée.");
            button(graphics, x, y + 60, 200, 18, "★ Classement des builds", null, null, "go", "BUILDS", "", true);
            footer(graphics);
            return;
        }
        gradBox(graphics, x, y, 120, 16, -12952948, -14534048);
        roundBorder(graphics, x, y, 120, 16, -14275);
        ctr(graphics, "Villes", x + 60, y + 4, -14275);
        button(graphics, x + 126, y, 190, 16, "★ Classement des builds", null, null, "go", "BUILDS", "", true);
        y += 20;
        rect(graphics, x, y, width, 14, -15985114);
        txt(graphics, "#", x + 8, y + 3, -6311732);
        txt(graphics, "VILLE", x + 30, y + 3, -6311732);
        txt(graphics, "MAIRE", x + width * 42 / 100, y + 3, -6311732);
        txt(graphics, "CITOYENS", x + width * 66 / 100, y + 3, -6311732);
        txt(graphics, "CHUNKS", x + width * 84 / 100, y + 3, -6311732);
        int rowHeight = 16;
        // Shows at most eight towns; "pos" falls back to the 1-based row index, and positions 1 to
        // 3 get icons.
        for (int i = 0; i < towns.size() && i < 8; i++) {
            JsonObject town = obj(towns.get(i));
            boolean mine = TownyClientState.bool(town, "mine", false);
            int rowY = y + 16 + i * rowHeight;
            rect(graphics, x, rowY, width, rowHeight - 2, mine ? -13940102 : i % 2 == 0 ? -15062459 : -15392455);
            int position = TownyClientState.integer(town, "pos", i + 1);
            if (position <= 3) icon(graphics, x + 4, rowY + 3, 1, position == 1 ? TROPHY : STAR);
            else txt(graphics, String.valueOf(position), x + 8, rowY + 3, -6311732);
            // The name is cut to width * 38 / 100 / 6 characters with integer division, at least
            // 8: a width of 496 allows 31.
            txt(graphics, cut(TownyClientState.string(town, "name", "?"), Math.max(8, width * 38 / 100 / 6)), x + 30, rowY + 3, mine ? -14275 : -854790);
            txt(graphics, cut(TownyClientState.string(town, "mayor", "?"), 14), x + width * 42 / 100, rowY + 3, -6311732);
            txt(graphics, String.valueOf(TownyClientState.integer(town, "members", 0)), x + width * 70 / 100, rowY + 3, -854790);
            txt(graphics, String.valueOf(TownyClientState.integer(town, "claims", 0)), x + width * 87 / 100, rowY + 3, -854790);
        }
        footer(graphics);
    }

    private JsonObject nationData() {
        return TownyClientState.object(TownyClientState.data(), "nation");
    }

    /** Parses an "#RRGGBB" colour into an opaque ARGB value, or returns the fallback. */
    private static int hexColor(String hex, int fallback) {
        try {
            // Every "#" is removed, not just a leading one; any length other than six digits
            // returns the fallback, and non-hex digits throw and are caught below. Full alpha is
            // ORed in, so "#FF8800" becomes 0xFFFF8800.
            String digits = hex == null ? "" : hex.replace("#", "").trim();
            return digits.length() == 6 ? 0xff000000 | Integer.parseInt(digits, 16) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String duration(long minutes) {
        // 135 gives "2 h 15", 60 gives "1 h 00", and 45 gives "45 min".
        return minutes >= 60L ? minutes / 60L + " h " + String.format("%02d", minutes % 60L) : minutes + " min";
    }

    /**
     * Takes epoch milliseconds; 0 or less gives a dash. Times under two minutes, including future
     * times that yield negative minutes, read "à l'instant". 150 minutes gives "2 h", and 3000
     * minutes (50 h) gives "2 j".
     */
    private static String ago(long timestamp) {
        if (timestamp <= 0L) {
            return "—";
        }
        long minutes = (System.currentTimeMillis() - timestamp) / 60000L;
        if (minutes < 2L) {
            return "à l'instant";
        }
        if (minutes < 60L) {
            return minutes + " min";
        }
        long hours = minutes / 60L;
        return hours < 24L ? hours + " h" : hours / 24L + " j";
    }

    private static String moneyD(double amount) {
        // Formats through String.valueOf before delegating, so 12.5 is passed to money as "12.5".
        return money(String.valueOf(amount));
    }

    private void bar(GuiGraphicsExtractor graphics, int x, int y, int w, int h, double fraction, int color) {
        gradBox(graphics, x, y, w, h, -16380904, -15985114);
        roundBorder(graphics, x, y, w, h, -14007192);
        // Clamps the fraction to 0..1 and fills the inner w - 2 pixels: w 102 at 0.5 fills 50, and
        // a fraction below 1/(2(w-2)) rounds to nothing.
        int filled = (int) Math.round((w - 2) * Math.max(0.0, Math.min(1.0, fraction)));
        if (filled > 0) {
            graphics.fillGradient(x + 1, y + 1, x + 1 + filled, y + h - 1, shade(color, 1.15F), shade(color, 0.8F));
        }
    }

    private void miniCard(GuiGraphicsExtractor graphics, int x, int y, int w, int h, String label, String value, int color) {
        card(graphics, x, y, w, h);
        rect(graphics, x + 1, y + 2, 2, h - 4, color);
        txt(graphics, cut(label, Math.max(4, w / 6)), x + 7, y + 4, -6311732);
        // Text is cut to w / 6 characters, at least 4. When color equals the label's constant, the
        // value switches to another constant so label and value never share a colour.
        txt(graphics, cut(value, Math.max(4, w / 6)), x + 7, y + 15, color == -6311732 ? -854790 : color);
    }

    /**
     * Shares the scroll field with drawBuilds; the down button is placed so its bottom edge sits
     * on bottom.
     */
    private void scrollButtons(GuiGraphicsExtractor graphics, int x, int top, int bottom, int maxScroll) {
        button(graphics, x, top, 16, 16, "▲", null, null, "scroll", "-1", "", scroll > 0);
        button(graphics, x, bottom - 16, 16, 16, "▼", null, null, "scroll", "1", "", scroll < maxScroll);
    }

}
