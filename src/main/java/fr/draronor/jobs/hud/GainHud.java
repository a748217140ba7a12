/*
 * Turns server gain messages into notifications and can draw a stack of per-job gain cards from a
 * GainTracker. onGain reads the job key, display name, xp, money, level and progress from the
 * JSON, builds the optional money line and passes everything to Notifications.xp. It skips that
 * call when Notifications reports a recent chat gain for the same name, but marks the bridge gain
 * either way. extract takes the tracker's active entries and stacks them upward from the
 * bottom-left, sliding each card in from the left and fading it once the tracker window has
 * passed. demo sets the tracker window, fires the level-up demo and adds a sample entry.
 */
package fr.draronor.jobs.hud;

import com.google.gson.JsonObject;

import fr.draronor.jobs.JobsConfig;
import fr.draronor.jobs.gain.GainTracker;
import fr.draronor.jobs.ui.Theme;
import fr.draronor.jobs.ui.UiSettings;
import fr.draronor.unified.notify.Notifications;

import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Toast « Métier +XP/+$ » — suivi (fenêtre glissante + reset) dans {@link GainTracker}. */
public final class GainHud {

    private GainHud() {}

    /**
     * Shared by demo, which feeds it, and extract, which reads its active entries and window.
     */
    private static final GainTracker TRACKER = new GainTracker();

    // Dimensions de base (échelle 1.00) ; scalées par la config « notif_width/height ».
    private static final int CARD_W = 150;
    /**
     * Base card height, used together with CARD_W to limit the scale to a fraction of the screen.
     */
    private static final float MAX_CARD_H_BASE = 56f;

    /** Couleurs minecraft (codes legacy envoyés par le serveur). */
    private static final Map<String, Integer> COLORS = Map.ofEntries(
            Map.entry("BLACK", 0x555555), Map.entry("DARK_BLUE", 0x5555FF),
            Map.entry("DARK_GREEN", 0x00AA00), Map.entry("DARK_AQUA", 0x00AAAA),
            Map.entry("DARK_RED", 0xFF5555), Map.entry("DARK_PURPLE", 0xAA00AA),
            Map.entry("GOLD", 0xFFAA00), Map.entry("GRAY", 0xC8D0DC),
            Map.entry("DARK_GRAY", 0x8A93A3), Map.entry("BLUE", 0x5599FF),
            Map.entry("GREEN", 0x55FF55), Map.entry("AQUA", 0x55FFFF),
            Map.entry("RED", 0xFF5555), Map.entry("LIGHT_PURPLE", 0xFF77FF),
            Map.entry("YELLOW", 0xFFFF55), Map.entry("WHITE", 0xFFFFFF));

    public static void register() {

    }

    public static void onGain(JsonObject msg) {
        if (!JobsConfig.bool("notif_enabled")) return;
        String key = msg.get("job").getAsString();
        String name = msg.has("name") ? msg.get("name").getAsString() : key;
        double xp = msg.has("xp") ? msg.get("xp").getAsDouble() : 0;
        double money = msg.has("money") ? msg.get("money").getAsDouble() : 0;
        int level = msg.has("level") ? msg.get("level").getAsInt() : 0;
        // -1 means no progress bar; it is passed to Notifications as a float.
        double progress = msg.has("progress") ? msg.get("progress").getAsDouble() : -1;

        java.util.List<String> lines = new java.util.ArrayList<>();
        // The money line is added only for a positive amount, and only while notif_show_money is
        // on.
        if (money > 0 && JobsConfig.bool("notif_show_money"))
            lines.add("+" + fmt(money) + " " + JobsConfig.get("notif_money_suffix"));

        // When Notifications reports a recent chat gain for this name, only the marker is
        // refreshed and no toast is pushed.
        if (!Notifications.chatGainRecent(name)) {
            Notifications.markBridgeGain(name);
            Notifications.xp("gain:" + key, name, "Niv. " + level, xp, (float) progress, lines,
                    (long) JobsConfig.num("notif_duration_ms", 6000));
        } else {
            Notifications.markBridgeGain(name);
        }
    }

    private static int alpha(int rgb, float a) {
        // Scales the colour's existing alpha byte by a and clamps it to 0–255. For example 0xFF
        // with a = 0.5 rounds 127.5 up to 128. A colour whose alpha byte is 0 stays invisible.
        int aa = Math.max(0, Math.min(255, Math.round(((rgb >>> 24) & 0xFF) * a)));
        return (aa << 24) | (rgb & 0xFFFFFF);
    }

    static String fmt(double n) {
        // Rounds to one decimal and drops a trailing ".0": 12.0 gives "12", 3.46 gives "3.5", 2.96
        // gives "3". Locale.ROOT keeps a dot as the separator.
        double r = Math.round(n * 10) / 10.0;
        return r == Math.floor(r) ? String.format(Locale.ROOT, "%d", (long) r) : String.format(Locale.ROOT, "%.1f", r);
    }

    public static void demo() {
        TRACKER.setWindowMs((long) JobsConfig.num("notif_duration_ms", 6000));
        LevelUpHud.demo(); // déclenche le toast palier en même temps
        TRACKER.onGain("DEMO", "Mineur", COLORS.get("GRAY"), 6, 3, 12, 0.45, false, System.currentTimeMillis());
    }

    private static void extract(GuiGraphicsExtractor g, DeltaTracker tick) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;
        long now = System.currentTimeMillis();
        java.util.List<GainTracker.Entry> list = TRACKER.active(now);
        if (list.isEmpty()) return;

        Theme t = Theme.current();
        Font font = mc.font;
        boolean hideMoney = !JobsConfig.bool("notif_show_money");
        String suffix = JobsConfig.get("notif_money_suffix");
        float baseW = (float) UiSettings.notifWidth(), baseH = (float) UiSettings.notifHeight();
        int gw = mc.getWindow().getGuiScaledWidth(), gh = mc.getWindow().getGuiScaledHeight();
        // Fits the card within 45% of the screen width and 28% of its height, never above 1.
        // Example: gw 480, gh 270, base sizes 1.0 give min(1.44, 1.35) = 1.35, capped to 1.
        float scale = Math.min(1f, Math.min(gw * 0.45f / CARD_W, gh * 0.28f / MAX_CARD_H_BASE) / Math.max(baseW, baseH));
        float panelW = baseW * scale, panelH = baseH * scale;
        // Drawing uses the smaller panel dimension as its scale; the other dimension is absorbed
        // by widening bw or padding bh.
        float rs = Math.min(panelW, panelH); // facteur de rendu : dessin-unités → px écran
        float margin = (float) JobsConfig.num("notif_x", 6);
        float marginY = (float) JobsConfig.num("notif_y", 6);
        float gap = 4 * rs;
        long window = TRACKER.windowMs();

        // Chosen so that bw * rs equals CARD_W * panelW on screen: panelW 1 and panelH 0.8 give rs
        // 0.8 and bw 188.
        int bw = Math.round(CARD_W * panelW / rs);
        float y = gh - marginY;
        // Walks backwards, so the newest entry sits at the bottom and older ones stack above it.
        for (int i = list.size() - 1; i >= 0; i--) {
            GainTracker.Entry e = list.get(i);
            boolean money = !hideMoney && e.totalMoney > 0;
            // Height in draw units: 25 for the header and XP line, 11 more for money, 8 for a bar
            // or else 3, plus 3. With money and a bar that is 47.
            int baseBh = 25 + (money ? 11 : 0) + (e.progress >= 0 ? 8 : 3) + 3;
            // When panelH exceeds rs the card grows taller, and pad centres the content: baseBh
            // 47, panelH 1 and rs 0.8 give bh 59 and pad 6.
            int bh = Math.max(baseBh, Math.round(baseBh * panelH / rs));
            int pad = (bh - baseBh) / 2;
            float sinceLast = now - e.lastAt;
            // The card stays fully opaque for window ms after the last gain, then fades linearly
            // over 500 ms.
            float opacity = sinceLast > window ? Math.max(0f, 1f - (sinceLast - window) / 500f) : 1f;
            float inT = Math.min(1f, (now - e.startedAt) / 220f);
            // Quadratic ease-out over 220 ms. sx starts at minus the card width plus the margin,
            // so the card begins fully off-screen to the left.
            float ease = 1f - (1f - inT) * (1f - inT);
            // Nearly invisible cards are skipped without moving y, so the next card takes their
            // slot.
            if (opacity <= 0.02f) continue;
            float cardY = y - bh * rs;
            float sx = -(1f - ease) * (bw * rs + margin);
            float tx = margin + sx;

            g.pose().pushMatrix();
            g.pose().translate(tx, cardY);
            g.pose().scale(rs, rs);

            int accent = 0xFF000000 | e.color;
            // On the light theme each channel of the accent is cut to 60%; for example 0xFFAA00
            // becomes 0x996600.
            if (t == Theme.of(Theme.Id.LIGHT)) {  // si thème clair, on assombrit la couleur pour l'accent
                int r = (e.color >> 16) & 0xFF;
                int gc = (e.color >> 8) & 0xFF;
                int b = e.color & 0xFF;
                int dr = (r * 6) / 10;
                int dg = (gc * 6) / 10;
                int db = (b * 6) / 10;
                int darker = (dr << 16) | (dg << 8) | db;
                accent = 0xFF000000 | darker;
            }

            // Border first, then the inner background forced to alpha 0xE0, then a 3 px accent
            // strip on the left edge.
            g.fill(0, 0, bw, bh, alpha(t.cardBorder, opacity * 0.9f));
            g.fill(1, 1, bw - 1, bh - 1, alpha((t.bg & 0x00FFFFFF) | 0xE0000000, opacity));
            g.fill(1, 1, 4, bh - 1, alpha(accent, opacity));

            g.text(font, Component.literal(e.name).withStyle(ChatFormatting.BOLD), 9, pad + 5, alpha(accent, opacity), true);
            String lvl = e.levelUp ? "NIVEAU " + e.level + " !" : "Niv. " + e.level;
            g.text(font, lvl, bw - 6 - font.width(lvl), pad + 5, alpha(e.levelUp ? t.accent : t.sub, opacity), true);

            int lineY = pad + 17 ;
            line(g, font, bw, lineY, "+" + fmt(e.lastXp) + " XP", "Total " + fmt(e.totalXp) + " XP", t.good, t.sub, opacity);
            lineY += 11 ;
            if (money) { line(g, font, bw, lineY, "+" + fmt(e.lastMoney) + " " + suffix, "Total " + fmt(e.totalMoney) + " " + suffix, t.money, t.sub, opacity); lineY += 11; }
            if (e.progress >= 0) {
                int bw2 = bw - 14, bx = 9, by = lineY + 1;
                g.fill(bx, by, bx + bw2, by + 4, alpha(t.barBorder, opacity));
                g.fill(bx + 1, by + 1, bx + bw2 - 1, by + 3, alpha(t.barBg, opacity));
                // Progress is capped at 1 so the bar never overflows its track; negative values
                // never get here because of the check above.
                int fillW = Math.round((bw2 - 2) * (float) Math.min(1D, e.progress));
                if (fillW > 0) g.fill(bx + 1, by + 1, bx + 1 + fillW, by + 3, alpha(accent, opacity));
            }

            g.pose().popMatrix();
            // The next, older card is placed above this one, separated by gap.
            y = cardY - gap;
        }
    }

    /**
     * Draws the bold, shadowed left text at x 9 and right-aligns the unshadowed right text 6 units
     * from the card edge.
     */
    private static void line(GuiGraphicsExtractor g, Font font, int bw, int lineY, String left, String right, int leftCol, int rightCol, float opacity) {
        g.text(font, Component.literal(left).withStyle(ChatFormatting.BOLD), 9, lineY, alpha(leftCol, opacity), true);
        g.text(font, right, bw - 6 - font.width(right), lineY, alpha(rightCol, opacity), false);
    }
}
