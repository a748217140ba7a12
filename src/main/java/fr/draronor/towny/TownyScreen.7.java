/*
 * Draws three town panels (bank, quests and member statistics), each rebuilt on every frame from
 * the JSON snapshot held by TownyClientState. Every draw method follows the same order: open,
 * frame and header, then an early empty state when there is no town, then cards, list and buttons,
 * and footer last on both paths. Labels that depend on time are carried forward between syncs by
 * adding the time elapsed since TownyClientState.lastUpdate(). Buttons are given an action kind
 * and a value, such as focus/town_deposit or ssort/contrib, rather than callbacks. The fields
 * scroll, statsSort, questTab and inputAction keep their values across frames.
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

    private int px;
    private int py;
    private int pw;

    // Sprite pixels
    private static final String[] TROPHY = {
            "yyyyyyyy", "yYyyyyYy", ".yyyyyy.", "..yyyy..", "...yy...", "...yy...", "..YYYY..", ".YYYYYY."
    };
    /**
     * Each sprite is eight strings of eight characters, passed to header, icon and button.
     */
    private static final String[] COIN = {
            "..yyyy..", ".yyYYyy.", "yyYyyyYy", "yyYyyyYy", "yyYyyyYy", ".yyYYyy.", "..yyyy..", "........"
    };
    private static final String[] STAR = {
            "...yy...", "...yy...", "yyyyyyyy", ".yyyyyy.", "..yyyy..", "..yyyy..", ".yy..yy.", "yy....yy"
    };
    private static final String[] GOLDCHEST = {
            "........", ".dddddd.", "dyyyyyyd", "dddyyddd", "dyyyyyyd", "dyyyyyyd", "dddddddd", "........"
    };
    private static final String[] SCROLLI = {
            "wwwwwww.", "wDDDDDw.", "wwwwwww.", "wDDDDDw.", "wwwwwww.", "wDDDDDw.", "wwwwwww.", "........"
    };
    private static final String[] CHARTI = {
            "........", ".....gg.", ".....gg.", "..bb.gg.", "..bb.gg.", "yy.bbgg.", "yyybbgg.", "yyybbgg."
    };

    // Saisie en cours et défilement des listes
    private String inputAction = null;
    /**
     * One scroll offset serves all three lists, so each draw method clamps it again against its
     * own list before use. A value left over from a longer list therefore cannot index past a
     * shorter one.
     */
    private int scroll = 0;
    // Page stats : colonne de tri (play | last | contrib)
    private String statsSort = "play";
    // Page quêtes : onglet (daily | perm)
    private String questTab = "daily";

    /**
     * Paints the bank page: four summary cards, a balance curve on the left, paged transaction
     * history on the right, a fee line, then either the deposit and withdraw buttons or the input
     * row.
     */
    private void drawBank(GuiGraphicsExtractor g) {
        open(520, 256);
        frame(g);
        header(g, "Banque de ville – Détails", COIN);
        int x = px + 12, y = py + 38, pw2 = pw - 24;

        if (!hasTown()) {
            emptyState(g, x, y, pw2, "Vous devez avoir une ville pour consulter sa banque.", "");
            footer(g);
            return;
        }
        JsonObject b = TownyClientState.object(TownyClientState.data(), "bank");
        double balance = b.has("balance") ? b.get("balance").getAsDouble() : 0;
        double dailyCost = b.has("dailyCost") ? b.get("dailyCost").getAsDouble() : 0;
        // A default of -1 keeps the Autonomy card on its "< 1 jour" branch when the server sends
        // no value.
        double daysLeft = b.has("daysLeft") ? b.get("daysLeft").getAsDouble() : -1;
        // The server's "now" anchors every server timestamp; without it the local clock is used.
        long now = b.has("now") ? b.get("now").getAsLong() : System.currentTimeMillis();
        long nextMs = b.has("nextMs") ? b.get("nextMs").getAsLong() : 0L;
        // Prochain prélèvement décompté en temps réel, entre deux synchros.
        long tick = System.currentTimeMillis() - TownyClientState.lastUpdate();
        // The remaining time is the server gap minus the local time since sync. With nextMs = now
        // + 3600000 and tick = 600000, spanLabel receives 3000000 ms.
        String nextLabel = nextMs == 0 ? "?" : "dans " + spanLabel(nextMs - now - tick);

        // --- 4 stat-cards ---
        int cw = (pw2 - 18) / 4;
        miniCard(g, x, y, cw, 28, "Solde", moneyD(balance), 0xFF63E06B);
        miniCard(g, x + cw + 6, y, cw, 28, "Coût par jour", moneyD(dailyCost), dailyCost > 0 ? 0xFFFF6B6B : 0xFF9FB0CC);
        miniCard(g, x + (cw + 6) * 2, y, cw, 28, "Prochain prélèvement", nextLabel, 0xFF58C8FF);
        // No cost shows "Aucun frais". Otherwise the value is the day count, or "< 1 jour", and it
        // turns red below three days.
        miniCard(g, x + (cw + 6) * 3, y, pw2 - (cw + 6) * 3, 28, "Autonomie",
                dailyCost <= 0 ? "Aucun frais" : (daysLeft < 1 ? "< 1 jour" : String.format("%.0f jour(s)", daysLeft)),
                daysLeft < 3 && dailyCost > 0 ? 0xFFFF6B6B : 0xFFF2F4FA);

        // --- Graphe (avec axes) + historique à droite ---
        int top = y + 34;
        // The chart takes 54% of the width and the history list takes the rest after an 8-pixel
        // gap.
        int chartW = pw2 * 54 / 100, ch = 88;
        int listX = x + chartW + 8, listW = pw2 - chartW - 8;
        card(g, x, top, chartW, ch);

        JsonArray pts = TownyClientState.array(b, "points");
        List<double[]> series = new ArrayList<>();
        for (JsonElement e : pts) {
            // Each point is a [time, balance] pair; missing entries read as 0.
            JsonArray a = e.getAsJsonArray();
            series.add(new double[]{TownyClientState.dblAt(a, 0, 0), TownyClientState.dblAt(a, 1, 0)});
        }
        // The closing point sits at the server time moved forward by tick, so the curve always
        // ends at the current balance.
        series.add(new double[]{now + tick, balance}); // le solde courant clôt la courbe

        int gx = x + 44, gy = top + 8;
        // With ch = 88, plotH is 64 after an 8-pixel top margin and a 16-pixel band for the time
        // labels.
        int plotW = chartW - 44 - 8, plotH = ch - 8 - 16;
        // There are at least two points once the history holds any point, because the current
        // balance is always appended.
        if (series.size() < 2) {
            ctr(g, "Pas encore d'historique.", x + chartW / 2, top + 30, 0xFF9FB0CC);
            ctr(g, "Il se remplit à chaque transaction.", x + chartW / 2, top + 44, 0xFF9FB0CC);
        } else {
            double t0 = series.get(0)[0];
            double t1 = series.get(series.size() - 1)[0];
            if (t1 - t0 < 60000)
                t1 = t0 + 60000; // fenêtre minimale d'1 min : un seul point ne sature pas l'axe
            double vmin = Double.MAX_VALUE, vmax = -Double.MAX_VALUE;
            for (double[] p : series) {
                vmin = Math.min(vmin, p[1]);
                vmax = Math.max(vmax, p[1]);
            }
            // A flat series would make vmax - vmin zero and divide by zero further down, so the
            // range is widened by 1 on each side. The 8% padding then keeps the line away from the
            // edges.
            if (vmax - vmin < 1) {
                vmin -= 1;
                vmax += 1;
            }
            double pad = (vmax - vmin) * 0.08;
            vmin -= pad;
            vmax += pad;
            // axes + 3 lignes de grille
            rect(g, gx - 1, gy, 1, plotH, 0xFF2A4468);
            rect(g, gx - 1, gy + plotH, plotW + 1, 1, 0xFF2A4468);
            for (int k = 1; k < 4; k++)
                rect(g, gx, gy + plotH * k / 4, plotW, 1, 0x18FFFFFF);
            // courbe : dégradé sous la courbe + barre par colonne
            int prevPy = -1, idx = 0;
            // One time sample per pixel column. Each column holds the value of the last point at
            // or before its time, which draws a step curve.
            for (int i = 0; i < plotW; i++) {
                double ti = t0 + (t1 - t0) * i / Math.max(1, plotW - 1);
                // idx only moves forward, so this relies on the points arriving in ascending time
                // order.
                while (idx + 1 < series.size() && series.get(idx + 1)[0] <= ti)
                    idx++;
                double vi = series.get(idx)[1];
                // The value is mapped linearly onto the plot height, with larger values higher up.
                // With vmin 90, vmax 110, plotH 64 and vi 100, py2 = gy + 32.
                int py2 = gy + plotH - (int) Math.round((vi - vmin) / (vmax - vmin) * plotH);
                // Clamped to the plot so a rounding step cannot draw on the axis or above the top.
                py2 = Math.max(gy, Math.min(gy + plotH - 1, py2));
                g.fillGradient(gx + i, py2, gx + i + 1, gy + plotH, 0x3855E0E0, 0x0855E0E0);
                // The first column has no previous height and draws a single point. Later columns
                // draw a vertical run from the previous height to the current one, so sudden jumps
                // stay joined.
                int pyFrom = prevPy < 0 ? py2 : Math.min(prevPy, py2);
                int pyTo = prevPy < 0 ? py2 : Math.max(prevPy, py2);
                rect(g, gx + i, pyFrom, 1, pyTo - pyFrom + 2, 0xFF58C8FF); // relie les bonds entre colonnes
                prevPy = py2;
            }
            // libellés axes
            txt(g, compact(vmax), x + 6, gy - 2, 0xFF9FB0CC);
            txt(g, compact(vmin), x + 6, gy + plotH - 8, 0xFF9FB0CC);
            // The left label gives the length of the window, which is at least one minute because
            // of the earlier extension.
            txt(g, "il y a " + spanLabel((long) (t1 - t0)), gx, gy + plotH + 4, 0xFF9FB0CC);
            String maintenant = "maintenant";
            txt(g, maintenant, gx + plotW - font.width(maintenant), gy + plotH + 4, 0xFF9FB0CC);
        }

        // --- Historique avec pagination ---
        JsonArray hist = TownyClientState.array(b, "history");
        int rowH = 16, rows = 5;
        card(g, listX, top, listW, ch);
        int maxScroll = Math.max(0, hist.size() - rows);
        // Clamping happens before the empty check, so an empty history forces scroll to 0.
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        if (hist.isEmpty()) {
            ctr(g, "Aucune transaction", listX + listW / 2 - 8, top + 34, 0xFF9FB0CC);
            ctr(g, "enregistrée pour l'instant.", listX + listW / 2 - 8, top + 46, 0xFF9FB0CC);
        }
        for (int i = 0; i < rows && i + scroll < hist.size(); i++) {
            JsonObject it = obj(hist.get(i + scroll));
            int ry = top + 4 + i * rowH;
            rect(g, listX + 2, ry, listW - 22, rowH - 1, i % 2 == 0 ? 0xFF1A2A45 : 0xFF152139);
            double a = it.has("amount") ? it.get("amount").getAsDouble() : 0;
            String amt = (a >= 0 ? "+" : "-") + moneyD(Math.abs(a));
            txt(g, cut(amt, 9), listX + 6, ry + 4, a >= 0 ? 0xFF63E06B : 0xFFFF6B6B);
            // The server timestamp is moved onto the local clock by the offset between server and
            // client time before ago formats it.
            long ago = it.has("t") ? it.get("t").getAsLong() - (now - System.currentTimeMillis()) : 0L;
            String agoS = ago(ago);
            txt(g, agoS, listX + listW - 24 - font.width(agoS), ry + 4, 0xFF9FB0CC);
            // The free pixel width between the amount and the age is divided by 6 to give the
            // budget for cut, with a floor of 4.
            int wmax = Math.max(4, (listW - 24 - 58 - font.width(agoS)) / 6); // ancré juste après le montant
            txt(g, cut(TownyClientState.string(it, "who", "?"), wmax), listX + 58, ry + 4, 0xFFF2F4FA);
        }
        scrollButtons(g, listX + listW - 18, top + 2, top + ch - 2, maxScroll);

        // --- méta + actions ---
        double upkeep = b.has("upkeep") ? b.get("upkeep").getAsDouble() : 0;
        double penalty = b.has("penalty") ? b.get("penalty").getAsDouble() : 0;
        double nation = b.has("nationTax") ? b.get("nationTax").getAsDouble() : 0;
        // The fee line is cut to a budget of one sixth of the width, and never less than 20.
        txt(g, cut("Frais/jour : entretien " + moneyD(upkeep) + " · pénalité " + moneyD(penalty)
                + " · taxe nation " + moneyD(nation), Math.max(20, pw2 / 6)), x, top + ch + 5, 0xFF9FB0CC);

        int by = top + ch + 17;
        // While inputAction is set, the input row takes the place of both buttons.
        if (inputAction != null) {
            inputRow(g, by - 4);
        } else {
            int hw = (pw2 - 8) / 2;
            button(g, x, by, hw, 20, "Déposer de l'argent", null, COIN, "focus", "town_deposit", "", true);
            button(g, x + hw + 8, by, pw2 - hw - 8, 20, "Retirer de l'argent", null, GOLDCHEST, "focus",
                    "town_withdraw", "", true);
        }
        footer(g);
    }

    /**
     * Paints the quest page. questTab picks either the daily list under quests.daily or the
     * permanent list under quests, and each row shows an icon, the title, the reward, a progress
     * bar and a claim button or a claimed marker.
     */
    private void drawQuests(GuiGraphicsExtractor g) {
        open(520, 256);
        frame(g);
        header(g, "Quêtes & objectifs de ville", SCROLLI);
        int x = px + 12, y = py + 38, pw2 = pw - 24;
        if (!hasTown()) {
            emptyState(g, x, y, pw2, "Rejoignez ou créez une ville pour relever des objectifs.", "");
            footer(g);
            return;
        }
        JsonObject q = TownyClientState.object(TownyClientState.data(), "quests");
        boolean daily = questTab.equals("daily");
        JsonObject dq = TownyClientState.object(q, "daily");
        JsonArray list = daily ? TownyClientState.array(dq, "list") : TownyClientState.array(q, "list");
        // canClaim gates every claim button and also dims the header text.
        boolean open = TownyClientState.bool(q, "canClaim", false);
        int done = 0;
        for (JsonElement e : list)
            if (TownyClientState.bool(obj(e), "claimed", false))
                done++;
        // delta is in seconds because resetIn is in seconds. With resetIn = 7200 and delta = 120,
        // resetM = 7080 / 60 = 118 minutes, and a countdown that has run out is held at 0.
        long delta = (System.currentTimeMillis() - TownyClientState.lastUpdate()) / 1000L;
        long resetM = Math.max(0, (dq.has("resetIn") ? dq.get("resetIn").getAsLong() - delta : 0) / 60);
        String head = daily
                ? "Quotidiennes : " + done + "/" + list.size() + " · renouvellement dans " + duration(resetM)
                : "Permanentes : " + done + "/" + list.size() + " réclamées";
        txt(g, cut(head, Math.max(12, (pw2 - 214) / 6)), x, y, open ? 0xFFF2F4FA : 0xFF9FB0CC);
        int tw = 104;
        // A leading dot marks the active tab; both buttons send the qtab action with the tab key.
        button(g, x + pw2 - tw * 2 - 6, y - 4, tw, 14, (daily ? "● " : "") + "Quotidiennes", null, null, "qtab", "daily", "",
                true);
        button(g, x + pw2 - tw, y - 4, tw, 14, (daily ? "" : "● ") + "Permanentes", null, null, "qtab", "perm", "", true);
        int rowH = 30, rows = 5;
        int ly = y + 12, lh = rows * rowH + 4;
        card(g, x, ly, pw2, lh);
        int maxScroll = Math.max(0, list.size() - rows);
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        if (list.isEmpty())
            ctr(g, TownyClientState.bool(daily ? dq : q, "enabled", true) ? "Aucune quête configurée sur ce serveur."
                    : "Les quêtes sont désactivées.", x + pw2 / 2, ly + lh / 2 - 4, 0xFF9FB0CC);
        for (int i = 0; i < rows && i + scroll < list.size(); i++) {
            JsonObject it = obj(list.get(i + scroll));
            int ry = ly + 2 + i * rowH;
            boolean claimed = TownyClientState.bool(it, "claimed", false);
            // target defaults to 1, so a quest without one is ready as soon as progress reaches 1.
            double target = it.has("target") ? it.get("target").getAsDouble() : 1;
            double progress = it.has("progress") ? it.get("progress").getAsDouble() : 0;
            // Ready means the target is reached and the quest is not yet claimed; this choice
            // drives the icon, the colors and the button.
            boolean ready = progress >= target && !claimed;
            rect(g, x + 2, ry, pw2 - 26, rowH - 2, i % 2 == 0 ? 0xFF1A2A45 : 0xFF152139);
            icon(g, x + 6, ry + 3, 1, claimed ? STAR : (ready ? GOLDCHEST : SCROLLI));
            txt(g, cut(TownyClientState.string(it, "title", "Quête"), Math.max(10, (pw2 - 140) / 6)), x + 18, ry + 3,
                    claimed ? 0xFF63E06B : (ready ? 0xFFFFC83D : 0xFFF2F4FA));
            String rew = TownyClientState.string(it, "reward", "");
            if (!rew.isEmpty())
                txt(g, cut("Récompense : " + rew, Math.max(10, (pw2 - 140) / 6)), x + 18, ry + 13, 0xFF9FB0CC);
            // bx is the button's top edge and rxx its left edge, 26 pixels from the right to leave
            // room for the scroll buttons.
            int bw = 76, bx = ry + 4, rxx = x + pw2 - bw - 26;
            String pr = (int) progress + " / " + (int) target;
            // The bar fills the space between the title column and the progress text, and is at
            // least 30 wide.
            int barW = Math.max(30, rxx - 8 - font.width(pr) - 6 - (x + 18));
            // A target of zero or less shows a full bar instead of dividing by it.
            bar(g, x + 18, ry + 22, barW, 5, target <= 0 ? 1 : progress / target,
                    claimed ? 0xFF63E06B : (ready ? 0xFFFFC83D : 0xFF58C8FF));
            txt(g, pr, x + 18 + barW + 6, ry + 20, 0xFF9FB0CC);
            if (claimed) {
                txt(g, "✔ Réclamée", rxx + 6, bx + 6, 0xFF63E06B);
            } else {
                // Only a ready quest with canClaim sends act with the tab's claim action and the
                // quest id. Otherwise the button sends noop, carries the reason text in the action
                // slot and is drawn disabled.
                button(g, rxx, bx, bw, 20, "Réclamer", null, null, (ready && open) ? "act" : "noop",
                        ready && open ? (daily ? "quest_claim_daily" : "quest_claim") : (ready
                                ? "Seul le maire peut réclamer."
                                : "Objectif pas encore atteint."),
                        ready && open ? TownyClientState.string(it, "id", "") : "", ready && open);
            }
        }
        scrollButtons(g, x + pw2 - 20, ly + 2, ly + lh - 2, maxScroll);
        footer(g);
    }

    /**
     * Paints the statistics page: four summary cards, then a member ranking sorted by statsSort
     * with five rows per page and three buttons that change the sort.
     */
    private void drawStats(GuiGraphicsExtractor g) {
        open(520, 256);
        frame(g);
        header(g, "Statistiques de la ville", CHARTI);
        int x = px + 12, y = py + 38, pw2 = pw - 24;
        if (!hasTown()) {
            emptyState(g, x, y, pw2, "Rejoignez ou créez une ville pour voir ses statistiques.", "");
            footer(g);
            return;
        }
        JsonObject st = TownyClientState.object(TownyClientState.data(), "stats");
        JsonArray members = TownyClientState.array(st, "members");
        // The total takes the larger of the listed members and the town's membersCount, so the
        // active count never reads above it.
        int total = Math.max(members.size(), TownyClientState.integer(town(), "membersCount", members.size()));

        // --- 4 stat-cards ---
        int cw = (pw2 - 18) / 4;
        long totalMin = st.has("totalPlayMinutes") ? st.get("totalPlayMinutes").getAsLong() : 0;
        double totalContrib = st.has("totalContributed") ? st.get("totalContributed").getAsDouble() : 0;
        miniCard(g, x, y, cw, 28, "Citoyens actifs (7 j)", TownyClientState.integer(st, "active7d", 0) + " / " + total, 0xFF63E06B);
        miniCard(g, x + cw + 6, y, cw, 28, "En ligne", String.valueOf(TownyClientState.integer(town(), "onlineCount", 0)), 0xFF58C8FF);
        miniCard(g, x + (cw + 6) * 2, y, cw, 28, "Temps de jeu total", duration(totalMin), 0xFF9FB0CC);
        miniCard(g, x + (cw + 6) * 3, y, pw2 - (cw + 6) * 3, 28, "Contributions", moneyD(totalContrib), 0xFFFFC83D);

        // --- Classement triable (défaut : temps de jeu) ---
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : members)
            rows.add(obj(e));
        // statsSort is copied into a final local so the comparator lambda can capture it.
        final String s = statsSort;
        // Every order is descending because b is compared with a, and missing fields count as 0.
        // Any key other than last or contrib falls back to play time. With play times 30, 120 and
        // 45, the order is 120, 45, 30.
        rows.sort((a, b) -> switch (s) {
            case "last" -> Long.compare(b.has("lastOnline") ? b.get("lastOnline").getAsLong() : 0,
                    a.has("lastOnline") ? a.get("lastOnline").getAsLong() : 0);
            case "contrib" -> Double.compare(b.has("contributed") ? b.get("contributed").getAsDouble() : 0,
                    a.has("contributed") ? a.get("contributed").getAsDouble() : 0);
            default -> Long.compare(b.has("playMinutes") ? b.get("playMinutes").getAsLong() : 0,
                    a.has("playMinutes") ? a.get("playMinutes").getAsLong() : 0);
        });

        int top = y + 34;
        int rowH = 16, rows2 = 5;
        int lh = 16 + rows2 * rowH + 4;
        card(g, x, top, pw2, lh);
        rect(g, x + 2, top + 2, pw2 - 24, 12, 0xFF0C1626);
        txt(g, "#", x + 8, top + 4, 0xFF9FB0CC);
        txt(g, "CITOYEN", x + 26, top + 4, 0xFF9FB0CC);
        // The header of the active sort column is drawn in gold.
        txt(g, "TEMPS DE JEU", x + pw2 * 36 / 100, top + 4, s.equals("play") ? 0xFFFFC83D : 0xFF9FB0CC);
        txt(g, "DERNIÈRE CO.", x + pw2 * 56 / 100, top + 4, s.equals("last") ? 0xFFFFC83D : 0xFF9FB0CC);
        txt(g, "CONTRIBUÉ", x + pw2 * 76 / 100, top + 4, s.equals("contrib") ? 0xFFFFC83D : 0xFF9FB0CC);
        int ly = top + 16;
        int maxScroll = Math.max(0, rows.size() - rows2);
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        for (int i = 0; i < rows2 && i + scroll < rows.size(); i++) {
            JsonObject it = rows.get(i + scroll);
            // The rank counts from the top of the whole sorted list, not from the visible page, so
            // scrolling keeps the numbering right.
            int rank = i + scroll + 1, ry = ly + i * rowH;
            rect(g, x + 2, ry, pw2 - 24, rowH - 1, i % 2 == 0 ? 0xFF1A2A45 : 0xFF152139);
            // Rank 1 gets the trophy, ranks 2 and 3 the star, and all others their number.
            if (rank <= 3)
                icon(g, x + 5, ry + 4, 1, rank == 1 ? TROPHY : STAR);
            else
                txt(g, String.valueOf(rank), x + 8, ry + 4, 0xFF9FB0CC);
            boolean online = TownyClientState.bool(it, "online", false);
            rect(g, x + 22, ry + 5, 4, 4, online ? 0xFF63E06B : 0xFF6B7488);
            txt(g, cut(TownyClientState.string(it, "name", "?"), 12), x + 30, ry + 4, 0xFFF2F4FA);
            txt(g, duration(it.has("playMinutes") ? it.get("playMinutes").getAsLong() : 0), x + pw2 * 36 / 100, ry + 4, 0xFFF2F4FA);
            // Online members show "En ligne" instead of the time since their last login.
            txt(g, online ? "En ligne" : ago(it.has("lastOnline") ? it.get("lastOnline").getAsLong() : 0), x + pw2 * 56 / 100,
                    ry + 4, online ? 0xFF63E06B : 0xFF9FB0CC);
            txt(g, moneyD(it.has("contributed") ? it.get("contributed").getAsDouble() : 0), x + pw2 * 76 / 100, ry + 4,
                    0xFFFFC83D);
        }
        scrollButtons(g, x + pw2 - 20, top + 2, top + lh - 2, maxScroll);
        int tr = top + lh + 6;
        int tw = (pw2 - 12) / 3;
        // Each sort button sends ssort with the key that the comparator above switches on.
        button(g, x, tr, tw, 18, "Tri : temps de jeu", null, null, "ssort", "play", "", true);
        button(g, x + tw + 6, tr, tw, 18, "Tri : contributions", null, null, "ssort", "contrib", "", true);
        button(g, x + (tw + 6) * 2, tr, pw2 - (tw + 6) * 2, 18, "Tri : connexion", null, null, "ssort", "last", "", true);
        footer(g);
    }

}
