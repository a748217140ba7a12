/*
 * Draws a full-screen main menu with a cropped background, a logo, an address bar, version labels
 * and two texture buttons: one joins a fixed server and one opens the options. Every size scales
 * by k, which fits an 836x470 reference layout into the current screen. init computes k and the
 * bar position, and rendering then reads them. The buttons are widgets added in init, so the base
 * Screen draws them and routes clicks to them.
 */
package fr.draronor.menu.screen;

import fr.draronor.menu.DraronorMenuClient;
import fr.draronor.menu.widget.TextureButton;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class DraronorMainMenuScreen extends Screen {

    private static final String SERVER_ADDRESS = "play.server.example";

    private static final Identifier BACKGROUND = tex("background.png");
    private static final Identifier LOGO = tex("logo.png");
    private static final Identifier PLAY = tex("play_button.png");
    private static final Identifier PLAY_HOVER = tex("play_button_hover.png");
    private static final Identifier SETTINGS = tex("settings_button.png");
    private static final Identifier SETTINGS_HOVER = tex("settings_button_hover.png");
    private static final Identifier ADDRESS_BAR = tex("address_bar.png");

    private static final int BG_W = 1672, BG_H = 941;
    private static final int LOGO_W = 737, LOGO_H = 132;
    private static final int PLAY_W = 772, PLAY_H = 204;
    private static final int SETTINGS_SIZE = 76;
    private static final int BAR_W = 710, BAR_H = 60;

    /**
     * Reference layout at half the background size; k = min(width / 836, height / 470), so k is 2
     * at 1672x940 and 1 at 836x470.
     */
    private static final float REF_W = 836f;
    private static final float REF_H = 470f;

    /**
     * Play image and its clickable inset in reference units, half the texture size; at k = 2 the
     * image is 772x204 and the hit area is 652x144, shifted 60 right and 30 down.
     */
    private static final float PLAY_TEX_W = 386f;
    private static final float PLAY_TEX_H = 102f;
    private static final float PLAY_HIT_X = 30f;
    private static final float PLAY_HIT_Y = 15f;
    private static final float PLAY_HIT_W = 326f;
    private static final float PLAY_HIT_H = 72f;

    private static final float TEXT_SCALE = 1.4f;

    private final String minecraftVersion = versionOf("minecraft");
    private final String modVersion = versionOf("draronor_menu");

    private float k;
    private int barCenterY;

    public DraronorMainMenuScreen() {
        super(Component.literal("Draronor"));
    }

    private static Identifier tex(String name) {
        return Identifier.fromNamespaceAndPath("draronor", "textures/gui/" + name);
    }

    /**
     * Returns "?" when no mod with that id is loaded.
     */
    private static String versionOf(String modId) {
        return FabricLoader.getInstance().getModContainer(modId)
                .map(c -> c.getMetadata().getVersion().getFriendlyString())
                .orElse("?");
    }

    @Override
    protected void init() {
        k = Math.min(width / REF_W, height / REF_H);

        int drawW = Math.round(PLAY_TEX_W * k);
        int drawH = Math.round(PLAY_TEX_H * k);

        int drawX = (width - drawW) / 2;
        // Puts the top of the play image at 412/941 of the height, the same fraction it has on the
        // full background; at height 470 this gives 206.
        int drawY = Math.round(height * (412f / BG_H));

        // La zone cliquable est plus petite que l'image dessinée du bouton.
        int hitX = drawX + Math.round(PLAY_HIT_X * k);
        int hitY = drawY + Math.round(PLAY_HIT_Y * k);
        int hitW = Math.round(PLAY_HIT_W * k);
        int hitH = Math.round(PLAY_HIT_H * k);

        // Passes the offsets from the hit area to the image, both negative here, so the button
        // draws its larger image around the smaller clickable rectangle.
        addRenderableWidget(new TextureButton(Component.literal("JOUER"), hitX, hitY, hitW, hitH,
                drawX - hitX, drawY - hitY, drawW, drawH,
                PLAY, PLAY_HOVER, PLAY_W, PLAY_H, this::connectToServer));

        // Square button in the bottom-left corner; at k = 1 it is 38 wide at x 12 and y height -
        // 51, and zero offsets make the image match the hit area.
        int size = Math.round(38f * k);
        int sx = Math.round(12f * k);
        int sy = height - Math.round(12.5f * k) - size;
        addRenderableWidget(new TextureButton(Component.translatable("options.title"), sx, sy, size, size,
                0, 0, size, size,
                SETTINGS, SETTINGS_HOVER, SETTINGS_SIZE, SETTINGS_SIZE, this::openOptions));

        barCenterY = height - Math.round(32f * k);
    }

    private void connectToServer() {
        Minecraft mc = Minecraft.getInstance();
        ServerData server = new ServerData("Draronor", SERVER_ADDRESS, ServerData.Type.OTHER);
        ConnectScreen.startConnecting(this, mc, ServerAddress.parseString(SERVER_ADDRESS), server, false, null);
    }

    private void openOptions() {
        Minecraft mc = Minecraft.getInstance();
        // Changes screen in a task queued on the client rather than inside the click handler, and
        // logs any failure instead of letting it propagate.
        mc.execute(() -> {
            try {
                mc.setScreen(new OptionsScreen(this, mc.options, false));
            } catch (Throwable t) {
                DraronorMenuClient.LOGGER.error("Impossible d'ouvrir les options", t);
            }
        });
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Recadre la texture au centre pour couvrir l'écran sans la déformer.
        float screenAspect = (float) width / height;
        float texAspect = (float) BG_W / BG_H;
        int regionW = BG_W, regionH = BG_H;
        float u = 0, v = 0;
        // A screen wider than the texture keeps the full width and crops rows: at 1000x500 the
        // aspect is 2, so 836 rows are taken from v = 52.5. Narrower screens crop columns instead.
        if (screenAspect > texAspect) {
            regionH = Math.round(BG_W / screenAspect);
            v = (BG_H - regionH) / 2f;
        } else {
            regionW = Math.round(BG_H * screenAspect);
            u = (BG_W - regionW) / 2f;
        }
        // Stretches the chosen region over the whole screen.
        graphics.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND, 0, 0,
                u, v, width, height, regionW, regionH, BG_W, BG_H);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);

        // Logo and bar are drawn at half their texture size times k, so at k = 1 the logo is
        // 369x66.
        int logoW = Math.round(LOGO_W * 0.5f * k);
        int logoH = Math.round(LOGO_H * 0.5f * k);
        graphics.blit(RenderPipelines.GUI_TEXTURED, LOGO, (width - logoW) / 2, Math.round(height * (135f / BG_H)),
                0f, 0f, logoW, logoH, LOGO_W, LOGO_H, LOGO_W, LOGO_H);

        int barW = Math.round(BAR_W * 0.5f * k);
        int barH = Math.round(BAR_H * 0.5f * k);
        graphics.blit(RenderPipelines.GUI_TEXTURED, ADDRESS_BAR, (width - barW) / 2, barCenterY - barH / 2,
                0f, 0f, barW, barH, BAR_W, BAR_H, BAR_W, BAR_H);
        // The text scale never drops below 1.4 x 0.75 = 1.05, even when k is smaller.
        drawCenteredScaled(graphics, SERVER_ADDRESS, width / 2f, barCenterY, TEXT_SCALE * Math.max(k, 0.75f), 0xFFFFFFFF);

        graphics.text(font, "Minecraft " + minecraftVersion, 5, 5, 0xFFFFFFFF, true);
        String right = "Draronor-Menu v" + modVersion;
        graphics.text(font, right, width - 5 - font.width(right), 5, 0xFFFFFFFF, true);
    }

    /**
     * Translating before scaling scales the half-width and half-height offsets as well, so the
     * text stays centred on (cx, cy). The pop restores the pose for later draws.
     */
    private void drawCenteredScaled(GuiGraphicsExtractor graphics, String text, float cx, float cy, float scale, int argb) {
        graphics.pose().pushMatrix();
        graphics.pose().translate(cx, cy);
        graphics.pose().scale(scale, scale);
        graphics.text(font, text, -font.width(text) / 2, -font.lineHeight / 2, argb, true);
        graphics.pose().popMatrix();
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Escape does not close this menu.
        return false;
    }
}
