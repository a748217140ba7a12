/*
 * Draws a circular clearlag countdown card in the bottom-right corner from timing data the server
 * pushes. onMessage stores the remaining time, the total and the local time of receipt in volatile
 * statics. extract, hooked onto HudTop by register, works out the time left on every frame by
 * subtracting the local time elapsed since then, so the ring keeps moving between messages. A
 * negative remaining time hides the card, and so does a silence of more than four seconds. The
 * ring itself is drawn pixel row by pixel row in ring.
 */
package fr.draronor.jobs.hud;

import com.google.gson.JsonObject;

import fr.draronor.jobs.JobsConfig;
import fr.draronor.jobs.ui.UiSettings;
import fr.draronor.unified.hud.HudTop;
import fr.draronor.unified.ui.Paint;
import fr.draronor.unified.ui.UiTheme;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Compte à rebours circulaire des clearlags, en bas à droite de l'écran.
 * Couleurs du thème, chamfrein. Clignote sous les dernières secondes
 * (réglable via « clearlag_blink_seconds »). Disparaît quand le
 * serveur annule le countdown (message poussé &lt; 0).
 */
public final class ClearLagHud {

    private ClearLagHud() {}

    // Données poussées par le serveur.
    private static volatile long remainMs = -1;
    /**
     * Starts at 1 so the fraction in extract never divides by zero before the first message;
     * onMessage then keeps it at 1000 or more.
     */
    private static volatile long totalMs = 1;
    /**
     * Local wall-clock time of the last message; extract measures elapsed time from it rather than
     * trusting the server clock.
     */
    private static volatile long recvAt = 0;

    public static void register() {
        HudTop.register(Identifier.fromNamespaceAndPath("draronor_jobs", "clearlag_countdown"), ClearLagHud::extract);
    }

    public static void onMessage(JsonObject msg) {
        // A missing "seconds" reads as -1, which switches the countdown off.
        long seconds = msg.has("seconds") ? msg.get("seconds").getAsLong() : -1;
        // Without "total", the current seconds value becomes the total, so the ring starts full:
        // seconds 30 gives totalMs 30000 and frac 1.
        long total = msg.has("total") ? msg.get("total").getAsLong() : seconds;
        // The 1000 ms floor keeps the divisor positive even when total is zero or negative.
        totalMs = Math.max(1000, total * 1000);
        // "ms" gives finer precision than seconds, but a negative seconds value always wins, so
        // {seconds:-1, ms:5000} still stores -1 and hides the card.
        remainMs = msg.has("ms") ? (seconds < 0 ? -1 : msg.get("ms").getAsLong()) : (seconds < 0 ? -1 : seconds * 1000);
        recvAt = System.currentTimeMillis();
    }

    public static void demo() {
        // Nine seconds out of sixty is under the default blink threshold of 10, so the demo shows
        // the urgent, flashing style.
        totalMs = 60000;
        remainMs = 9_000;
        recvAt = System.currentTimeMillis();
    }

    /** Carte compacte en bas à droite (px) ; contenu dessiné à l'échelle. */
    private static final int PANEL_W = 52, PANEL_H = 56, RING_R = 24, RING_IN = 19, RING_EDGE = 23;

    private static void extract(GuiGraphicsExtractor g, DeltaTracker tick) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;
        if (!JobsConfig.bool("clearlag_enabled")) return;
        long now = System.currentTimeMillis();
        long remain = remainMs;
        if (remain < 0) return;
        long elapsed = now - recvAt;
        if (elapsed > 4000) return; // serveur muet → on disparaît proprement
        // Clamped at zero so the ring and text never go negative. Example: remain 30000, elapsed
        // 1200, total 60000 gives leftMs 28800, frac 0.48 and secs ceil(28.8) = 29.
        double leftMs = Math.max(0, remain - elapsed);
        double frac = Math.min(1, leftMs / totalMs);
        int secs = (int) Math.ceil(leftMs / 1000.0);

        boolean urgent = secs <= (int) JobsConfig.num("clearlag_blink_seconds", 10);
        // The parity of now/250 toggles every 250 ms, which gives a 500 ms blink cycle.
        boolean flash = urgent && (now / 250) % 2 == 0;

        UiTheme t = UiTheme.current();
        float scale = (float) UiSettings.clearScale();
        int gw = mc.getWindow().getGuiScaledWidth(), gh = mc.getWindow().getGuiScaledHeight();
        // The card is anchored 8 px from the right and bottom edges, using its scaled size.
        float px = gw - 8f - PANEL_W * scale, py = gh - 8f - PANEL_H * scale;

        int accent = urgent ? (flash ? 0xFFFF7A6B : 0xFFE0607A) : t.accent;
        int ringBg = Paint.withAlpha(t.border, 90), ringInner = Paint.alpha(t.card, 0.9f);
        int ring = Paint.alpha(accent, urgent ? (flash ? 1f : 0.80f) : 0.95f);
        int edge = Paint.withAlpha(t.borderSoft, 180);

        // Every push below has a matching pop, so the translate and scale don't leak into HUD
        // elements drawn afterwards.
        g.pose().pushMatrix();
        g.pose().translate(px, py);
        g.pose().scale(scale, scale);

        // Carte chamfreinée + halo si urgent
        g.fill(2, 3, PANEL_W + 2, PANEL_H + 3, 0x55000000);
        // The translucent shadow is filled first at offset (2,3), so the card drawn over it leaves
        // only the shadow's bottom-right rim visible.
        Paint.chamferGradient(g, 0, 0, PANEL_W, PANEL_H, t.windowTop, t.windowBottom, 4);
        Paint.chamferFrame(g, 0, 0, PANEL_W, PANEL_H, Paint.alpha(accent, urgent ? 0.90f : 0.45f), 4);
        g.fill(2, 1, PANEL_W - 2, 2, Paint.withAlpha(t.text, 26)); // brillance
        if (urgent) for (int i = 1; i <= 3; i++)
            Paint.chamferFrame(g, -i, -i, PANEL_W + i, PANEL_H + i, Paint.withAlpha(accent, flash ? 30 : 16), 4);

        // Anneau
        g.pose().pushMatrix();
        // The ring sits at (2,2) inside the card; the text translate of RING_R + 2 on both axes
        // puts the digits at its centre.
        g.pose().translate(2, 2);
        ring(g, frac, ring, ringBg, ringInner, edge);
        g.pose().popMatrix();

        // Temps au centre de l'anneau
        String txt = secs >= 60 ? (secs / 60) + ":" + String.format("%02d", secs % 60) : Integer.toString(secs);
        // Times of 60 s or more use m:ss, for example 75 gives "1:15", and a smaller text scale so
        // the longer string fits inside the ring.
        float ts = secs >= 60 ? 1.5f : 2.0f;
        int col = urgent ? (flash ? 0xFFFFFFFF : 0xFFE0607A) : t.text;
        g.pose().pushMatrix();
        g.pose().translate(RING_R + 2f, RING_R + 2f);
        g.pose().scale(ts, ts);
        g.text(mc.font, Component.literal(txt).withStyle(ChatFormatting.BOLD),
                -mc.font.width(txt) / 2, -4, col, true);
        g.pose().popMatrix();

        g.pose().popMatrix();
    }

    /** Disque : secteur rempli (par angle depuis le haut) striant fond → anneau. */
    private static void ring(GuiGraphicsExtractor g, double frac, int fill, int track, int inner, int edge) {
        // Squared radii are compared with squared distances, so no square root is taken per pixel.
        final double R2 = (double) RING_R * RING_R, IN2 = (double) RING_IN * RING_IN, E2 = (double) RING_EDGE * RING_EDGE;
        final int SIZE = RING_R * 2;
        final double TWO_PI = Math.PI * 2;
        for (int y = 0; y < SIZE; y++) {
            // Distances are measured from pixel centres (the +0.5), so the disc is symmetric about
            // RING_R.
            double dy = y + 0.5 - RING_R;
            int runStart = 0, runColor = 0;
            // x runs one column past SIZE; that extra column always has colour 0, which forces the
            // last run of the row to be flushed.
            for (int x = 0; x <= SIZE; x++) {
                int color = 0;
                if (x < SIZE) {
                    double dx = x + 0.5 - RING_R;
                    double d2 = dx * dx + dy * dy;
                    // Bands from the outside in: beyond RING_R nothing, between RING_EDGE and
                    // RING_R the edge colour, between RING_IN and RING_EDGE the track or fill,
                    // inside RING_IN the inner colour.
                    if (d2 <= R2) {
                        if (d2 > E2) {
                            color = edge;
                        } else if (d2 >= IN2) {
                            // atan2(dx, -dy) measures the angle clockwise from the top, since
                            // screen y grows downward. A pixel straight right of the centre gives
                            // π/2, a quarter turn, so it is filled once frac is 0.25 or more.
                            double ang = Math.atan2(dx, -dy);
                            if (ang < 0) ang += TWO_PI;
                            color = (ang / TWO_PI) <= frac ? fill : track;
                        } else {
                            color = inner;
                        }
                    }
                }
                // Adjacent pixels of the same colour are merged into one fill per run; colour 0
                // marks transparent pixels, which are never filled.
                if (color != runColor) {
                    if (runColor != 0) g.fill(runStart, y, x, y + 1, runColor);
                    runStart = x;
                    runColor = color;
                }
            }
        }
    }
}
