/*
 * Turns quest events into notifications on the shared Notifications feed and keeps its own
 * per-quest tracker state for a right-hand HUD. onMessage updates TRACKED and sends notifications
 * through pushQuest, which caps detail lines at two and picks a display duration. extract draws
 * the TOASTS list first, then the tracker cards stacked below it, all sliding or fading by
 * wall-clock age and scaled to fit the user's card size on screen. Both collections are touched
 * only inside synchronized methods. demo() adds a sample tracker entry under the "__demo" key,
 * which extract shows for 8 s and then deletes.
 */
package fr.draronor.quests.hud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fr.draronor.quests.QuestsConfig;
import fr.draronor.quests.ui.Theme;
import fr.draronor.quests.ui.UiSettings;
import fr.draronor.quests.util.Txt;
import fr.draronor.unified.notify.Notifications;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Affichage des quetes cote client.
 *
 * Les evenements de quete alimentent le flux de notifications partage et un
 * tracker des quetes en cours ; le rendu empile les toasts puis les cartes du
 * tracker a droite de l'ecran, avec fondu.
 */
public final class QuestHud {

    private QuestHud() {}

    // --- donnees (synchronisees) ----------------------------------------------
    private static final List<Toast> TOASTS = new ArrayList<>();
    /**
     * Keyed by quest id, or by name when the id is missing; insertion order sets the stacking
     * order of tracker cards.
     */
    private static final Map<String, Tracked> TRACKED = new LinkedHashMap<>();

    /** Toast en cours. */
    private static final class Toast {
        String title;
        String name;
        List<String> lines = new ArrayList<>();
        int color;
        long createdAt;
    }

    /** Etat d'une quete suivie dans le tracker. */
    private static final class Tracked {
        String name = "";
        int stage = 1, stages = 1, progress, max;
        /**
         * Refreshed by start, progress and stage events; extract measures fade and auto-hide from
         * it.
         */
        long lastAt; // pour le fade-out/auto-hide
        long startedAt;
    }

    // --- geometrie de la notification -----------------------------------------
    private static final int CARD_W = 185;         // largeur de base
    private static final float MAX_CARD_H_BASE = 56f; // hauteur de base

    public static void register() {
    }

    // --- utilitaires JSON ------------------------------------------------------
    private static String str(JsonObject o, String k, String d) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : d;
    }

    private static int num(JsonObject o, String k, int d) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : d;
    }

    /** Point d'entree des messages de quete. */
    public static synchronized void onMessage(JsonObject p) {
        // With notifications off, the tracker is not updated either, so the event is dropped
        // entirely.
        if (!QuestsConfig.bool("notif_enabled")) return;
        long now = System.currentTimeMillis();
        String type = str(p, "type", "");
        // The id falls back to the name, then "?", so id-less events for the same name share one
        // tracker entry.
        String id = str(p, "id", str(p, "name", "?"));
        String name = Txt.clean(str(p, "name", id));

        Tracked t = TRACKED.get(id);
        switch (type) {
            case "quest_start" -> {
                // A start always replaces any existing entry, resetting its stage and progress.
                Tracked nt = new Tracked();
                nt.name = name;
                nt.stages = Math.max(1, num(p, "stages", 1));
                nt.stage = Math.max(1, num(p, "stage", 1));
                nt.max = num(p, "max", 0);
                nt.progress = num(p, "progress", 0);
                nt.lastAt = now;
                nt.startedAt = now;
                TRACKED.put(id, nt);
                // A progress value of -1f is passed wherever there is no ratio to show.
                pushQuest("quest:start:" + id, "QU\u00CATE ACCEPT\u00C9E", name, -1f, List.of());
            }
            case "quest_progress" -> {
                // A progress event for an unknown id creates the entry on the spot, with startedAt
                // set to now.
                if (t == null) { t = new Tracked(); t.startedAt = now; TRACKED.put(id, t); }
                t.name = name;
                t.stages = Math.max(1, num(p, "stages", t.stages));
                t.stage = Math.max(1, num(p, "stage", t.stage));
                t.progress = num(p, "progress", t.progress);
                t.max = num(p, "max", t.max);
                t.lastAt = now;

                List<String> l = new ArrayList<>();
                // The count line only appears when a goal is known (max > 0).
                if (t.max > 0) l.add(t.progress + " / " + t.max);
                String stage = t.stages > 1 ? "\u00C9tape " + t.stage + "/" + t.stages : "";
                // Progress notifications use a fixed 2600 ms instead of the configured duration;
                // the ratio is progress/max, e.g. 24/64 = 0.375.
                pushQuest("quest:progress:" + id, t.name.isEmpty() ? name : t.name, stage,
                        t.max > 0 ? t.progress / (float) t.max : -1f, l, 2600L);
            }
            case "quest_stage" -> {
                // The stage is clamped to stages as in ActiveQuests, and the notification is sent
                // even when no entry is tracked.
                if (t != null) { t.stage = Math.min(t.stages, t.stage + 1); t.progress = 0; t.lastAt = now; }
                toast("\u00C9TAPE TERMIN\u00C9E", name, -670398, List.of(), now);
            }
            case "quest_complete" -> {
                // Each reward is cleaned, but pushQuest keeps only the first two.
                TRACKED.remove(id);
                List<String> l = new ArrayList<>();
                if (p.has("rewards") && p.get("rewards").isJsonArray())
                    for (JsonElement e : p.getAsJsonArray("rewards")) l.add(Txt.clean(e.getAsString()));
                toast("QU\u00CATE TERMIN\u00C9E !", name, -8586086, l, now);
            }
            case "quest_cancel" -> {
                TRACKED.remove(id);
                toast("QU\u00CATE ANNUL\u00C9E", name, -2079682, List.of(), now);
            }
        }
    }

    /**
     * The notification id joins title and name, so two quests with the same name share an id.
     */
    private static void toast(String title, String name, int color, List<String> lines, long now) {
        pushQuest("quest:" + title + ":" + name, title, name, -1f, lines);
    }

    /** Alimente le flux partagé avec une progression visible, sur 2 lignes maximum. */
    private static void pushQuest(String id, String title, String name, float progress, List<String> lines) {
        // The duration comes from "notif_duration_ms", 6000 ms by default.
        pushQuest(id, title, name, progress, lines, (long) QuestsConfig.num("notif_duration_ms", 6000));
    }

    private static void pushQuest(String id, String title, String name, float progress, List<String> lines, long durationMs) {
        // subList is a view of the first min(2, size) lines; an empty list gives an empty view.
        Notifications.push(Notifications.QUEST, id, title, name, progress,
                lines.subList(0, Math.min(2, lines.size())), durationMs);
    }

    // --- demo -------------------------------------------------------------------
    public static synchronized void demo() {
        long now = System.currentTimeMillis();
        Tracked t = new Tracked();
        t.name = "R\u00e9colte de bl\u00e9";
        t.stages = 3; t.stage = 2; t.progress = 24; t.max = 64;
        t.lastAt = now; t.startedAt = now;
        // Stored under "__demo", which extract shows for a fixed 8 s regardless of
        // tracker_hide_ms.
        TRACKED.put("__demo", t);
        toast("QU\u00CATE TERMIN\u00C9E !", "R\u00e9colte de bl\u00e9",
                -8586086, List.of("+190 pi\u00e8ces", "+55 XP"), now);
    }

    // --- rendu (GUI) --------------------------------------------------------------

    private static int alpha(int color, float f) {
        // Scales only the alpha byte by f and clamps it to 0..255, e.g. alpha 0xE0 (224) with f =
        // 0.5 becomes 112 (0x70); RGB is kept.
        int a = Math.max(0, Math.min(255, Math.round(((color >>> 24) & 0xFF) * f)));
        return (a << 24) | (color & 0x00FFFFFF);
    }

    private static synchronized void extract(GuiGraphicsExtractor g, DeltaTracker dt) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn without a player or while the GUI is hidden.
        if (mc.player == null || mc.options.hideGui) return;
        long now = System.currentTimeMillis();
        long durationMs = (long) QuestsConfig.num("notif_duration_ms", 6000);
        long autoHide = (long) QuestsConfig.num("tracker_hide_ms", 10000); // 0 = jamais

        // Toasts are kept 500 ms past their duration so the fade-out below can finish before
        // removal.
        TOASTS.removeIf(t -> now - t.createdAt > durationMs + 500L);
        boolean trackerOn = QuestsConfig.bool("tracker_enabled");

        // Quetes visibles dans le tracker ; la demo a sa propre duree d'affichage.
        List<Map.Entry<String, Tracked>> active = new ArrayList<>();
        if (trackerOn) {
            for (Map.Entry<String, Tracked> en : TRACKED.entrySet()) {
                // The demo uses its fixed 8000 ms window; other quests drop out 500 ms after
                // autoHide ends, when their fade is done, and stay forever when autoHide is 0.
                boolean demo = "__demo".equals(en.getKey());
                if (demo) {
                    if (now - en.getValue().lastAt > 8000L) continue;
                } else if (autoHide > 0 && now - en.getValue().lastAt > autoHide + 500L)
                    continue;
                active.add(en);
            }
            // Only the demo entry is ever deleted here, at 8500 ms; hidden real quests remain in
            // TRACKED and reappear on their next event.
            TRACKED.entrySet().removeIf(en -> "__demo".equals(en.getKey())
                    && now - en.getValue().lastAt > 8500L);
        }
        // Skips theme and layout work when there is nothing to draw.
        if (TOASTS.isEmpty() && active.isEmpty()) return;

        Theme th = Theme.current();
        Font font = mc.font;
        float userW = (float) UiSettings.notifWidth();
        float userH = (float) UiSettings.notifHeight();
        float screenW = mc.getWindow().getGuiScaledWidth();
        // Reduit la taille choisie pour tenir dans 45 % de la largeur et 28 % de la hauteur de l'ecran.
        float fit = Math.min(1f,
                Math.min(screenW * 0.45f / CARD_W, mc.getWindow().getGuiScaledHeight() * 0.28f / MAX_CARD_H_BASE)
                        / Math.max(userW, userH));
        float scaledW = userW * fit, scaledH = userH * fit;
        // The smaller axis becomes the uniform pose scale, and the larger one widens w or
        // heightens h in unscaled units. In the example, sc = 0.649, w = 185 and a 35-unit card
        // becomes 53 units tall.
        float sc = Math.min(scaledW, scaledH);
        float margin = (float) QuestsConfig.num("notif_x", 6);
        float topY = (float) QuestsConfig.num("notif_y", 36);
        int w = Math.round(CARD_W * scaledW / sc);

        // ---- 1) TOASTS (notification temporaire, droite) ---------------------------
        float tx = topY;
        for (Toast t : TOASTS) {
            float age = now - t.createdAt;
            // Opaque until durationMs, then linear to 0 over 500 ms: 250 ms past expiry gives 0.5.
            float a = age > durationMs ? Math.max(0, 1f - (age - durationMs) / 500f) : 1f;
            float ip = Math.min(1f, age / 220f);
            // Quadratic ease-out over 220 ms of age: at 110 ms ip is 0.5 and ease is 0.75.
            float ease = 1f - (1f - ip) * (1f - ip);
            if (a <= 0.02f) continue;

            int lines = t.lines.size();
            // Contenu : titre + nom + lignes de recompense.
            int hPx = 25 + lines * 10 + 4;
            // The card is never shorter than its content; py splits the extra height evenly above
            // and below.
            int h = Math.max(hPx, Math.round(hPx * scaledH / sc));
            int py = (h - hPx) / 2; // Décalage pour que le contenu reste centré verticalement

            // Glisse depuis le bord droit de l'ecran pendant l'intro.
            float cardW = w * sc;
            float baseX = screenW - margin - cardW;
            // At ease 0 the card starts a full card width plus margin right of its resting x, i.e.
            // at the screen edge.
            float drawX = baseX + (1f - ease) * (cardW + margin);

            g.pose().pushMatrix();
            g.pose().translate(drawX, tx);
            g.pose().scale(sc, sc);

            int c = t.color;
            // On the light theme the accent keeps 60 % of each channel and is forced opaque.
            if (th == Theme.of(Theme.Id.LIGHT)) c = 0xFF000000 | darken(t.color);

            g.fill(0, 0, w, h, alpha(th.cardBorder, a * 0.9f));
            // The background takes the theme's RGB with a fixed 0xE0 alpha, and the fade factor
            // then scales that alpha.
            g.fill(1, 1, w - 1, h - 1, alpha((th.bg & 0xFFFFFF) | 0xE0000000, a));
            g.fill(w - 4, 1, w - 1, h - 1, alpha(c, a)); // liseré accent droit

            g.text(font, Component.literal(t.title).withStyle(ChatFormatting.BOLD), 7, py + 5, alpha(c, a), true);
            g.text(font, ellipsize(font, t.name, w - 18), 7, py + 16, alpha(th.text, a), true);

            int yLine = py + 27;
            for (String line : t.lines) {
                g.text(font, ellipsize(font, line, w - 18), 7, yLine, alpha(th.money, a), false);
                yLine += 10;
            }

            g.pose().popMatrix();
            // Advances by the scaled card height plus a 4-unit gap in the same scale.
            tx += (h * sc) + (4f * sc); // espacement 4
        }

        // ---- 2) TRACKER (quetes en cours, droite, sous les toasts) ----------------
        float ty = tx;
        int tH = 35;      // nom + progression
        for (Map.Entry<String, Tracked> en : active) {
            Tracked t = en.getValue();
            long hide = "__demo".equals(en.getKey()) ? 8000L : autoHide;
            float age = now - t.lastAt;
            // A hide value of 0 or less means the card never fades.
            float a = hide <= 0 ? 1f : (age > hide ? Math.max(0, 1f - (age - hide) / 500f) : 1f);
            if (a <= 0.02f) continue;

            int h = Math.max(tH, Math.round(tH * scaledH / sc));
            int py = (h - tH) / 2; // Décalage pour que le contenu reste centré verticalement
            float drawX = screenW - margin - w * sc;

            g.pose().pushMatrix();
            g.pose().translate(drawX, ty);
            g.pose().scale(sc, sc);

            g.fill(0, 0, w, h, alpha(th.cardBorder, a * 0.9f));
            g.fill(1, 1, w - 1, h - 1, alpha((th.bg & 0xFFFFFF) | 0xE0000000, a));
            g.fill(1, 1, 4, h - 1, alpha(th.accent, a));

            g.text(font, Component.literal(ellipsize(font, t.name, w - 18)).withStyle(ChatFormatting.BOLD),
                    9, py + 5, alpha(th.accent, a), true);
            
            // info droite
            if (t.stages > 1) {
                String sInfo = "\u00C9tape " + t.stage + "/" + t.stages;
                g.text(font, sInfo, w - 6 - font.width(sInfo), py + 17, alpha(th.sub, a), true);
            }

            // progression basse
            if (t.max > 0) {
                String prog = t.progress + " / " + t.max;
                g.text(font, prog, 9, py + 17, alpha(th.text, a), true);

                int bw = w - 14, y = py + 28;
                g.fill(9, y, 9 + bw, y + 5, alpha(th.barBorder, a));
                g.fill(10, y + 1, 8 + bw, y + 4, alpha(th.barBg, a));
                // Example: w 185 gives bw 171, and 24/64 fills round(169 * 0.375) = 63. The ratio
                // is capped at 1, and a zero or negative width draws no fill.
                int fw = Math.round((bw - 2) * (float) Math.min(1.0, (double) t.progress / t.max));
                if (fw > 0) g.fill(10, y + 1, 10 + fw, y + 4, alpha(th.good, a));
            } else {
                g.text(font, "En cours\u2026", 9, py + 17, alpha(th.sub, a), true);
            }

            g.pose().popMatrix();
            ty += (h * sc) + (4f * sc);
        }
    }

    /** Tronque avec ellipsis si trop large. */
    private static String ellipsize(Font font, String s, int max) {
        // Drops one character at a time until the text plus "…" fits, but always keeps at least
        // one character, so the result can still exceed max.
        if (font.width(s) <= max) return s;
        String out = s;
        while (out.length() > 1 && font.width(out + "\u2026") > max)
            out = out.substring(0, out.length() - 1);
        return out + "\u2026";
    }

    private static int darken(int c) {
        // Each channel keeps 6/10 in integer math, e.g. 200 becomes 120; alpha is dropped, and the
        // caller ORs in an opaque one.
        int r = ((c >> 16) & 255) * 6 / 10, gg = ((c >> 8) & 255) * 6 / 10, b = (c & 255) * 6 / 10;
        return (r << 16) | (gg << 8) | b;
    }
}
