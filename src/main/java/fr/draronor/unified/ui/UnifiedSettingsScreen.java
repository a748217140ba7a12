/*
 * Shows the shared menu settings as a fixed 392 by 246 layout, scaled and centered on the screen.
 * Each frame rebuilds the list of clickable rectangles while painting, so the hit list always
 * matches what was last drawn. A click is mapped back into layout coordinates and run through act,
 * which writes to UnifiedConfig and then re-initialises the screen. Theme and style changes are
 * also pushed out through ThemeBridge.apply. Closing by the Retour button or Escape returns to the
 * screen that opened this one.
 */
package fr.draronor.unified.ui;

import fr.draronor.unified.ThemeBridge;
import fr.draronor.unified.UnifiedConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** Shared menu settings: theme/style, UI scale and notifications (same prefs for every menu). */
public final class UnifiedSettingsScreen extends Screen {
    private static final int W = 392, H = 246;

    /**
     * Rectangle in unscaled layout coordinates, paired with the action id run when it is clicked.
     */
    private record Hit(int x, int y, int w, int h, int id) {
    }

    private final Screen parent;
    /**
     * Filled only while rendering, so before the first frame a click finds nothing and falls
     * through to the default handling.
     */
    private final List<Hit> hits = new ArrayList<>();
    private float scale = 1f;
    private int ox, oy, mouseX, mouseY;

    public UnifiedSettingsScreen(Screen parent) {
        super(Component.literal("Réglages"));
        this.parent = parent;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    protected void init() {
        // Fits the layout inside the screen with 4 pixels to spare per side, never enlarging it
        // and never going below 0.4. For a 300 by 400 screen, 292 / 392 ≈ 0.745 and 392 / 246 > 1,
        // so the scale is about 0.745 and ox = (300 - 292) / 2 = 4.
        scale = Math.max(0.4f, Math.min(1f, Math.min((width - 8f) / W, (height - 8f) / H)));
        ox = (width - Math.round(W * scale)) / 2;
        oy = (height - Math.round(H * scale)) / 2;
    }

    private void row(GuiGraphicsExtractor g, UiTheme t, int y, String label, String value, int id) {
        g.text(font, label, 18, y + 5, t.text, t.shadow);
        // The right arrow ends at x 374, the value button starts 96 to its left, and the left
        // arrow starts 118 to its left, just before the value. Ids are 200, 300 and 400 plus the
        // row number, so they never collide with the bottom buttons 1 and 2.
        int vx = 374 - 20, valueX = vx - 96;
        button(g, t, valueX, y, 92, 18, value, 200 + id);
        button(g, t, vx, y, 20, 18, "›", 300 + id);
        button(g, t, vx - 20 - 98, y, 20, 18, "‹", 400 + id);
    }

    private void button(GuiGraphicsExtractor g, UiTheme t, int x, int y, int w, int h, String label, int id) {
        // The mouse position is in screen pixels, so the layout rectangle is scaled and offset
        // here, the reverse of the mapping in mouseClicked.
        boolean hov = mouseX >= ox + x * scale && mouseX < ox + (x + w) * scale
                && mouseY >= oy + y * scale && mouseY < oy + (y + h) * scale;
        Paint.chamferGradient(g, x, y, x + w, y + h, hov ? t.cardHover : t.card,
                Paint.lerp(t.card, t.windowBottom, 0.3f), 2);
        Paint.chamferFrame(g, x, y, x + w, y + h, hov ? Paint.withAlpha(t.accent, 200) : t.border, 2);
        Paint.centered(g, font, Paint.cut(font, label, w - 6), x + w / 2, y + 5, hov ? t.text : t.textDim, t.shadow);
        hits.add(new Hit(x, y, w, h, id));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float partialTick) {
        UiTheme t = UiTheme.current();
        hits.clear();
        mouseX = mx;
        mouseY = my;
        // Everything up to popMatrix is drawn in layout coordinates; the matrix must be popped so
        // later drawing is not scaled.
        g.pose().pushMatrix();
        g.pose().translate((float) ox, (float) oy);
        g.pose().scale(scale, scale);
        // Translucent black shadow offset 2 right and 4 down, drawn before the window so the
        // window covers most of it.
        Paint.chamferGradient(g, 2, 4, W + 2, H + 4, 0x66000000, 0x66000000, 5);
        Paint.chamferGradient(g, 0, 0, W, H, t.windowTop, t.windowBottom, 5);
        Paint.chamferFrame(g, 0, 0, W, H, t.border, 5);
        Paint.chamferFrame(g, 1, 1, W - 1, H - 1, t.borderSoft, 5);
        g.text(font, Component.literal("Réglages de l'interface").withStyle(ChatFormatting.BOLD), 16, 12, t.text, t.shadow);
        g.text(font, "Communs à tous les menus Lumerya", 16, 24, t.textMuted, t.shadow);
        g.fill(14, 38, W - 14, 39, Paint.withAlpha(t.border, 160));

        row(g, t, 48, "Thème", UnifiedConfig.THEME_NAMES[UnifiedConfig.theme()], 0);
        row(g, t, 72, "Style", UnifiedConfig.styleName(), 1);
        row(g, t, 96, "Taille de l'interface", UnifiedConfig.uiScalePercent() + " %", 2);
        row(g, t, 120, "Notifications", UnifiedConfig.notifications() ? "Activées" : "Coupées", 3);
        row(g, t, 144, "Taille des notifications", UnifiedConfig.notifScalePercent() + " %", 4);

        button(g, t, 16, 214, 110, 20, "Retour", 1);
        button(g, t, W - 16 - 110, 214, 110, 20, "Tout réinitialiser", 2);
        g.pose().popMatrix();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Undoes the translate and scale so the click can be compared with the stored layout
        // rectangles; the first matching hit wins.
        float lx = (float) ((event.x() - ox) / scale);
        float ly = (float) ((event.y() - oy) / scale);
        for (Hit hit : hits) {
            if (lx >= hit.x && lx < hit.x + hit.w && ly >= hit.y && ly < hit.y + hit.h) {
                act(hit.id);
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    private void act(int id) {
        boolean plus = id / 100 == 3;
        // The bottom buttons are handled before the switch because 1 % 100 and 2 % 100 would
        // otherwise land on the style and scale rows.
        if (id == 1) {
            onClose();
            return;
        }
        if (id == 2) {
            UnifiedConfig.setTheme(UnifiedConfig.THEME_DARK);
            UnifiedConfig.setStyle(UnifiedConfig.STYLE_HUB);
            UnifiedConfig.setUiScalePercent(100);
            UnifiedConfig.setNotifications(true);
            UnifiedConfig.setNotifScalePercent(100);
            ThemeBridge.apply();
            return;
        }
        // id % 100 gives the row, so a row's value button and both arrows reach the same case;
        // plus only changes the step sign on the two scale rows.
        switch (id % 100) {
            case 0 -> {
                UnifiedConfig.setTheme(UnifiedConfig.theme() == UnifiedConfig.THEME_LIGHT ? UnifiedConfig.THEME_DARK : UnifiedConfig.THEME_LIGHT);
                ThemeBridge.apply();
            }
            case 1 -> {
                UnifiedConfig.cycleStyle();
                ThemeBridge.apply();
            }
            case 2 -> UnifiedConfig.setUiScalePercent(UnifiedConfig.uiScalePercent() + (plus ? 5 : -5));
            case 3 -> UnifiedConfig.setNotifications(!UnifiedConfig.notifications());
            case 4 -> UnifiedConfig.setNotifScalePercent(UnifiedConfig.notifScalePercent() + (plus ? 10 : -10));
            default -> {
            }
        }
        // Re-initialises the screen at its current size, recomputing the scale and offsets.
        if (minecraft != null) {
            init(width, height);
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }
}
