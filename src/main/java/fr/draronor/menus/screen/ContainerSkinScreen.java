/*
 * Draws a container menu as a themed panel in place of the vanilla screen, while still working on
 * the same menu object. The constructor derives the whole layout in logical pixels from the slot
 * count and kind. init turns that layout into a scale and an origin, and both render passes and
 * the click handler apply the same translate-and-scale, so cellX, cellY and slotAt map slot
 * indices to cells the same way everywhere. The kind picks the family, which sets the header, the
 * banner and the theme scope, and setKind can change it later.
 */
package fr.draronor.menus.screen;

import fr.draronor.menus.ContainerClicks;
import fr.draronor.menus.Theme;
import fr.draronor.menus.widget.PanelButton;
import fr.draronor.menus.widget.Ui;
import fr.draronor.unified.ui.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

/**
 * Screen that re-skins a container menu: a header with the family icon and the
 * container title, a banner strip per screen family, a grid of chamfered cells,
 * and a footer with the Réglages settings button and a Fermer button that
 * closes the menu.
 *
 * <p>It renders directly from the underlying {@link AbstractContainerMenu}'s
 * slots, and clicking a cell sends a container click for that slot. Shift-click
 * is sent as {@code QUICK_MOVE}.</p>
 */
public final class ContainerSkinScreen extends Screen {
    /**
     * Panel width and outer margin in logical pixels; every position below lives in this unscaled
     * space and is multiplied by scale at draw time.
     */
    private static final int PANEL_W = 432, MARGIN = 10;
    /**
     * A container cell is 44 by 40, nine to a row, and the grid starts at (18, 70), below the
     * header and banner.
     */
    private static final int COLS = 9, CELL_W = 44, CELL_H = 40, GRID_X = 18, GRID_Y = 70;

    /**
     * CONTROLS_GAP separates the control row from the content grid, FOOT_H and CLOSE_W size the
     * footer button, and INV_H is the shorter height of player inventory cells.
     */
    private static final int CONTROLS_GAP = 8;
    private static final int FOOT_H = 17;
    private static final int CLOSE_W = 138;
    private static final int INV_H = 32;

    /**
     * Matches a number that does not follow a word character or '#': a digit, then digits, dots or
     * commas, with an optional k, m or b suffix. In 'Prix 1,5k / 200' it finds '1,5k' and '200';
     * in 'x#12' it finds nothing.
     */
    private static final Pattern NUMBER =
        Pattern.compile("(?<![\\w#])\\d[\\d.,]*[kKmMbB]?");

    private final AbstractContainerMenu menu;
    private final Component containerTitle;
    /**
     * Count of the container's own slots, taken as all slots minus the 36 player inventory slots
     * and never below 1.
     */
    private final int size;
    private final int contentSize;
    /**
     * The remaining finals are layout computed once in the constructor: hasControls marks a
     * 54-slot container whose last row becomes a separate control row, and the y values are
     * logical offsets inside the panel.
     */
    private final boolean hasControls;
    private final int contentRows;
    private final int controlsY;
    private final boolean showInventory;
    private final int invY;
    private final int panelH;
    private final int footY;

    /**
     * Changed through setKind, which alters the labels, theme scope and price display but not the
     * final layout fields.
     */
    private Family family;
    private String kind;

    /**
     * Set in init from the window size; mouse coordinates are mapped back to logical space as
     * (mouse - origin) / scale.
     */
    private float scale;
    private int originX;
    private int originY;
    /**
     * Slot index under the mouse from the last render pass, or -1 when the mouse is over no cell.
     */
    private int hoveredSlot = -1;

    /**
     * Per-family header label, icon texture name and banner sentence; GENERIC is the fallback for
     * any kind that is not recognised.
     */
    private enum Family {
        SHOP("Boutique du serveur", "chest", "Achetez et vendez au serveur !"),
        AH("Hôtel des ventes", "gavel", "Achetez et vendez entre joueurs !"),
        PSHOP("Boutiques joueurs", "barrel", "Les boutiques de la communauté !"),
        BANK("Banque", "bank", "Gérez vos comptes bancaires !"),
        TRADE("Échange", "arrows", "Échangez en toute sécurité !"),
        STATS("Économie", "chart", "Statistiques et classements !"),
        GENERIC("Draronor", "coin", "Bienvenue sur Draronor !");

        final String label;
        final String icon;
        final String banner;
        Family(String label, String icon, String banner) {
            this.label = label; this.icon = icon; this.banner = banner;
        }
    }

    public ContainerSkinScreen(AbstractContainerMenu menu, String kind, Component title) {
        super(title);
        this.menu = menu;
        this.containerTitle = title;
        // A null kind is stored as empty so later toLowerCase calls need no null check, while
        // familyOf still receives the raw value.
        this.kind = kind == null ? "" : kind;
        this.family = familyOf(kind);
        // Example: a double-chest menu has 90 slots, giving size 54; a menu with 36 or fewer slots
        // still gets size 1.
        this.size = Math.max(1, menu.slots.size() - 36);

        // Worked layout for size 54: contentSize 45, contentRows 5, contentGridEnd 70 + 5*40 =
        // 270, controlsY 278, gridBottom 318. For size 27 there is no control row, so gridBottom
        // is 70 + 3*40 = 190.
        this.hasControls = size == 54;
        this.contentSize = hasControls ? size - 9 : size;
        // Ceiling division, so a partial last row still counts; 10 slots give 2 rows.
        this.contentRows = (contentSize + COLS - 1) / COLS;
        int contentGridEnd = GRID_Y + contentRows * CELL_H;
        this.controlsY = contentGridEnd + CONTROLS_GAP;
        int gridBottom = hasControls ? controlsY + CELL_H : contentGridEnd;

        // Trade and manage menus also show the player inventory below the grid.
        this.showInventory = shouldShowInventory(kind);
        // The 14 pixels above the inventory leave room for the 'Inventaire' label drawn at invY -
        // 11.
        this.invY = gridBottom + 14;
        final int invH = showInventory ? 4 * INV_H : 0;
        // The inventory takes four rows of 32 plus 4 for the last-row gap. For size 54 with the
        // inventory shown, footY is 332 + 128 + 4 + 10 = 474 and panelH is 500; without it, footY
        // is 328 and panelH is 354.
        this.footY = (showInventory ? invY + invH + 4 : gridBottom) + MARGIN;
        this.panelH = footY + FOOT_H + 9;
    }

    /** The client-side theme/size scope for this screen. */
    public String scope() { return "crown." + (kind == null || kind.isEmpty() ? "generic" : kind.toLowerCase()); }

    /** Human label of the current screen, passed to the settings screen. */
    public String scopeLabel() {
        // The five auction-house kinds get fixed labels. Any other kind becomes the family label,
        // with the lower-cased kind appended when it is not empty, so 'bank-main' gives 'Banque ·
        // bank-main'.
        String s = kind == null ? "" : kind.toLowerCase();
        return switch (s) {
            case "main" -> "Hôtel des ventes";
            case "categories" -> "Hôtel des ventes · Catégories";
            case "confirm" -> "Hôtel des ventes · Confirmation";
            case "transactions" -> "Hôtel des ventes · Historique";
            case "my-listings" -> "Hôtel des ventes · My Listings";
            default -> s.isEmpty() ? family.label : family.label + " · " + s;
        };
    }

    /** How many of this container's own slots (excluding the player inventory). */
    public int containerSize() { return size; }

    /** Relabels the open screen with a new kind and its family. */
    public void setKind(String k) {
        this.kind = k == null ? "" : k;
        this.family = familyOf(k);
    }

    private static boolean shouldShowInventory(String kind) {
        String k = kind == null ? "" : kind.toLowerCase();
        // Matching ignores case: kinds that begin with 'trade' or contain 'manage' anywhere show
        // the inventory.
        return k.startsWith("trade") || k.contains("manage");
    }

    /** Grid cells = container slots, plus the player inventory when shown. */
    private int totalSlots() { return showInventory ? size + 36 : size; }

    /**
     * Checks run in order and the first match wins; families are matched by prefix, so
     * 'server-shop-main' is SHOP, while auction-house kinds must match exactly.
     */
    private static Family familyOf(String kind) {
        String k = kind == null ? "" : kind.toLowerCase();
        if (k.startsWith("server-shop")) return Family.SHOP;
        if (k.equals("main") || k.equals("categories") || k.equals("confirm") || k.equals("my-listings") || k.equals("transactions")) return Family.AH;
        if (k.startsWith("shops")) return Family.PSHOP;
        if (k.startsWith("bank")) return Family.BANK;
        if (k.startsWith("trade")) return Family.TRADE;
        if (k.startsWith("stats")) return Family.STATS;
        return Family.GENERIC;
    }

    /**
     * Icon textures live under the draronor_menus namespace and are named by the family's icon
     * field.
     */
    private static Identifier icon(String name) {
        return Identifier.fromNamespaceAndPath("draronor_menus", "textures/gui/icons/" + name + ".png");
    }

    // -- lifecycle / layout ---------------------------------------------------

    @Override
    protected void init() {
        // Recomputed on every init, so a window resize yields a new scale and origin, and the
        // widgets are rebuilt at their scaled positions.
        this.scale = Ui.scaleFor(scope(), width, height, PANEL_W, panelH);
        int scaledW = Math.round(PANEL_W * scale), scaledH = Math.round(panelH * scale);
        this.originX = (width - scaledW) / 2;
        // Centres the panel horizontally and vertically, keeps 14 scaled pixels free below it for
        // the hint line, and never lets the top go above y = 2.
        this.originY = Math.max(2, (height - scaledH - Math.round(14 * scale)) / 2);

        // Header Réglages (opens this screen's own settings page).
        addRenderableWidget(new PanelButton(originX + Math.round(358 * scale), originY + Math.round(9 * scale),
            scale, 64, 14, null, "Réglages", "", 0, false,
            "Thème et taille de l'interface",
            () -> Minecraft.getInstance().setScreen(new SettingsScreen(this, scope(), scopeLabel()))));

        // Footer Fermer button that closes the menu.
        addRenderableWidget(new PanelButton(originX + Math.round(147 * scale), originY + Math.round(footY * scale),
            scale, CLOSE_W, FOOT_H, null, "Fermer", "", 0, true,
            "Fermer le menu", this::closeMenu));
    }

    /**
     * In vanilla, closing the player's container also clears the current screen, so nothing else
     * is done here; with no player the click does nothing.
     */
    private void closeMenu() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) mc.player.closeContainer();
    }

    @Override
    public void onClose() {
        // Closing the screen closes the open server container too.
        Minecraft mc = Minecraft.getInstance();
        // With no player there is no container to close, so the normal Screen close runs instead.
        if (mc.player != null) mc.player.closeContainer();
        else super.onClose();
    }

    // -- grid mapping (logical px) --------------------------------------------

    /** menu.slot index -> grid cell x. Inventory cells wrap into 9 columns. */
    private int cellX(int i) {
        // Container slots and inventory slots each restart their column count at 0. For size 27,
        // index 30 is inventory cell 3, in column 3, at x = 18 + 3*44 = 150.
        int col = (i < size ? i : i - size) % COLS;
        return GRID_X + col * CELL_W;
    }

    /**
     * menu.slot index -> grid cell y. Container slots flow in their
     * index order; the control row sits below its main block and
     * the inventory block below that.
     */
    private int cellY(int i) {
        if (i >= size) {
            // Inventory rows 0 to 3 are counted from the first inventory slot, and the last row
            // gets 4 extra pixels. For size 54 with invY 332, index 81 is row 3 at y = 332 + 96 +
            // 4 = 432.
            int row = (i - size) / COLS, gap = (row == 3) ? 4 : 0;
            return invY + row * INV_H + gap;
        }
        // Each of the last nine slots of a 54-slot container lands on the single control row at
        // controlsY, not in the content grid.
        if (hasControls && i >= contentSize) return controlsY;
        return GRID_Y + (i / COLS) * CELL_H;
    }

    /** Inventory cells are shorter than container cells. */
    private int cellH(int i) { return i >= size ? INV_H : CELL_H; }

    /**
     * Linear hit test over every drawn cell in index order that returns the first rectangle
     * containing the point, with right and bottom edges excluded; points in the gaps between
     * blocks return -1.
     */
    private int slotAt(double lx, double ly) {
        for (int i = 0; i < totalSlots(); i++) {
            int x = cellX(i);
            int y = cellY(i);
            if (lx >= x && lx < x + CELL_W && ly >= y && ly < y + cellH(i)) return i;
        }
        return -1;
    }

    /**
     * Empty stacks and items whose display name is blank count as filler: container cells draw
     * them as empty, and they get no tooltip and ignore clicks, except an empty cell while an item
     * is carried, which takes it.
     */
    private static boolean isFiller(ItemStack stack) {
        return stack.isEmpty() || stack.getHoverName().getString().isBlank();
    }

    // -- clicks ---------------------------------------------------------------

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The mouse position becomes logical panel coordinates with the same origin and scale used
        // for drawing. A hit on a cell consumes the click; otherwise widgets such as the two
        // buttons receive it.
        int slot = slotAt((event.x() - originX) / scale, (event.y() - originY) / scale);
        if (slot >= 0) { clickSlot(slot, event.button(), event.hasShiftDown()); return true; }
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Sends a container click for the given slot index unless it holds filler; an empty slot takes
     * the click while an item is carried, so the item can be placed there.
     */
    private void clickSlot(int slot, int button, boolean shift) {
        Minecraft mc = Minecraft.getInstance();
        // Clicks are dropped when this screen's menu is no longer the player's open container, so
        // a stale screen cannot click into another menu.
        if (mc.player == null || mc.gameMode == null || mc.player.containerMenu != menu) return;
        ItemStack stack = menu.slots.get(slot).getItem();
        if (isFiller(stack) && (!stack.isEmpty() || menu.getCarried().isEmpty())) return;
        // Shift wins over the button: shift with the right button sends QUICK_MOVE but keeps
        // button 1. The middle button without shift sends CLONE, and any other button sends PICKUP
        // with button 0.
        String type = shift ? "QUICK_MOVE" : button == 2 ? "CLONE" : "PICKUP";
        int vanillaButton = button == 1 ? 1 : button == 2 ? 2 : 0;
        ContainerClicks.click(menu.containerId, slot, vanillaButton, type);
    }

    // -- render ---------------------------------------------------------------

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        // Background pass: selects this screen's theme, then draws the panel, header and banner in
        // logical pixels under a matrix translated to the origin and scaled.
        super.extractBackground(g, mouseX, mouseY, partial);
        Theme.use(Theme.forScope(scope()));
        Theme t = Theme.current();
        g.pose().pushMatrix();
        g.pose().translate(originX, originY);
        g.pose().scale(scale, scale);

        // r is the chamfer size shared by the panel fill and its frame.
        int r = 6;
        int top = Paint.lerp(t.bgTop, t.pageColor, 0.05F);
        Paint.chamferGradient(g, 0, 0, PANEL_W, panelH, top, t.frameOuter, r);
        Paint.chamferFrame(g, 0, 0, PANEL_W, panelH, Paint.withAlpha(t.pageColor, 90), r);
        // Accent band just inside the top edge.
        g.fill(8, 1, PANEL_W - 8, 2, Paint.withAlpha(t.pageColor, 46));

        // --- header: family icon + title ---
        g.blit(RenderPipelines.GUI_TEXTURED, icon(family.icon), 14, 13, 0.0F, 0.0F, 26, 26, 64, 64, 64, 64);
        MutableComponent brand = Component.literal("DRARONOR").withStyle(ChatFormatting.BOLD);
        // An empty title falls back to the family label, and longer titles are cut to their first
        // 34 characters.
        String rawT = containerTitle.getString().trim();
        if (rawT.isEmpty()) rawT = family.label; // no title -> use family name
        else if (rawT.length() > 34) rawT = rawT.substring(0, 34);
        MutableComponent ctr = Component.literal(rawT).withStyle(ChatFormatting.BOLD);
        g.text(font, brand, 52, 15, t.titleColor, t.textShadow);
        g.text(font, ctr, 52, 29, t.subtitleColor, t.textShadow);
        // family label, right-aligned
        String chip = family.label;
        // Right-aligned, so the label's right edge sits 14 pixels inside the panel edge.
        g.text(font, chip, PANEL_W - 14 - font.width(chip), 29, t.pageColor, t.textShadow);
        // hairline under header with a short accent on the left
        g.fill(14, 41, PANEL_W - 14, 42, Paint.withAlpha(t.tileBorder, 170));
        // Drawn after the full-width hairline, so this 62-pixel accent covers its left end.
        g.fill(14, 41, 14 + 62, 42, t.pageColor);

        // banner strip
        int bx0 = MARGIN, by0 = 45, bx1 = PANEL_W - MARGIN, by1 = by0 + 18;
        // The banner spans the panel width minus MARGIN on each side, from y 45 to 63, just above
        // the grid start at 70.
        Paint.chamferGradient(g, bx0, by0, bx1, by1,
            Paint.lerp(t.bannerTop, t.pageColor, 0.16F), t.bannerBottom, 3);
        Paint.fadeX(g, bx0 + 2, by0 + 1, bx1 - 2, by1 - 1,
            Paint.withAlpha(t.pageColor, 54), 18);
        Paint.chamferFrame(g, bx0, by0, bx1, by1, Paint.withAlpha(t.pageColor, 170), 3);

        String ban = family.banner;
        // Centred in the banner by subtracting the text width from the panel width.
        g.text(font, ban, (PANEL_W - font.width(ban)) / 2, 50, t.bannerText, t.textShadow);
        if (showInventory)
            g.text(font, "Inventaire", GRID_X, invY - 11, t.pageColor, t.textShadow);

        // Popping restores the matrix pushed above, so later drawing is in screen pixels again.
        g.pose().popMatrix();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        // The theme for this scope is selected before super draws the widgets and before any cell
        // is drawn.
        Theme.use(Theme.forScope(scope()));
        super.extractRenderState(g, mouseX, mouseY, partial);
        // Cell-grid hover, used for the cell highlight, tooltip and hint line.
        hoveredSlot = slotAt((mouseX - originX) / scale, (mouseY - originY) / scale);

        g.pose().pushMatrix();
        g.pose().translate(originX, originY);
        g.pose().scale(scale, scale);
        // Indices below size are labelled container cells; higher indices, present only when the
        // inventory is shown, are plain inventory cells.
        for (int i = 0; i < totalSlots(); i++) {
            if (i < size) drawCell(g, i, i == hoveredSlot);
            else drawInventoryCell(g, i, i == hoveredSlot);
        }
        g.pose().popMatrix();

        // The hint shows the family by default, or the hovered item's name when that item is not
        // filler; it is drawn outside the scaled matrix, centred under the panel.
        String hint = "Draronor • " + family.label;
        if (hoveredSlot >= 0) {
            ItemStack stack = menu.slots.get(hoveredSlot).getItem();
            if (!isFiller(stack)) { g.setTooltipForNextFrame(font, stack, mouseX, mouseY);
                hint = stack.getHoverName().getString(); }
        }
        // Four screen pixels below the scaled panel bottom, inside the 14 scaled pixels that init
        // kept free when computing originY.
        int hy = originY + Math.round(panelH * scale) + 4;
        g.text(font, hint, (width - font.width(hint)) / 2, hy, Theme.current().hintColor, true);
    }

    /** Inventory cell: just the item, no labels. */
    private void drawInventoryCell(GuiGraphicsExtractor g, int i, boolean hovered) {
        Theme t = Theme.current();
        int x = cellX(i), y = cellY(i);
        // Unlike container cells, only an empty stack is drawn blank here; isFiller is not
        // consulted.
        ItemStack stack = menu.slots.get(i).getItem();
        if (stack.isEmpty()) {
            g.fill(x + 1, y + 1, x + CELL_W - 1, y + INV_H - 1, t.cellEmpty);
        } else {
            Ui.gradient(g, x + 1, y + 1, x + CELL_W - 1, y + INV_H - 1,
                hovered ? t.hoverTop : t.tileTop, hovered ? t.hoverBottom : t.tileBottom);
            Paint.chamferFrame(g, x, y, x + CELL_W, y + INV_H,
                hovered ? t.hoverBorder : t.cellBorder, 3);
            g.fill(x + 3, y + 1, x + CELL_W - 3, y + 2,
                Paint.withAlpha(hovered ? t.pageColor : t.tileBorder, hovered ? 80 : 40));
            if (hovered) g.fill(x + 1, y + 5, x + 1 + 2, y + INV_H - 5, t.pageColor);
            g.pose().pushMatrix();
            // The item is drawn at 1.5 times its size, 10 pixels in and 4 down, inside the shorter
            // 32-pixel cell.
            g.pose().translate(x + 10, y + 4); g.pose().scale(1.5F, 1.5F);
            g.item(stack, 0, 0); g.itemDecorations(font, stack, 0, 0);
            g.pose().popMatrix();
        }
    }

    private void drawCell(GuiGraphicsExtractor g, int i, boolean hovered) {
        // Same tile drawing as inventory cells but at full cell height, plus a label under the
        // item.
        int x = cellX(i), y = cellY(i);
        ItemStack stack = menu.slots.get(i).getItem();
        Theme t = Theme.current();

        if (isFiller(stack)) {
            g.fill(x + 1, y + 1, x + CELL_W - 1, y + CELL_H - 1, t.cellEmpty);
        } else {
            Ui.gradient(g, x + 1, y + 1, x + CELL_W - 1, y + CELL_H - 1,
                hovered ? t.hoverTop : t.tileTop, hovered ? t.hoverBottom : t.tileBottom);
            Paint.chamferFrame(g, x, y, x + CELL_W, y + CELL_H,
                hovered ? t.hoverBorder : t.cellBorder, 3);
            g.fill(x + 3, y + 1, x + CELL_W - 3, y + 2,
                Paint.withAlpha(hovered ? t.pageColor : t.tileBorder, hovered ? 80 : 40));
            if (hovered) g.fill(x + 1, y + 5, x + 1 + 2, y + CELL_H - 5, t.pageColor);
            g.pose().pushMatrix();
            g.pose().translate(x + 10, y + 2); g.pose().scale(1.5F, 1.5F);
            g.item(stack, 0, 0); g.itemDecorations(font, stack, 0, 0);
            g.pose().popMatrix();

            // Under the item: price numbers from the lore, or the item name.
            // Control cells and server-shop main previews always show the name.
            boolean isControl = hasControls && i >= contentSize;
            // In the server-shop family a kind ending in 'main' shows names rather than prices, as
            // do control-row cells.
            boolean gridPreview = (family == Family.SHOP && kind.toLowerCase().endsWith("main"));
            List<String> nums = (isControl || gridPreview) ? List.of() : numbersOf(stack);
            int tx = x + 22;
            if (nums.isEmpty()) {
                // With no numbers, the trimmed item name is drawn centred at x + 22 and shrunk to
                // fit 40 pixels.
                smallText(g, stack.getHoverName().getString().trim(), tx, y + 29,
                    0.7F, hovered ? t.titleText : t.subTextHover, CELL_W - 4);
            } else {
                // The first number is drawn in the buy colour and the second, if present, six
                // pixels lower in the sell colour.
                smallText(g, nums.get(0), tx, y + 27, 0.75F, t.priceBuy, CELL_W - 4);
                if (nums.size() > 1)
                    smallText(g, nums.get(1), tx, y + 33, 0.75F, t.priceSell, CELL_W - 4);
            }
        }
    }

    /** Up to two numeric tokens from the stack's first lore line. */
    private static List<String> numbersOf(ItemStack stack) {
        // Stacks with no lore component or no lore lines yield an empty list, which makes drawCell
        // show the name instead.
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore == null || lore.lines().isEmpty()) return List.of();
        String first = lore.lines().get(0).getString();
        Matcher m = NUMBER.matcher(first);
        ArrayList<String> out = new ArrayList<>();
        while (m.find() && out.size() < 2) out.add(m.group());
        return out;
    }

    /** Draws text centred at (cx, y), shrink-to-fit within maxW, scaled by at most s0. */
    private void smallText(GuiGraphicsExtractor g, String s, int cx, int y, float s0,
                           int color, int maxW) {
        // Empty strings are skipped; a non-empty string of width 0 keeps scale s0 through the
        // check below.
        if (s.isEmpty()) return;
        int base = font.width(s);
        // The scale never exceeds s0 and shrinks when the text is too wide: an 80-pixel name with
        // maxW 40 and s0 0.7 is drawn at 0.5.
        float fit = (float) maxW / base;
        float sc = Math.min(s0, base == 0 ? s0 : fit);
        g.pose().pushMatrix();
        g.pose().translate(cx, y);
        g.pose().scale(sc, sc);
        // Starting at -base / 2 after translating to cx centres the text in unscaled font units,
        // so it stays centred at any scale.
        g.text(font, s, -base / 2, 0, color, false);
        g.pose().popMatrix();
    }
}
