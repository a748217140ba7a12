/*
 * Lets the player tune three XP-toast size factors stored in MenuConfig and see the effect right
 * away. The buttons write straight to MenuConfig and the screen keeps no copy, so
 * extractBackground rereads every value each frame for the percentages and the sample toast.
 * Closing reopens the screen passed in.
 */
package fr.elvilia.menu.ui;

import fr.elvilia.menu.MenuConfig;
import fr.elvilia.menu.notify.XpToast;
import fr.draronor.unified.ui.Embed;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Réglages des notifications d'XP : panneau avec Taille / Largeur / Hauteur en pourcentage
 * (− / + par pas de 10 %, bornés par catégorie), un aperçu du toast, un bouton
 * « Tester » qui le rejoue, et « Par defaut ».
 */
public final class ToastSettingsScreen extends Screen {

    /**
     * KEYS, LABELS, MIN and MAX are parallel arrays indexed by row: 0 uniform scale, 1 width, 2
     * height.
     */
    private static final String[] KEYS = {"toast_scale", "toast_width", "toast_height"};
    private static final String[] LABELS = {"Taille (uniforme)", "Largeur", "Hauteur"};
    private static final float[] MIN = {0.5f, 0.6f, 0.6f};
    private static final float[] MAX = {2.5f, 2.0f, 2.0f};

    private final Screen parent;

    public ToastSettingsScreen(Screen parent) {
        super(Component.literal("Notifications XP"));
        this.parent = parent;
    }

    private int cx() { return this.width / 2; }
    /**
     * The panel starts 100 pixels above the vertical middle, but never closer than 8 pixels to the
     * top.
     */
    private int top() { return Math.max(8, this.height / 2 - 100); }

    @Override
    protected void init() {
        int cx = cx();
        // The rows start 70 pixels below the panel top, after the title and sample;
        // extractBackground repeats this offset so the labels line up with the buttons.
        int rowY = top() + 70;
        for (int i = 0; i < 3; i++) {
            final int idx = i;
            // idx is a fresh copy each iteration because the lambda needs an effectively final
            // value.
            addRenderableWidget(small(cx + 20, rowY + i * 24, "-", () -> step(idx, -0.10f)));
            addRenderableWidget(small(cx + 84, rowY + i * 24, "+", () -> step(idx, 0.10f)));
        }
        // The action row sits 70 + 3 × 24 + 8 = 150 pixels below the panel top.
        int by = rowY + 3 * 24 + 8;
        addRenderableWidget(wide(cx - 110, by, 66, "Tester", XpToast::demo));
        addRenderableWidget(wide(cx - 38, by, 76, "Par defaut", this::reset));
        addRenderableWidget(wide(cx + 44, by, 66, "Fermer", this::onClose));
    }

    private CardButton small(int x, int y, String label, Runnable act) {
        return new CardButton(x, y, 1f, 18, 16,
                (gg, h, enabled, w, hgt) -> gg.text(font, label, w / 2 - font.width(label) / 2, (hgt - 8) / 2,
                        h ? Theme.ACCENT : Theme.TEXT, true), act);
    }

    private CardButton wide(int x, int y, int w, String label, Runnable act) {
        return new CardButton(x, y, 1f, w, 18,
                (gg, h, enabled, dw, hgt) -> gg.text(font, label, dw / 2 - font.width(label) / 2, (hgt - 8) / 2,
                        h ? Theme.ACCENT : Theme.TEXT, true), act);
    }

    private void step(int idx, float dir) {
        // Reads the current value within the row's range (default 1), adds the step and passes the
        // bounds to setNum; for example, width 1.0 plus 0.10 gives 1.1.
        float v = MenuConfig.num(KEYS[idx], 1f, MIN[idx], MAX[idx]) + dir;
        MenuConfig.setNum(KEYS[idx], v, MIN[idx], MAX[idx]);
    }

    private void reset() {
        // Puts every factor back to 1, shown as 100%.
        for (int i = 0; i < KEYS.length; i++) MenuConfig.setNum(KEYS[i], 1f, MIN[i], MAX[i]);
    }

    @Override public void onClose() { Minecraft.getInstance().setScreen(parent); }

    @Override
    public void extractBackground(GuiGraphicsExtractor gg, int mx, int my, float a) {
        // Fond par défaut seulement hors du panneau intégré.
        if (!Embed.panel()) super.extractBackground(gg, mx, my, a);
        int cx = cx(), y0 = top();
        // The outer fill in BORDER and the inner one, one pixel smaller, in BG form a 260 × 200
        // panel with a one-pixel edge.
        gg.fill(cx - 130, y0 - 10, cx + 130, y0 + 190, Theme.BORDER);
        gg.fill(cx - 129, y0 - 9, cx + 129, y0 + 189, Theme.BG);
        String title = "Notification d'XP";
        gg.text(font, Component.literal(title), cx - font.width(title) / 2, y0, Theme.ACCENT, true);

        XpToast.drawSample(gg, cx - XpToast.cardWidth() / 2, y0 + 16);

        int rowY = top() + 70;
        for (int i = 0; i < 3; i++) {
            gg.text(font, LABELS[i], cx - 120, rowY + i * 24 + 4, Theme.TEXT2, false);
            float v = MenuConfig.num(KEYS[i], 1f, MIN[i], MAX[i]);
            // Rounding hides float drift from repeated 0.10 steps, so 1.1 displays as 110%.
            String pct = Math.round(v * 100) + "%";
            gg.text(font, pct, cx + 55 - font.width(pct) / 2, rowY + i * 24 + 4, Theme.HIGHLIGHT, true);
        }
    }
}
