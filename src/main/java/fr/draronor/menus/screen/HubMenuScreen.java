/*
 * Builds the main menu screen in one of two layouts chosen at construction: the hub layout with a
 * side rail, or the glass layout with tabs along the top. The panel has a fixed size in panel
 * units, and ox/oy map those units to screen pixels through the scale and origin computed in init.
 * init lays out the category tabs, up to six cards from the current category page, and the
 * settings, close and paging buttons. Click handlers only record pendingCat or pendingPage; tick
 * applies them and rebuilds the widgets. extractBackground draws the panel under a translated and
 * scaled pose, and extractRenderState prints the hovered button's hint centred below the panel.
 */
package fr.draronor.menus.screen;

import fr.draronor.menus.HubDefs;
import fr.draronor.menus.MenuActions;
import fr.draronor.menus.MenuDefs;
import fr.draronor.menus.Theme;
import fr.draronor.menus.widget.HubButton;
import fr.draronor.menus.widget.Ui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Menu principal. Deux styles partagent ce code (choix dans les options) :
 * — « hub » : panneau opaque avec navigation latérale (par défaut) ;
 * — « glass » : panneau translucide à onglets horizontaux.
 * L'interface est mise à l'échelle d'après la taille de l'écran.
 */
public final class HubMenuScreen extends Screen {

    /**
     * A full page holds PER_PAGE cards laid out COLS wide, so it fills two rows.
     */
    private static final int PER_PAGE = 6;
    private static final int COLS = 3;
    /**
     * Accents are picked by the entry's index in the whole category, not its position on the page.
     * With three colours and six cards per page, every page starts on the same colour.
     */
    private static final int[] ACCENTS = { 0x3C9A58, 0x4A78D0, 0xC0485A };

    private final MenuDefs.Def opened;
    private final boolean glass;
    private final int panelW = 460;
    private final int panelH;
    private int cat;
    private int page;
    /**
     * A value of -1 means nothing is pending; tick only acts on values of 0 or more.
     */
    private int pendingCat = -1;
    private int pendingPage = -1;

    /**
     * These are recomputed in every init and shared by ox/oy, the background drawing and the hint
     * placement.
     */
    private float scale;
    private int originX;
    private int originY;

    /** Texture {@code textures/gui/icons/<nom>.png} du mod. */
    private static Identifier icon(String name) {
        return Identifier.fromNamespaceAndPath("draronor_menus", "textures/gui/icons/" + name + ".png");
    }

    private final List<HubButton> buttons = new ArrayList<>();

    /**
     * The starting page is 0, and the starting category is the one HubDefs maps to the opened
     * menu's id.
     */
    public HubMenuScreen(MenuDefs.Def opened, boolean glass) {
        super(Component.literal(opened.subtitle()));
        this.opened = opened;
        this.glass = glass;
        // En verre, le panneau est un peu plus haut.
        this.panelH = glass ? 254 : 250;
        // cat indexes HubDefs.ALL, and category() assumes it is a valid index.
        this.cat = HubDefs.indexForMenu(opened.id());
    }

    private HubDefs.Category category() {
        return HubDefs.ALL.get(cat);
    }

    /**
     * Uses ceiling division with a floor of one page. For example, 7 entries give (7+5)/6 = 2
     * pages, and 0 entries give 0, which is raised to 1.
     */
    private int pages() {
        return Math.max(1, (category().entries().size() + PER_PAGE - 1) / PER_PAGE);
    }

    /**
     * Maps panel units to pixels; at scale 1.5, x = 100 lands at originX + 150.
     */
    private int ox(int x) {
        return originX + Math.round(x * scale);
    }

    private int oy(int y) {
        return originY + Math.round(y * scale);
    }

    @Override
    protected void init() {
        // init runs again on every rebuild and resize, so the list is emptied to keep right-click
        // and hint lookups limited to the current buttons.
        buttons.clear();
        scale = Ui.scaleFor("main", width, height, panelW, panelH);
        // Centres the scaled panel horizontally. originY also subtracts 14 scaled units so the
        // hint line fits under the panel, and it never goes above 2 pixels from the top.
        originX = (width - Math.round(panelW * scale)) / 2;
        // Laisse de la place sous le panneau pour l'infobulle
        originY = Math.max(2, (height - Math.round(panelH * scale) - Math.round(14 * scale)) / 2);
        // Keeps page within range before it is used to slice the entries; if it is past the last
        // page, it goes back to the first.
        if (page >= pages()) page = 0;

        // Onglets des catégories
        int tx = 12;
        for (int i = 0; i < HubDefs.ALL.size(); i++) {
            HubDefs.Category catDef = HubDefs.ALL.get(i);
            final int ci = i;
            // The handler only records the choice and resets to page 0. tick applies it later, so
            // cat and page never change while a click is being dispatched.
            Runnable onCat = () -> { pendingCat = ci; pendingPage = 0; };
            if (glass) {
                // Glass tabs are as wide as their label plus 22 units, and tx moves on by that
                // width plus a 6-unit gap, so the tabs flow left to right.
                int tw = font.width(catDef.label()) + 22;
                add(new HubButton(ox(tx), oy(36), scale, tw, 16, HubButton.Look.TAB,
                        null, catDef.label(), "", "", 0,
                        "Catégorie : " + catDef.label(), onCat)
                        .selected(i == cat));
                tx += tw + 6;
            } else {
                // Rail buttons are stacked 38 units apart starting at y 52, and are not affected
                // by tx.
                add(new HubButton(ox(10), oy(52 + i * 38), scale, 46, 35, HubButton.Look.RAIL,
                        icon(catDef.icon()), catDef.label(), "", "", 0,
                        "Catégorie : " + catDef.label(), onCat)
                        .selected(i == cat));
            }
        }

        // Cards de la page courante, dans l'ordre de la rangée
        List<MenuDefs.Entry> entries = category().entries();
        // Slices one page. For example, page 1 of an 8-entry category gives start 6 and end 8, so
        // two cards.
        int start = page * PER_PAGE;
        int end = Math.min(entries.size(), start + PER_PAGE);
        for (int i = start; i < end; i++) {
            // j is the card's slot on the page; for example, j = 4 gives col 1 and row 1, the
            // middle card of the second row.
            int j = i - start;
            int col = j % COLS;
            int row = j / COLS;
            MenuDefs.Entry entry = entries.get(i);
            int accent = ACCENTS[i % ACCENTS.length];

            HubButton card;
            if (glass) {
                card = new HubButton(ox(12 + col * 148), oy(62 + row * 78), scale, 140, 70, HubButton.Look.CARD_B,
                        icon(entry.icon()), entry.title(), entry.subtitle(),
                        MenuActions.chip(entry), accent, MenuActions.hint(entry),
                        () -> MenuActions.run(entry.key(), entry.message()));
            } else {
                card = new HubButton(ox(68 + col * 130), oy(36 + row * 84), scale, 124, 76, HubButton.Look.CARD_A,
                        icon(entry.icon()), entry.title(), entry.subtitle(),
                        MenuActions.chip(entry), accent, MenuActions.hint(entry),
                        () -> MenuActions.run(entry.key(), entry.message()));
            }
            // Only entries with a rightKey get a right-click action, and that action runs with a
            // null message.
            if (entry.rightKey() != null) {
                card.onRightClick(() -> MenuActions.run(entry.rightKey(), null));
            }
            add(card);
        }

        // lastPage is captured now, so the next-page button wraps to page 0 on the last page and
        // otherwise moves one page forward.
        boolean pager = pages() > 1;
        boolean lastPage = page == pages() - 1;
        Runnable nextPage = () -> pendingPage = lastPage ? 0 : page + 1;
        // page - 1 is at least 0 here, because the previous-page button is only added when page >
        // 0.
        Runnable prevPage = () -> pendingPage = page - 1;
        // The supplier lets the settings screen reopen this menu for the same Def in whatever
        // style is chosen.
        Runnable openSettings = () -> Minecraft.getInstance().setScreen(
                new SettingsScreen(this, "main", "Menus principaux", () -> MenuStyles.create(opened)));
        // Closing runs MenuActions.run with no key and no message instead of calling onClose
        // directly.
        Runnable close = () -> MenuActions.run(null, null);
        if (glass) {
            add(new HubButton(ox(320), oy(10), scale, 72, 18, HubButton.Look.GLASS_B, null,
                    "Réglages", "", "", 0,
                    "Style, thème et taille de l'interface", openSettings));
            add(new HubButton(ox(398), oy(10), scale, 54, 18, HubButton.Look.CLOSE_B, null,
                    "Fermer", "", "", 0,
                    "Fermer le menu", close));
            if (pager && page > 0) {
                add(new HubButton(ox(12), oy(226), scale, 96, 18, HubButton.Look.GLASS_B, null,
                        "‹  Précédent", "", "", 0, "Page précédente", prevPage));
            }
            if (pager) {
                add(new HubButton(ox(352), oy(226), scale, 100, 18, HubButton.Look.GOLD_B, null,
                        lastPage ? "‹  Début" : "Plus  ›", "", "", 0,
                        "Page " + (page + 1) + " / " + pages(), nextPage));
            }
        } else {
            add(new HubButton(ox(372), oy(8), scale, 80, 18, HubButton.Look.FLAT_A, null,
                    "Réglages", "", "", 0,
                    "Style, thème et taille de l'interface", openSettings));
            if (pager) {
                add(new HubButton(ox(322), oy(218), scale, 64, 18, HubButton.Look.FLAT_A, null,
                        lastPage ? "‹  Début" : "Plus  ›", "", "", 0,
                        "Page " + (page + 1) + " / " + pages(), nextPage));
            }
            // The hub layout has no previous-page button; paging moves forward only and wraps from
            // the last page back to the first.
            add(new HubButton(ox(392), oy(218), scale, 60, 18, HubButton.Look.FLAT_A, null,
                    "Fermer", "", "", 0,
                    "Fermer le menu", close).withCloseX());
        }
    }

    /**
     * buttons mirrors the HubButton widgets so that mouseClicked and the hint loop can reach them.
     */
    private void add(HubButton button) {
        buttons.add(button);
        addRenderableWidget(button);
    }

    @Override
    public void tick() {
        super.tick();
        // A category change resets page to 0. A pending page is clamped, so pendingPage 5 with 2
        // pages becomes 1. Both flags are cleared before the rebuild, which calls init again.
        if (pendingCat >= 0 || pendingPage >= 0) {
            if (pendingCat >= 0) {
                cat = pendingCat;
                page = 0;
            }
            if (pendingPage >= 0) page = Math.max(0, Math.min(pendingPage, pages() - 1));
            pendingCat = -1;
            pendingPage = -1;
            rebuildWidgets();
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Button 1 is the right mouse button. The first card under the cursor that has a right
        // action handles the click, and the default handling is skipped. Other clicks go to super.
        if (event.button() == 1) {
            for (HubButton button : buttons) {
                if (button.hasRightAction() && button.isMouseOver(event.x(), event.y())) {
                    button.runRightAction();
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    /** Ferme le conteneur du joueur s'il y en a un, sinon l'écran seul. */
    @Override
    public void onClose() {
        Minecraft mc = Minecraft.getInstance();
        // With a player present, closing goes through the player's container close; otherwise only
        // the screen closes.
        if (mc.player != null) {
            mc.player.closeContainer();
        } else {
            super.onClose();
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(g, mouseX, mouseY, partialTick);
        // Theme.current() is shared state, so the main theme is selected before every frame; other
        // screens, such as SettingsScreen, switch it per scope.
        Theme.use(Theme.main());
        Theme t = Theme.current();
        HubDefs.Category c = category();

        // After the translate and scale, the draw helpers work in panel units. popMatrix restores
        // the pose for the widgets drawn afterwards.
        g.pose().pushMatrix();
        g.pose().translate(originX, originY);
        g.pose().scale(scale, scale);

        if (glass) {
            drawGlassBackground(g, t, c);
        } else {
            drawHubBackground(g, t, c);
        }
        g.pose().popMatrix();
    }

    private void drawHubBackground(GuiGraphicsExtractor g, Theme t, HubDefs.Category c) {
        int w = panelW, h = panelH;
        Ui.chamferGradient(g, 0, 0, w, h, t.bgTop, t.bgBottom, 3);
        Ui.chamferFrame(g, 0, 0, w, h, t.frameOuter, 3);
        Ui.chamferFrame(g, 2, 2, w - 2, h - 2, t.frameDark2, 3);

        // Barre latérale des catégories
        Ui.chamferGradient(g, 6, 6, 60, h - 6,
                Ui.lerp(t.bgBottom, 0xFF000000, 0.35f), Ui.lerp(t.bgBottom, 0xFF000000, 0.2f), 2);
        Ui.chamferFrame(g, 6, 6, 60, h - 6, t.tileBorderIn, 2);
        g.blit(RenderPipelines.GUI_TEXTURED, icon("shield"), 15, 11,
                0, 0, 36, 36, 64, 64, 64, 64);

        // Titre de la catégorie
        g.pose().pushMatrix();
        // The category title is drawn 1.3 times larger inside its own push/pop, so the subtitle
        // below keeps normal size.
        g.pose().translate(70, 6);
        g.pose().scale(1.3f, 1.3f);
        g.text(font, Component.literal(c.label()).withStyle(ChatFormatting.BOLD),
                0, 0, t.titleColor, t.textShadow);
        g.pose().popMatrix();
        g.text(font, c.subtitle(), 70, 22, t.subtitleColor, t.textShadow);

        // Nom du joueur
        Ui.chamferGradient(g, 294, 8, 366, 26, t.footTop, t.footBottom, 2);
        Ui.chamferFrame(g, 294, 8, 366, 26, t.tileBorder, 2);
        g.fill(298, 12, 308, 22, 0xFF828278);
        // The player name is fitted into a 52-unit box to the right of the small grey square.
        Ui.fitText(g, font, playerName(), 337, 13, 52, 1.0f, t.titleText, t.textShadow);

        // Shows the page counter only when there is more than one page; otherwise it shows the
        // number of entries.
        String status = pages() > 1
                ? "Page " + (page + 1) + " / " + pages()
                : c.entries().size() + " entrées";
        g.text(font, status, 70, 224, t.pageColor, t.textShadow);
    }

    private void drawGlassBackground(GuiGraphicsExtractor g, Theme t, HubDefs.Category c) {
        int w = panelW, h = panelH;
        // tint is white when text shadow is on and black otherwise; it is then used at low alpha
        // for the frame, the top highlight line and the inactive dots.
        int tint = t.textShadow ? 0xFFFFFF : 0x000000;
        // Ombre portée
        g.fill(3, 5, w + 3, h + 5, 0x22000000);
        g.fill(2, 3, w + 2, h + 3, 0x22000000);
        // Panneau translucide
        Ui.chamferGradient(g, 0, 0, w, h, Ui.withAlpha(t.bgTop, 205), Ui.withAlpha(t.bgBottom, 225), 4);
        Ui.chamferFrame(g, 0, 0, w, h, Ui.withAlpha(tint, 70), 4);
        g.fill(4, 1, w - 4, 2, Ui.withAlpha(tint, 26));

        // Marque
        Ui.chamferGradient(g, 12, 10, 24, 22, t.hoverBorder, Ui.lerp(t.hoverBorder, 0xFF000000, 0.2f), 3);
        g.pose().pushMatrix();
        g.pose().translate(32, 8);
        g.pose().scale(1.25f, 1.25f);
        g.text(font, Component.literal("DRARONOR").withStyle(ChatFormatting.BOLD),
                0, 0, t.titleColor, t.textShadow);
        g.pose().popMatrix();
        g.text(font, c.subtitle(), 32, 24, t.subText, t.textShadow);

        // Points de pagination
        int pages = pages();
        if (pages > 1) {
            // Dots are 6 units wide on a 10-unit pitch, centred on the panel. For 3 pages, dotsW
            // is 30 and dx is 230 - 15 = 215; the current page uses hoverBorder.
            int dotsW = pages * 10;
            int dx = w / 2 - dotsW / 2;
            for (int i = 0; i < pages; i++) {
                int color = i == page ? t.hoverBorder : Ui.withAlpha(tint, 80);
                Ui.chamferGradient(g, dx + i * 10, 232, dx + i * 10 + 6, 238, color, color, 2);
            }
        }
    }

    private static String playerName() {
        Minecraft mc = Minecraft.getInstance();
        // Falls back to "Joueur" when no player exists.
        return mc.player == null ? "Joueur" : mc.player.getName().getString();
    }

    /** Affiche sous le panneau l'aide du bouton survolé. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // The main theme is selected before super, so the widgets also draw in it.
        Theme.use(Theme.main());
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        String hint = "Draronor • " + category().label();
        // The loop does not stop at the first match, so the last hovered or focused button in list
        // order sets the hint. With no match, the default line stays.
        for (HubButton button : buttons) {
            if (button.isHoveredOrFocused()) hint = button.hint();
        }
        // The hint is drawn just below the scaled panel, in the 14-unit gap reserved by init.
        int top = originY + Math.round(panelH * scale);
        g.text(font, hint, (width - font.width(hint)) / 2, top + 4, Theme.current().hintColor, true);
    }
}
