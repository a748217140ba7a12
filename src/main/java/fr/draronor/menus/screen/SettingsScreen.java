/*
 * Edits settings for one scope: an optional menu-style row, a theme row and a size row, each
 * writing straight to MenuConfig on click. The scope "main" is for the main menus; any other scope
 * counts as a crown panel, which gets an extra "Principal" theme choice and never a style row.
 * Size changes set a rebuild flag that tick consumes, so the panel is laid out again at the new
 * scale. The selected highlights are refreshed every frame from the config. Closing returns to the
 * parent, or to a newly built screen from restyle if the style was changed.
 */
package fr.draronor.menus.screen;

import fr.draronor.menus.MenuConfig;
import fr.draronor.menus.Theme;
import fr.draronor.menus.widget.PanelButton;
import fr.draronor.menus.widget.Ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Panneau de réglages d'interface : style de menu (accueil seulement), thème
 * et taille. Le thème et la taille s'appliquent à un panneau (accueil ou une
 * couronne) ; le style de menu est commun à toutes les entrées du bouton.
 * Le panneau est dimensionné pour la taille d'affichage actuelle.
 */
public final class SettingsScreen extends Screen {

    private static final int PANEL_W = 300;
    private static final int MARGIN = 14;
    /**
     * Height of every button, in panel units.
     */
    private static final int BTN_H = 18;

    private final Screen parent;
    private final String scope;
    private final String label;
    private final boolean crown;
    /** Recrée l'écran parent quand le style a changé (null = pas de style sur ce panneau). */
    private final Supplier<Screen> restyle;
    /**
     * The style row exists only for the "main" scope when a restyle supplier was given; its 36
     * extra units of height come from panelH and the shift in init and extractBackground.
     */
    private final boolean hasStyle;
    private final int panelH;
    /**
     * Set by a style click and read in onClose.
     */
    private boolean styleChanged;

    private float scale;
    private int originX;
    private int originY;
    /**
     * Set by setScale and cleared by tick before it rebuilds.
     */
    private boolean rebuild;

    /**
     * These are parallel lists: index i of an id list belongs to the button at index i, which is
     * how extractRenderState knows which button to highlight.
     */
    private final List<PanelButton> styleButtons = new ArrayList<>();
    private final List<String> styleIds = new ArrayList<>();
    private final List<PanelButton> themeButtons = new ArrayList<>();
    private final List<String> themeIds = new ArrayList<>();

    public SettingsScreen(Screen parent, String scope, String label) {
        // Without a supplier, the panel never shows the style row.
        this(parent, scope, label, null);
    }

    public SettingsScreen(Screen parent, String scope, String label, Supplier<Screen> restyle) {
        super(Component.literal("Réglages"));
        this.parent = parent;
        this.scope = scope;
        this.label = label;
        this.crown = !"main".equals(scope);
        this.restyle = restyle;
        this.hasStyle = !crown && restyle != null;
        this.panelH = 192 + (hasStyle ? 36 : 0);
    }

    private int ox(int x) {
        return originX + Math.round(x * scale);
    }

    private int oy(int y) {
        return originY + Math.round(y * scale);
    }

    @Override
    protected void init() {
        styleButtons.clear();
        styleIds.clear();
        themeButtons.clear();
        themeIds.clear();
        // The scale is computed with this scope's size, and there is no extra margin below because
        // this screen draws no hint line.
        scale = Ui.scaleFor(scope, width, height, PANEL_W, panelH);
        originX = (width - Math.round(PANEL_W * scale)) / 2;
        originY = Math.max(2, (height - Math.round(panelH * scale)) / 2);
        int shift = hasStyle ? 36 : 0;
        // Three equal widths across the inner width, minus two 8-unit gaps: (300 - 28 - 16) / 3 =
        // 85.
        int third = (PANEL_W - 2 * MARGIN - 16) / 3;

        // Style de menu (bouton général : commun à toutes les entrées)
        if (hasStyle) {
            String[][] styles = { { "hub", "Hub" }, { "glass", "Verre" }, { "classic", "Classique" } };
            for (int i = 0; i < styles.length; i++) {
                String id = styles[i][0];
                PanelButton button = new PanelButton(ox(MARGIN + i * (third + 8)), oy(58), scale,
                        third, BTN_H, null, styles[i][1], "", 0, false,
                        id.equals("hub") ? "Navigation latérale (par défaut)"
                                : id.equals("glass") ? "Panneau en verre, onglets en haut"
                                : "Une fenêtre par menu (général)",
                        () -> {
                            // The style is saved at once; styleChanged makes onClose build a new
                            // menu instead of returning to the old parent.
                            MenuConfig.setMenuStyle(id);
                            styleChanged = true;
                        });
                styleIds.add(id);
                styleButtons.add(button);
                addRenderableWidget(button);
            }
        }

        // Thème (dynamique : le choix « Principal » n'a de sens que pour une couronne)
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        if (crown) {
            // For crowns, the list starts with a "Principal" entry whose id is empty; its hint is
            // chosen by that emptiness, and the id is passed to setTheme as is.
            ids.add("");
            names.add("Principal");
        }
        for (Theme theme : Theme.ALL) {
            ids.add(theme.id);
            names.add(theme.label);
        }
        // Splits the inner width among all the theme choices with 8-unit gaps; for example, 4
        // choices give (272 - 24) / 4 = 62.
        int themeW = (PANEL_W - 2 * MARGIN - (ids.size() - 1) * 8) / ids.size();
        for (int i = 0; i < ids.size(); i++) {
            String id = ids.get(i);
            PanelButton button = new PanelButton(ox(MARGIN + i * (themeW + 8)), oy(58 + shift),
                    scale, themeW, BTN_H, null, names.get(i), "", 0, false,
                    id.isEmpty() ? "Même thème que les menus principaux"
                            : "Thème " + names.get(i).toLowerCase(),
                    () -> MenuConfig.setTheme(scope, id));
            themeIds.add(id);
            themeButtons.add(button);
            addRenderableWidget(button);
        }

        // Ligne des boutons de taille
        int row = 102 + shift;
        // The "-" button sits at x 14, the value box drawn in the background spans x 46 to 140,
        // and "+" starts at x 144.
        addRenderableWidget(new PanelButton(ox(MARGIN), oy(row), scale, 28, BTN_H, null, "-", "",
                0, false, "Interface plus petite", () -> changeScale(-10)));
        addRenderableWidget(new PanelButton(ox(144), oy(row), scale, 28, BTN_H, null, "+", "",
                0, false, "Interface plus grande", () -> changeScale(10)));
        addRenderableWidget(new PanelButton(ox(180), oy(row), scale, 106, BTN_H, null,
                "Par défaut", "", 0, false, "Revenir à 100 %", () -> setScale(100)));

        // Centred at x (300 - 120) / 2 = 90 and placed 12 units above the panel's bottom edge.
        addRenderableWidget(new PanelButton(ox((PANEL_W - 120) / 2), oy(panelH - 12 - BTN_H), scale,
                120, BTN_H, null, "Retour", "", 0, false, "Revenir au menu", this::onClose));
    }

    private void changeScale(int delta) {
        // Steps from the value currently stored for this scope, 10 points per click.
        setScale(MenuConfig.uiScalePercent(scope) + delta);
    }

    /**
     * Rebuilding waits for the next tick, because the new size changes the scale used to lay out
     * every button.
     */
    private void setScale(int percent) {
        MenuConfig.setUiScalePercent(scope, percent);
        rebuild = true;
    }

    @Override
    public void tick() {
        super.tick();
        // The flag is cleared before rebuildWidgets, which calls init again.
        if (rebuild) {
            rebuild = false;
            rebuildWidgets();
        }
    }

    @Override
    public void onClose() {
        // Un style changé doit se voir : on repart du tout nouveau menu.
        Screen back = styleChanged && restyle != null ? restyle.get() : parent;
        // A new menu comes from restyle only when the style changed and a supplier exists;
        // otherwise the same parent instance is shown again.
        Minecraft.getInstance().setScreen(back);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(g, mouseX, mouseY, partialTick);
        // Draws in this scope's theme, so a theme click shows on the next frame.
        Theme.use(Theme.forScope(scope));
        Theme t = Theme.current();
        int shift = hasStyle ? 36 : 0;
        g.pose().pushMatrix();
        g.pose().translate(originX, originY);
        g.pose().scale(scale, scale);
        Ui.panel(g, PANEL_W, panelH);
        g.text(font, Component.literal("RÉGLAGES").withStyle(ChatFormatting.BOLD),
                MARGIN, 14, t.titleColor, t.textShadow);
        // Labels longer than 40 characters are cut to their first 40.
        String lbl = label.length() > 40 ? label.substring(0, 40) : label;
        g.text(font, lbl, MARGIN, 28, t.subtitleColor, t.textShadow);
        if (hasStyle) g.text(font, "Style de menu", MARGIN, 46, t.pageColor, t.textShadow);
        g.text(font, "Thème", MARGIN, 46 + shift, t.pageColor, t.textShadow);
        g.text(font, "Taille de l'interface", MARGIN, 90 + shift, t.pageColor, t.textShadow);
        // Valeur entre les boutons -/+
        int vx = MARGIN + 32;
        // The value box is 94 units wide, between the "-" and "+" buttons, with the percentage
        // centred in it.
        int row = 102 + shift;
        Ui.gradient(g, vx + 1, row + 1, vx + 94 - 1, row + BTN_H - 1, t.footTop, t.footBottom);
        Ui.frame(g, vx, row, vx + 94, row + BTN_H, t.tileBorder);
        String value = MenuConfig.uiScalePercent(scope) + " %";
        g.text(font, value, vx + (94 - font.width(value)) / 2, row + 5, t.titleText, t.textShadow);
        String line1;
        String line2;
        String line3;
        // The help text differs between crown panels and the main panel, and is drawn without
        // shadow.
        if (crown) {
            line1 = "Ce réglage ne concerne que ce menu CrownEconomy :";
            line2 = "chaque menu (hôtel des ventes, My Listings...) a le sien.";
            line3 = "Plus grand que l'écran ? Baissez l'échelle (Options > Vidéo).";
        } else {
            line1 = "Commun à tous les menus Draronor (joueur, économie,";
            line2 = "téléportation, classements, ressources...) et au bouton";
            line3 = "d'inventaire. Les menus CrownEconomy ont chacun le leur.";
        }
        g.text(font, line1, MARGIN, 127 + shift, t.pageColor, false);
        g.text(font, line2, MARGIN, 137 + shift, t.pageColor, false);
        g.text(font, line3, MARGIN, 147 + shift, t.pageColor, false);
        g.pose().popMatrix();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        Theme.use(Theme.forScope(scope));
        // Highlights are recomputed from the config every frame, so a click shows as selected
        // without a rebuild.
        String style = MenuConfig.menuStyle();
        for (int i = 0; i < styleButtons.size(); i++) {
            styleButtons.get(i).selected(styleIds.get(i).equals(style));
        }
        // Crowns compare against their own override, while the main panel compares against the
        // global theme id, ignoring case.
        String effective = crown ? MenuConfig.themeOverride(scope) : MenuConfig.themeId();
        for (int i = 0; i < themeButtons.size(); i++) {
            themeButtons.get(i).selected(themeIds.get(i).equalsIgnoreCase(effective));
        }
        // Selection is set before super, so the widgets draw this frame's state.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }
}
