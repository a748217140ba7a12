/*
 * Keeps up to four popup cards, created or refreshed by push() and xp(), and draws them every HUD
 * frame through extract(), which is registered via HudTop. A card's key is id, or title when id is
 * null, joined to the title. A new call whose key matches a card still inside its ttl rewrites
 * that card and restarts its timer. xp() also keeps a per-key XP sum over a one-minute window and
 * adds money amounts parsed from its lines. When expiry empties the list, those sums and the
 * profile's earned money are reset.
 */
package fr.draronor.unified.notify;

import fr.draronor.jobs.gain.ProfileStore;
import fr.draronor.unified.UnifiedConfig;
import fr.draronor.unified.hud.HudTop;
import fr.draronor.unified.ui.Paint;
import fr.draronor.unified.ui.UiTheme;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Popups empilees en haut a droite : gain d'XP, niveau, quete, argent, info.
 * Glissement a l'apparition, fondu a la sortie.
 *
 * <p>Rendu en HUD, place apres celui de JourneyMap via {@link HudTop}.
 *
 * <p>De-dup : une popup encore visible dont la CLE revient est reutilisee
 * (contenu mis a jour, timer relance) au lieu d'en creer une nouvelle.
 */
public final class Notifications {
    /**
     * Kind codes select the accent color in accentFor and decide where earnedOf reads money from.
     * xp() always stores XP, whatever the caller pushed before.
     */
    public static final int XP = 0, LEVEL = 1, QUEST = 2, MONEY = 3, INFO = 4;

    /**
     * Card width in unscaled units; extract multiplies it by the scale percentage, so at 150 a
     * card spans 297 units.
     */
    private static final int CARD_W = 198;
    private static final long MERGE_MS = 3500;
    /** Duree par defaut d'une popup. */
    private static final long DEFAULT_TTL = 4200;
    /** Fenetre du total cumule sur une popup XP. */
    private static final long TOTAL_MS = 60_000;

    private static final class Entry {
        String id; int kind; String title; String subtitle; int accent;
        /**
         * -1 means no progress bar: both the height formula and draw() add a bar only when
         * progress >= 0.
         */
        float progress = -1f;
        List<String> lines = new ArrayList<>();
        /**
         * born drives the slide-in and is never reset by a merge; updated drives expiry and fade
         * and is reset on every merge.
         */
        long born, updated;
        long ttl = DEFAULT_TTL;
        /** Total XP cumule sur la fenetre : colonne droite de la premiere ligne. */
        double total;
        boolean hasXp;
        /** Argent recu pendant cette popup. */
        double earned;
    }

    /** Cumul XP par cle sur {@link #TOTAL_MS}. Nettoye a chaque appel de xp(). */
    private static final class Total { double sum; long at; }

    /**
     * New cards are appended, so index 0 holds the oldest card. It is drawn at the top and dropped
     * first once more than four exist.
     */
    private static final List<Entry> LIST = Collections.synchronizedList(new ArrayList<>());
    /**
     * One running XP sum per card key, keyed exactly like Entry.id.
     */
    private static final Map<String, Total> TOTAL = new HashMap<>();
    /** Somme d'argent lue dans une ligne ; une ligne contenant "XP" ne compte jamais. */
    private static double moneyOf(String line) {
        if (line == null || line.isEmpty()) return 0;
        // Upper-casing with Locale.ROOT also excludes "xp" or "Xp", including the "+N XP" line
        // that xp() builds itself.
        if (line.toUpperCase(Locale.ROOT).contains("XP")) return 0;
        // Keeps digits and dots and turns commas into dots, so "+12,50" becomes "12.50" and parses
        // to 12.5. "1.234,5" becomes "1.234.5", which fails to parse and yields 0 through the
        // catch.
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if ((c >= '0' && c <= '9') || c == '.') b.append(c);
            else if (c == ',') b.append('.');
        }
        try {
            return b.length() == 0 ? 0 : Double.parseDouble(b.toString());
        } catch (NumberFormatException e) { return 0; }
    }

    /** Somme d'argent de la popup : remunerations accumulees pour une popup
     * XP, gains du profil pour une popup de monnaie, 0 sinon. */
    private static double earnedOf(Entry e) {
        if (e.kind == XP) return e.earned;               // remunerations accumulees
        // For MONEY the amount comes from ProfileStore, not from the entry, so every visible money
        // card shows the same profile total.
        return e.kind == MONEY && ProfileStore.hasMoney() ? ProfileStore.earned() : 0;
    }
    /**
     * volatile, so a mark written on one thread is seen by a later check on another without
     * locking; title and time are two separate writes.
     */
    private static volatile String bridgeTitle = "";
    private static volatile long bridgeAt;
    /** Dernier gain XP vu dans le chat. */
    private static volatile String chatTitle = "";
    private static volatile long chatAt;
    /** Une popup a ete rendue : a la disparition de la derniere, les
     * compteurs sont remis a zero. */
    private static volatile boolean visible;

    private Notifications() {}

    /**
     * Works whether it runs before or after HudTop.flush(): an early call is queued, a later one
     * is attached at once.
     */
    public static void register() {
        HudTop.register(Identifier.fromNamespaceAndPath("draronor_unified", "notifications"),
            Notifications::extract);
    }

    /**
     * QUEST uses a fixed color literal rather than a theme field, so only that kind ignores the
     * current theme; unknown kinds get the dim text color.
     */
    private static int accentFor(int kind, UiTheme t) {
        return switch (kind) {
            case XP -> t.accent;
            case LEVEL -> t.gold;
            case QUEST -> 0xFF5FD3C4;
            case MONEY -> t.good;
            default -> t.textDim;
        };
    }

    public static void push(int kind, String id, String title, String subtitle, float progress,
                            java.util.List<String> lines) {
        push(kind, id, title, subtitle, progress, lines, DEFAULT_TTL);
    }

    public static synchronized void push(int kind, String id, String title, String subtitle,
                                         float progress, java.util.List<String> lines, long ttlMs) {
        if (!UnifiedConfig.notifications()) return;
        UiTheme t = UiTheme.current();
        // Because a null title becomes the text "null" in concatenation, push(INFO, null, null,
        // ...) yields the key "null|null".
        String key = (id == null ? title : id) + "|" + title;
        long now = System.currentTimeMillis();
        for (Entry e : LIST) {
            // A card past its ttl but still in its 500 ms fade tail is not reused; it fades out
            // while a new card is created.
            if (!e.id.equals(key) || now - e.updated > e.ttl) continue;
            e.subtitle = subtitle == null ? "" : subtitle;
            e.progress = progress;
            // The title is kept from the first push, while kind, accent, subtitle and progress are
            // overwritten, so a merge can change a card's kind.
            e.kind = kind;
            e.accent = accentFor(kind, t);
            e.updated = now;                               // renaissance du timer
            // A merge guarantees at least 2600 ms of life even when ttlMs is smaller; a brand-new
            // card keeps ttlMs as given.
            e.ttl = Math.max(ttlMs, 2600);
            // Null or empty lines keep the previous lines, so a refresh can update only the
            // subtitle or progress.
            if (lines != null && !lines.isEmpty()) e.lines = new java.util.ArrayList<>(lines);
            return;
        }
        Entry e = new Entry();
        e.id = key;
        e.kind = kind;
        e.title = title == null ? "" : title;
        e.subtitle = subtitle == null ? "" : subtitle;
        e.accent = accentFor(kind, t);
        e.progress = progress;
        e.lines = lines == null ? new java.util.ArrayList<>() : new java.util.ArrayList<>(lines);
        e.born = now;
        e.updated = now;
        e.ttl = ttlMs;
        // After the add, the oldest cards are removed from the front until only four remain.
        LIST.add(e);
        while (LIST.size() > 4) LIST.remove(0);
    }

    /** Notification XP d'un metier : une popup par cle, reutilisee tant
     * qu'elle est visible. Le gain est cumule sur {@link #TOTAL_MS} et affiche
     * en total sur la premiere ligne ; les lignes d'argent s'ajoutent a
     * {@code earned}. */
    public static synchronized void xp(String id, String title, String subtitle,
                                       double gain, float progress, java.util.List<String> lines, long ttlMs) {
        if (!UnifiedConfig.notifications()) return;
        UiTheme t = UiTheme.current();
        String key = (id == null ? title : id) + "|" + title;
        long now = System.currentTimeMillis();
        double total = 0;
        // Only a positive gain touches the sum, and a window restarts once the key's last gain is
        // over 60 s old. Gains of 5 then 7 within a minute give 12; a gain of 3 ninety seconds
        // later starts over at 3.
        if (gain > 0) {
            Total tot = TOTAL.get(key);
            if (tot == null || now - tot.at > TOTAL_MS) { tot = new Total(); TOTAL.put(key, tot); }
            tot.sum += gain;
            tot.at = now;
            total = tot.sum;
        }
        // Every call prunes expired sums for all keys, so TOTAL holds only keys that gained within
        // the last minute.
        TOTAL.entrySet().removeIf(me -> now - me.getValue().at > TOTAL_MS);
        // Ligne "+N XP" en tete, puis les lignes fournies.
        java.util.List<String> gainLines = new java.util.ArrayList<>();
        if (gain > 0) gainLines.add("+" + fmt(gain) + " XP");
        if (lines != null) gainLines.addAll(lines);

        // Reutiliser la popup encore visible de la meme cle ; sinon en creer une.
        Entry e = null;
        // Same reuse rule as push: the card must still be inside its ttl.
        for (Entry c : LIST) if (c.id.equals(key) && now - c.updated <= c.ttl) { e = c; break; }
        if (e == null) {
            e = new Entry();
            e.id = key;
            e.title = title == null ? "" : title;
            e.born = now;
            // A new card's kind, subtitle, progress and timers are filled in by the shared code
            // below, which also runs for a reused card.
            LIST.add(e);
            while (LIST.size() > 4) LIST.remove(0);
        }
        e.kind = XP;
        e.accent = accentFor(XP, t);
        e.subtitle = subtitle == null ? "" : subtitle;
        e.progress = progress;
        e.updated = now;                                 // renaissance du timer
        e.ttl = Math.max(ttlMs, 2600);
        // Argent des lignes fournies (les lignes XP sont exclues par moneyOf).
        double earned = 0;
        // Only the supplied lines are scanned, not the generated "+N XP" line. earned keeps
        // growing across merges for as long as the card is reused.
        if (lines != null) for (String line : lines) earned += moneyOf(line);
        e.earned += earned;
        e.lines = gainLines;
        // With a gain of 0 the card keeps its old total, but hasXp turns false, so draw() shows no
        // XP total column.
        e.hasXp = gain > 0;
        if (e.hasXp) e.total = total;
    }

    /** Note un gain XP venu du pont pour ce titre de metier. */
    public static void markBridgeGain(String title) {
        bridgeTitle = title == null ? "" : title;
        bridgeAt = System.currentTimeMillis();
    }

    /** Note un gain XP vu dans le chat pour ce titre de metier. */
    public static void markChatGain(String title) {
        chatTitle = title == null ? "" : title;
        chatAt = System.currentTimeMillis();
    }

    /** Vrai si un gain du pont a été noté pour CE titre il y a moins de 2,5 s. */
    public static boolean bridgeGainRecent(String title) {
        // One title is remembered per source, so marking a different job replaces the previous
        // one. A match needs a mark under 2500 ms old and equal titles, ignoring case.
        return System.currentTimeMillis() - bridgeAt < 2500 && title != null
                && !bridgeTitle.isEmpty() && bridgeTitle.equalsIgnoreCase(title);
    }

    /** Vrai si un gain du chat a été noté pour CE titre il y a moins de 2,5 s. */
    public static boolean chatGainRecent(String title) {
        return System.currentTimeMillis() - chatAt < 2500 && title != null
                && !chatTitle.isEmpty() && chatTitle.equalsIgnoreCase(title);
    }

    /**
     * Also clears visible, so emptying the list here never triggers resetCounters.
     */
    public static void clear() { LIST.clear(); TOTAL.clear(); visible = false; }

    /** Remet les compteurs à zéro quand la dernière popup visible disparaît. */
    private static synchronized void resetCounters() {
        // Called only from extract when expiry has just emptied the list; the flag makes the reset
        // happen once per batch of cards.
        if (!visible) return;
        visible = false;
        TOTAL.clear();
        ProfileStore.resetEarned();
    }

    public static String fmt(double v) {
        // Rounds to one decimal and prints whole results without one: 12.04 gives "12", 12.25
        // gives "12.3", and 7.96 gives "8". Locale.ROOT keeps the dot as separator.
        double r = Math.round(v * 10) / 10.0;
        return r == Math.floor(r) ? String.format(Locale.ROOT, "%d", (long) r) : String.format(Locale.ROOT, "%.1f", r);
    }

    /**
     * Synchronized with push and xp, so cards cannot be added or merged while a frame is being
     * drawn.
     */
    private static synchronized void extract(GuiGraphicsExtractor g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn or expired here while there is no player, the GUI is hidden or
        // notifications are off. Timers use wall-clock time, so cards may already be gone when
        // drawing resumes.
        if (mc.player == null || mc.options.hideGui || !UnifiedConfig.notifications()) return;
        if (LIST.isEmpty()) return;
        long now = System.currentTimeMillis();

        // A card lives ttl plus 500 ms, and the last 400 ms of that tail is the fade computed
        // below.
        LIST.removeIf(e -> now - e.updated > e.ttl + 500);
        if (LIST.isEmpty()) { resetCounters(); return; }
        visible = true;
        UiTheme t = UiTheme.current();
        Font font = mc.font;
        float scale = UnifiedConfig.notifScalePercent() / 100f;
        // Cards are right-aligned 6 units from the screen edge and stacked downward from y = 6.
        int x0 = mc.getWindow().getGuiScaledWidth() - 6;
        float y = 6;

        for (Entry e : LIST) {
            long age = now - e.born;
            long left = (e.ttl + 500) - (now - e.updated);
            // Ease-out slide over 220 ms. At 110 ms, in = 0.5 and ease = 0.75, so the card still
            // sits a quarter of its scaled width plus 2 units right of its place.
            float in = Math.min(1f, age / 220f);
            float ease = 1f - (1f - in) * (1f - in);
            // Fades linearly over the final 400 ms: with 200 ms left, alpha is 0.5.
            float alpha = left < 400 ? Math.max(0f, left / 400f) : 1f;
            // A skipped card does not advance y, so the cards after it move up.
            if (alpha <= 0.01f) continue;
            // Height in unscaled units: 30 for the header, 10 per line plus 2 when there are
            // lines, and 7 for a bar. Two lines with a bar give 30 + 22 + 7 = 59.
            int total = 30 + (e.lines.isEmpty() ? 0 : e.lines.size() * 10 + 2)
                + (e.progress >= 0f ? 7 : 0);
            float slide = (1f - ease) * (CARD_W * scale + 8);
            float px = x0 - CARD_W * scale + slide;
            g.pose().pushMatrix();
            g.pose().translate(px, y);
            g.pose().scale(scale, scale);
            draw(g, font, t, e, total, alpha);
            g.pose().popMatrix();
            // The next card starts 4 units below this card's scaled height.
            y += total * scale + 4;
        }
    }

    /**
     * extract has already translated and scaled the pose, so every coordinate here is relative to
     * the card's top-left corner in unscaled units. Every color passes through Paint.alpha with
     * the same alpha.
     */
    private static void draw(GuiGraphicsExtractor g, Font font, UiTheme t, Entry e, int h, float alpha) {
        // Ombre
        g.fill(2, 3, CARD_W + 2, h + 3, Paint.alpha(0x66000000, alpha));
        // Corps en degrade
        Paint.chamferGradient(g, 0, 0, CARD_W, h,
            Paint.alpha(t.windowTop, alpha * 0.96f), Paint.alpha(t.windowBottom, alpha * 0.96f), 3);
        Paint.chamferFrame(g, 0, 0, CARD_W, h, Paint.alpha(t.borderSoft, alpha), 3);
        // Bande d'accent a gauche + filet haut
        g.fill(1, 1, 4, h - 1, Paint.alpha(e.accent, alpha));
        g.fill(4, 1, CARD_W - 1, 2, Paint.alpha(t.text, alpha * 0.10f));
        // Titre + sous-titre
        g.text(font, Component.literal(Paint.cut(font, e.title, CARD_W - 96)).withStyle(ChatFormatting.BOLD),
            10, 7, Paint.alpha(t.text, alpha), t.shadow);
        // The title is cut to 102 units. The subtitle is drawn only when non-empty, right-aligned
        // at x = 188 and cut to 84 units.
        if (!e.subtitle.isEmpty())
            Paint.right(g, font, Component.literal(Paint.cut(font, e.subtitle, CARD_W - 114)),
                CARD_W - 10, 7, Paint.alpha(e.accent, alpha), t.shadow);
        // Filet
        g.fill(10, 19, CARD_W - 10, 20, Paint.alpha(t.border, alpha * 0.7f));

        // Colonne droite : total XP sur la 1re ligne d'une popup XP, total
        // d'argent sur toute ligne portant une somme.
        double earned = earnedOf(e);
        // Built once and reused on every line whose parsed amount is positive.
        String money = earned > 0 ? "Total " + fmt(earned) + " " + ProfileStore.currency() : "";
        int y = 23;
        for (int li = 0; li < e.lines.size(); li++) {
            String ln = e.lines.get(li);
            // Only the first line of an XP card shows the XP total. XP lines never show the money
            // total, because moneyOf returns 0 for them.
            String right = li == 0 && e.hasXp ? "Total " + fmt(e.total) + " XP" : null;
            if (right == null && !money.isEmpty() && moneyOf(ln) > 0) right = money;
            if (right != null) {
                Paint.right(g, font, right, CARD_W - 10, y, Paint.alpha(t.textDim, alpha), t.shadow);
                // The left text gets the width left after the label and 24 units of margins, which
                // keeps a 4-unit gap before the right-aligned label.
                int lw = CARD_W - 24 - font.width(right);
                g.text(font, Paint.cut(font, ln, lw), 10, y, Paint.alpha(t.textDim, alpha), t.shadow);
            } else {
                g.text(font, Paint.cut(font, ln, CARD_W - 24), 10, y, Paint.alpha(t.textDim, alpha), t.shadow);
            }
            y += 10;
        }
        // Barre de progression
        if (e.progress >= 0f) {
            // The bar sits 6 units above the bottom, inside the 7 units the height formula
            // reserved for it.
            int bx = 10, bw = CARD_W - 20, by = h - 6;
            g.fill(bx, by, bx + bw, by + 3, Paint.alpha(t.card, alpha));
            // progress is clamped to 0..1, so with bw = 178 a progress of 0.5 fills 89 units, a
            // value above 1 fills the whole track, and 0 draws only the track.
            int fw = Math.round(bw * Math.max(0f, Math.min(1f, e.progress)));
            if (fw > 0) g.fill(bx, by, bx + fw, by + 3, Paint.alpha(e.accent, alpha));
        }
    }
}
