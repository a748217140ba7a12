/*
 * Handles level-up messages from the server and can draw queued level-up cards centred at the top
 * of the screen. onLevelUp reads job, name, level, money, items and messages from the JSON, builds
 * the reward lines and pushes one notification keyed by job and level. It records the time in
 * lastShown so recentlyShown can report it. extract and onLevelUp are synchronized on the class.
 * extract drops queued toasts once they pass the configured duration plus a 500 ms fade, then
 * stacks the rest downward from y 8. demo builds a sample message and routes it through onLevelUp.
 */
package fr.draronor.jobs.hud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fr.draronor.jobs.JobsConfig;
import fr.draronor.jobs.ui.Theme;
import fr.draronor.jobs.ui.UiSettings;
import fr.draronor.unified.notify.Notifications;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Toasts paliers de niveau — file FIFO, chaque palier s'affiche individuellement. */
public final class LevelUpHud {

    private LevelUpHud() {}

    /**
     * Card width in draw units before scaling; it also bounds the text width in fit.
     */
    private static final int W = 210;
    private static final Map<String, Integer> COLORS = Map.ofEntries(
            Map.entry("GOLD", 0xFFAA00), Map.entry("GRAY", 0xC8D0DC), Map.entry("DARK_GRAY", 0x8A93A3), Map.entry("BLUE", 0x5599FF),
            Map.entry("GREEN", 0x55FF55), Map.entry("AQUA", 0x55FFFF), Map.entry("RED", 0xFF5555),
            Map.entry("LIGHT_PURPLE", 0xFF77FF), Map.entry("YELLOW", 0xFFFF55),
            Map.entry("DARK_GREEN", 0x00AA00), Map.entry("DARK_AQUA", 0x00AAAA),
            Map.entry("DARK_RED", 0xFF5555), Map.entry("DARK_BLUE", 0x5555FF),
            Map.entry("DARK_PURPLE", 0xAA00AA), Map.entry("WHITE", 0xFFFFFF));

    /** Un palier atteint (snapshot du JSON serveur). */
    private static final class Toast {
        String job, name;
        int color, level;
        double money;
        final List<String> items = new ArrayList<>();
        final List<String> messages = new ArrayList<>();
        /**
         * extract measures each toast's age from this value for the slide-in, the fade and the
         * removal.
         */
        long startedAt;
    }

    /**
     * Touched only inside the class-synchronized methods, since ArrayList itself has no locking.
     */
    private static final List<Toast> QUEUE = new ArrayList<>();

    /** Instant du dernier palier affiché (anti-doublon avec le fallback chat). */
    private static long lastShown = 0;

    public static boolean recentlyShown(long withinMs) {
        // True when the last level-up was pushed less than withinMs ago. Since lastShown starts at
        // 0, it is false before the first one unless withinMs exceeds the current epoch time.
        return System.currentTimeMillis() - lastShown < withinMs;
    }

    public static void register() {

    }

    private static String str(JsonObject o, String k, String def) {
        // A JSON null is treated the same as a missing key and yields def.
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : def;
    }

    private static void strings(JsonObject o, String k, List<String> out) {
        // A key that is absent or not an array adds nothing; each element is converted with
        // getAsString.
        if (o.has(k) && o.get(k).isJsonArray())
            for (JsonElement el : o.getAsJsonArray(k)) out.add(el.getAsString());
    }

    public static synchronized void onLevelUp(JsonObject msg) {
        if (!JobsConfig.bool("levelup_enabled")) return;
        String job = str(msg, "job", "");
        // When "name" is missing, the job key is shown instead.
        String name = str(msg, "name", job);
        int level = msg.has("level") ? msg.get("level").getAsInt() : 0;
        double money = msg.has("money") ? msg.get("money").getAsDouble() : 0;
        List<String> items = new ArrayList<>();
        List<String> msgs = new ArrayList<>();
        strings(msg, "items", items);
        strings(msg, "messages", msgs);

        java.util.List<String> lines = new java.util.ArrayList<>();
        // Line order is the money reward, then items prefixed with "+ ", then server messages as
        // they are.
        if (money > 0 ) lines.add("+" + fmt(money) + " " + JobsConfig.get("notif_money_suffix"));
        for (String el : items) lines.add("+ " + el);
        lines.addAll(msgs);
        lastShown= System.currentTimeMillis();
        // The id has the form "lvl:job:level", for example "lvl:DEMO:10". The progress is -1 and
        // the duration is a fixed 8000 ms.
        Notifications.push(Notifications.LEVEL, "lvl:" + job + ":" + level,
                "NIVEAU " + level + " !", name, -1f, lines, 8000L);
    }

    public static void demo() {
        JsonObject o = new JsonObject();
        // onLevelUp doesn't read "color", so it has no effect on the pushed notification.
        o.addProperty("job", "DEMO"); o.addProperty("name", "Mineur"); o.addProperty("color", "GRAY");
        o.addProperty("level", 10); o.addProperty("money", 550);
        JsonArray items = new JsonArray(); items.add("3x diamond"); o.add("items", items);
        JsonArray msgs = new JsonArray(); msgs.add("Palier 10 ! Bonus de 500$ et 3 diamants."); o.add("messages", msgs);
        onLevelUp(o);
    }

    private static int alpha(int rgb, float a) {
        int aa = Math.max(0, Math.min(255, Math.round(((rgb >>> 24) & 0xFF) * a)));
        return (aa << 24) | (rgb & 0xFFFFFF);
    }

    private static String fmt(double n) {
        double r = Math.round(n * 10) / 10.0;
        return r == Math.floor(r) ? String.format(Locale.ROOT, "%d", (long) r) : String.format(Locale.ROOT, "%.1f", r);
    }

    private static String fit(Font font, String text, int maxW) {
        // Trims one character at a time until the text plus the ellipsis fits. At least one
        // character is kept, so for a very small maxW the result can still be wider than maxW.
        if (font.width(text) <= maxW) return text;
        String cut = text;
        while (cut.length() > 1 && font.width(cut + "…") > maxW) cut = cut.substring(0, cut.length() - 1);
        return cut + "…";
    }

    private static synchronized void extract(GuiGraphicsExtractor g, DeltaTracker tick) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui || QUEUE.isEmpty()) return;
        long now = System.currentTimeMillis();
        long duration = (long) JobsConfig.num("levelup_duration_ms", 8000);
        // The 500 ms extra matches the fade below, so a toast is removed just as its opacity
        // reaches zero.
        QUEUE.removeIf(q -> now - q.startedAt > duration + 500);
        if (QUEUE.isEmpty()) return;

        Theme t = Theme.current();
        Font font = mc.font;
        // Caps the card at 60% of the screen width: a width of 320 gives 320 * 0.6 / 210 ≈ 0.91.
        float scale = (float) Math.min(UiSettings.notifScale(), mc.getWindow().getGuiScaledWidth() * 0.6f / W);
        float y = 8;
        for (Toast q : QUEUE) {
            List<String> lines = new ArrayList<>();
            List<Integer> cols = new ArrayList<>();
            if (q.money > 0) { lines.add("+" + fmt(q.money) + " " + JobsConfig.get("notif_money_suffix")); cols.add(t.money); }
            for (String it : q.items) { lines.add("+ " + it); cols.add(t.good); }
            for (String m : q.messages) { lines.add(m); cols.add(t.sub); }
            // A 24-unit header, then 4 plus 11 per line when there are lines, plus 4 at the
            // bottom: two lines give 54, none give 28.
            int h = 24 + (lines.isEmpty() ? 0 : 4 + lines.size() * 11) + 4;
            float age = now - q.startedAt;
            float opacity = age > duration ? Math.max(0f, 1f - (age - duration) / 500f) : 1f;
            float inT = Math.min(1f, age / 250f);
            float ease = 1f - (1f - inT) * (1f - inT);
            float x = (mc.getWindow().getGuiScaledWidth() - W * scale) / 2f;
            // At ease 0, yy equals -h * scale, so the card starts just above the top edge and
            // drops into its slot.
            float yy = y - (1f - ease) * (h * scale + y);

            int acc = 0xFF000000 | q.color;
            // The same 60% darkening as in GainHud keeps the job colour readable on the light
            // theme.
            if (t == Theme.of(Theme.Id.LIGHT)) {
                int r = (q.color >> 16) & 0xFF;
                int gc = (q.color >> 8) & 0xFF;
                int b = q.color & 0xFF;

                int dr = (r * 6) / 10;
                int dg = (gc * 6) / 10;
                int db = (b * 6) / 10;

                int darker = (dr << 16) | (dg << 8) | db;
                acc = 0xFF000000 | darker;
            }

            g.pose().pushMatrix();
            g.pose().translate(x, yy);
            g.pose().scale(scale, scale);
            g.fill(0, 0, W, h, alpha(t.cardBorderHover, opacity * 0.95f));
            g.fill(1, 1, W - 1, h - 1, alpha((t.bg & 0x00FFFFFF) | 0xF0000000, opacity));
            g.fill(1, 1, 4, h - 1, alpha(acc, opacity));
            g.text(font, Component.literal("NIVEAU " + q.level + " !").withStyle(ChatFormatting.BOLD), 10, 7, alpha(t.accent, opacity), true);
            MutableComponent nm = Component.literal(q.name).withStyle(ChatFormatting.BOLD);
            g.text(font, nm, W - 8 - font.width(nm), 7, alpha(acc, opacity), true);
            int sepY = 24;
            // The separator and the one-unit shift of the lines happen only when there is reward
            // text.
            if (!lines.isEmpty()) { g.fill(8, sepY - 4, W - 8, sepY - 3, alpha(t.cardBorder, opacity)); sepY = 25; }
            for (int i = 0; i < lines.size(); i++)
                g.text(font, fit(font, lines.get(i), W - 20), 10, sepY + i * 11, alpha(cols.get(i), opacity), true);
            g.pose().popMatrix();
            // The next toast follows this one's animated position plus 4, so the cards below slide
            // down with it.
            y = yy + h * scale + 4;
        }
    }
}
