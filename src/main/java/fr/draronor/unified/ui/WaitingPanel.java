/*
 * Each frame draws a centred heading, a hint and one 200-by-22 button, and records the button's
 * rectangle in hits. mouseClicked tests clicks against the rectangles from the last frame drawn,
 * so a click that arrives before any frame simply falls through to the superclass.
 */
package fr.draronor.unified.ui;

import fr.draronor.menus.DelayedActions;
import fr.draronor.menus.MenuConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Overlay showing a heading, a hint and a single button. Clicking the button closes the
 * player's container and, after the configured delay, sends the command to the server.
 */
public final class WaitingPanel extends Screen {

    private final String heading;
    private final String command;
    private final String hint;
    /**
     * Cleared and refilled on every render, so it only ever holds the single button rectangle from
     * the latest frame.
     */
    private final List<Hit> hits = new ArrayList<>();

    public WaitingPanel(String heading, String command, String hint) {
        super(Component.literal(heading));
        this.heading = heading;
        this.command = command;
        this.hint = hint;
    }

    /**
     * Never pauses the game.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float partial) {
        UiTheme theme = UiTheme.current();
        hits.clear();
        int cx = width / 2;
        int cy = height / 2;
        int bw = 200;
        // The button is centred horizontally; for example, a width of 400 gives bx 100, so the
        // button spans x 100 to 300.
        int bx = (width - bw) / 2;
        int by = cy + 14;
        // The hover test uses half-open bounds, matching the click test, so hover highlighting and
        // clicks agree on the exact edge pixels.
        boolean over = mx >= bx && mx < bx + bw && my >= by && my < by + 22;

        g.text(font, Component.literal(heading).withStyle(ChatFormatting.BOLD), cx - font.width(heading) / 2, cy - 34, theme.text, theme.shadow);
        g.text(font, hint, cx - font.width(hint) / 2, cy - 18, theme.textMuted, theme.shadow);

        Paint.chamferGradient(g, bx, by, bx + bw, by + 22,
                over ? Paint.withAlpha(theme.accent, 200) : theme.card,
                Paint.lerp(theme.card, theme.windowBottom, 0.3f), 3);
        Paint.chamferFrame(g, bx, by, bx + bw, by + 22, over ? theme.accent : theme.border, 3);
        Paint.centered(g, font, "Ouvrir " + command, bx + bw / 2, by + 7,
                over ? theme.text : theme.textDim, theme.shadow);
        hits.add(new Hit(bx, by, bw, 22));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (Hit h : hits) {
            if (event.x() >= h.x && event.x() < h.x + h.w && event.y() >= h.y && event.y() < h.y + h.h) {
                Minecraft mc = Minecraft.getInstance();
                if (mc.player != null) {
                    mc.player.closeContainer();
                    // Strips a single leading slash, so "/warp" becomes "warp" before it is sent.
                    String bare = command.startsWith("/") ? command.substring(1) : command;
                    DelayedActions.later(MenuConfig.delayTicks(), () -> {
                        // The player is checked again because it may no longer exist once the
                        // delay elapses.
                        if (mc.player != null) mc.player.connection.sendCommand(bare);
                    });
                }
                // The click is consumed even when there is no player and nothing is sent.
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * A screen-space rectangle with its top-left corner, width and height.
     */
    private record Hit(int x, int y, int w, int h) {}
}
