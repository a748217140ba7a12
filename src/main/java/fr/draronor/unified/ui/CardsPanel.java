/*
 * Shows a list of menu entries as a grid of cards, two columns by four rows, with the mouse wheel
 * turning pages. Each render pass rebuilds the hit rectangles from the cards it just drew, and
 * mouseClicked tests clicks against that list, so a click can only reach a card shown in the last
 * frame. The footer hint is reset every frame and replaced by the hovered card's hint. Left click
 * runs the entry's main action, and right click runs its alternate key when there is one.
 */
package fr.draronor.unified.ui;

import fr.draronor.menus.MenuActions;
import fr.draronor.menus.MenuDefs;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Grille paginée de cartes cliquables (icône, titre, sous-titre et chip) ;
 * clic = action de l'entrée ; clic droit = action alternative si elle existe.
 */
public final class CardsPanel extends Screen {

    private static final int COLS = 2;
    private static final int ROWS = 4;
    /**
     * Eight cards per page. Paging and the slice start both derive from this value.
     */
    private static final int PER_PAGE = COLS * ROWS;

    private final String heading;
    private final String subtitle;
    private final List<MenuDefs.Entry> entries;
    /**
     * Rectangles of the cards drawn in the current frame. They are filled during rendering and
     * read by mouseClicked.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Zero-based page index. Rendering sets it back to 0 when it points past the last page, for
     * example after the entry list shrinks.
     */
    private int page;
    private String hint = "";

    public CardsPanel(String heading, String subtitle, List<MenuDefs.Entry> entries) {
        super(Component.literal(heading));
        this.heading = heading;
        this.subtitle = subtitle;
        this.entries = entries;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        UiTheme theme = UiTheme.current();
        // Cleared before drawing so that rectangles from a previous page or window size cannot
        // catch clicks.
        hits.clear();
        hint = "Draronor • " + heading;
        int w = this.width;
        int h = this.height;

        g.text(this.font, Component.literal(heading).withStyle(ChatFormatting.BOLD), 12, 8, theme.text, theme.shadow);
        g.text(this.font, Paint.cut(this.font, subtitle, w - 150), 12, 20, theme.textDim, theme.shadow);
        g.fill(12, 32, w - 12, 33, Paint.withAlpha(theme.border, 150));
        g.fill(12, 32, 60, 33, Paint.withAlpha(theme.accent, 190));

        // Ceiling division with a floor of one page, so an empty list still gives one page. For
        // example, 9 entries give (9 + 7) / 8 = 2 pages.
        int totalPages = Math.max(1, (entries.size() + PER_PAGE - 1) / PER_PAGE);
        if (page >= totalPages) {
            page = 0;
        }

        int start = page * PER_PAGE;
        int margin = 12;
        int gap = 8;
        // Splits the width left after both margins and the column gaps. For example, a width of
        // 320 gives (320 - 24 - 8) / 2 = 144 per card.
        int cardW = (w - margin * 2 - gap * (COLS - 1)) / COLS;
        int cardH = 52;
        int top = 40;

        // Stops at the end of the list, so the last page may be partly filled.
        for (int i = 0; i < PER_PAGE && start + i < entries.size(); i++) {
            int col = i % COLS;
            int row = i / COLS;
            int x0 = margin + col * (cardW + gap);
            // Rows are 58 pixels apart: a 52-pixel card plus a 6-pixel gap. The fourth row starts
            // at 40 + 3 * 58 = 214.
            int y0 = top + row * (cardH + 6);
            MenuDefs.Entry entry = entries.get(start + i);
            // Uses half-open bounds, the same test mouseClicked applies, so the hovered card is
            // the one a click hits.
            boolean hover = mouseX >= x0 && mouseX < x0 + cardW && mouseY >= y0 && mouseY < y0 + cardH;

            Paint.panelCard(theme, g, x0, y0, cardW, cardH, theme.accent, hover);
            if (hover) {
                hint = MenuActions.hint(entry);
            }
            Icons.draw(g, entry.icon(), x0 + 10, y0 + 12, 26);
            // The title and subtitle both start at x0 + 44, after the 26-pixel icon, and are cut
            // to cardW - 90 pixels.
            g.text(this.font, Component.literal(Paint.cut(this.font, entry.title(), cardW - 90)).withStyle(ChatFormatting.BOLD), x0 + 44, y0 + 12, theme.text, theme.shadow);
            g.text(this.font, Paint.cut(this.font, entry.subtitle(), cardW - 90), x0 + 44, y0 + 25, theme.textMuted, theme.shadow);
            String chip = MenuActions.chip(entry);
            // The chip line is drawn only when MenuActions returns a non-empty chip, and it is
            // capped at 62 pixels.
            if (!chip.isEmpty()) {
                g.text(this.font, Paint.cut(this.font, chip, 62), x0 + 44, y0 + 37, Paint.alpha(theme.accent, 220.0F), theme.shadow);
            }
            // Records the same rectangle used for the hover test.
            hits.add(new Hit(x0, y0, cardW, cardH, entry));
        }

        if (totalPages > 1) {
            String pageText = "Page " + (page + 1) + " / " + totalPages;
            Paint.right(g, this.font, pageText, w - 12, h - 14, theme.textMuted, theme.shadow);
        }
        // Drawn after the loop so it shows the hint of the card hovered in this frame.
        Paint.right(g, this.font, Paint.cut(this.font, hint, w - 40), w - 12, h - 26, theme.textMuted, theme.shadow);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (Hit hit : hits) {
            if (event.x() >= hit.x && event.x() < hit.x + hit.w && event.y() >= hit.y && event.y() < hit.y + hit.h) {
                // Button 1 is the right button. If the entry has no rightKey, a right click falls
                // through to the main action with its message.
                if (event.button() == 1 && hit.entry.rightKey() != null) {
                    MenuActions.run(hit.entry.rightKey(), null);
                } else {
                    MenuActions.run(hit.entry.key(), hit.entry.message());
                }
                // The first matching card consumes the click. Cards never overlap, so at most one
                // can match.
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Same page count as in rendering. It is recomputed here because the page may change
        // before the next frame.
        int totalPages = Math.max(1, (entries.size() + PER_PAGE - 1) / PER_PAGE);
        if (totalPages > 1) {
            // Scrolling down (negative scrollY) moves forward and scrolling up moves back, and
            // floorMod wraps around. For example, scrolling up from page 0 of 3 goes to page 2.
            page = Math.floorMod(page + (scrollY < 0 ? 1 : -1), totalPages);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void onClose() {
        // Closes to no screen at all instead of returning to a previous screen. A server menu
        // shown as cards has its container open, which is closed with it.
        if (minecraft != null) {
            if (minecraft.player != null && minecraft.player.containerMenu != minecraft.player.inventoryMenu) {
                minecraft.player.closeContainer();
            }
            minecraft.setScreen(null);
        }
    }

    /**
     * Screen-space rectangle of one drawn card together with the entry it triggers.
     */
    private record Hit(int x, int y, int w, int h, MenuDefs.Entry entry) {
    }
}
