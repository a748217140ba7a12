/*
 * Lists players from the client connection as pages of three-by-four cards, each showing a head,
 * name and ping. Clicking a card switches this same screen to a profile view keyed by the player's
 * UUID. Every frame looks that UUID up again and falls back to the grid when it is no longer
 * found. The profile shows money, XP and quest counts only for the local player, and tab-list data
 * for anyone else. preselect stores a UUID in a static field that the next init consumes, which
 * opens a profile directly.
 */
package fr.draronor.unified.ui;

import fr.draronor.jobs.gain.ProfileStore;
import fr.draronor.quests.hud.ActiveQuests;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

/**
 * Joueurs en ligne façon onglet de jeu : grille de têtes et ping par joueur.
 * Un clic ouvre le profil détaillé du joueur (stats réservées à soi-même).
 */
public final class PlayersScreen extends Screen {

    private static final int COLS = 3;
    private static final int ROWS = 4;
    private static final int CELL_H = 46;
    /**
     * Shared by all instances and cleared by init, so a preselection applies once.
     */
    private static UUID pending;

    private final Screen parent;
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Null means the grid view. It is set by a card click or by pending.
     */
    private UUID selected;
    private String selectedName = "";
    private int page;
    private String hint = "Draronor • joueurs";

    public PlayersScreen(Screen parent) {
        super(Component.literal("Joueurs en ligne"));
        this.parent = parent;
    }

    /** Profil à ouvrir directement à la prochaine initialisation de l'écran. */
    public static void preselect(UUID uuid) {
        pending = uuid;
    }

    @Override
    protected void init() {
        super.init();
        // Runs after super.init() and clears pending so later screens do not reuse the
        // preselection.
        if (pending != null) {
            selected = pending;
            pending = null;
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private static List<PlayerInfo> online() {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a connection the list is empty and the grid shows the empty-list message.
        if (minecraft.getConnection() == null) {
            return List.of();
        }
        // Sorts a new list, leaving the connection's own collection untouched.
        List<PlayerInfo> list = new ArrayList<>(minecraft.getConnection().getOnlinePlayers());
        // Case-insensitive order by name keeps card positions and page contents stable from frame
        // to frame.
        list.sort(Comparator.comparing(p -> p.getProfile().name(), String.CASE_INSENSITIVE_ORDER));
        return list;
    }

    private PlayerInfo selectedInfo() {
        Minecraft minecraft = Minecraft.getInstance();
        if (selected == null || minecraft.getConnection() == null) {
            return null;
        }
        // The result decides which view renders. Null leads back to the grid.
        return minecraft.getConnection().getPlayerInfo(selected);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        UiTheme theme = UiTheme.current();
        hits.clear();
        int w = this.width;
        hint = "Draronor • joueurs";

        PlayerInfo info = selectedInfo();
        if (info != null) {
            drawProfile(g, theme, w, info, mouseX, mouseY);
            return;
        }
        // Drops the selection when its player can no longer be found, for example after a
        // disconnect, so the grid renders.
        selected = null;

        List<PlayerInfo> list = online();
        g.text(this.font, Component.literal("JOUEURS EN LIGNE").withStyle(ChatFormatting.BOLD), 12, 8, theme.text, theme.shadow);
        g.text(this.font, list.size() + " joueur(s) connecté(s) • cliquez pour voir le profil", 12, 20, theme.textMuted, theme.shadow);
        g.fill(12, 31, w - 12, 32, Paint.withAlpha(theme.border, 150));

        if (list.isEmpty()) {
            g.text(this.font, "Aucun joueur à afficher.", 12, 46, theme.textMuted, theme.shadow);
            // An empty list leaves no hit rectangles and no page label.
            return;
        }

        // Twelve cards per page with ceiling division. For example, 13 players give 2 pages.
        int totalPages = Math.max(1, (list.size() + COLS * ROWS - 1) / (COLS * ROWS));
        if (page >= totalPages) {
            page = 0;
        }
        int start = page * COLS * ROWS;
        // For a width of 320 this is (320 - 24 - 16) / 3 = 93 pixels per card.
        int cardW = (w - 24 - 8 * (COLS - 1)) / COLS;

        for (int i = 0; i < COLS * ROWS && start + i < list.size(); i++) {
            int x0 = 12 + (i % COLS) * (cardW + 8);
            // Rows are 52 pixels apart: a 46-pixel cell plus a 6-pixel gap.
            int y0 = 40 + (i / COLS) * (CELL_H + 6);
            PlayerInfo entry = list.get(start + i);
            boolean hover = mouseX >= x0 && mouseX < x0 + cardW && mouseY >= y0 && mouseY < y0 + CELL_H;

            Paint.panelCard(theme, g, x0, y0, cardW, CELL_H, theme.accent, hover);
            if (hover) {
                hint = "Voir le profil de " + entry.getProfile().name();
            }
            // The frame sits one pixel outside the 24-pixel head drawn at x0 + 8, y0 + 11.
            Paint.chamferFrame(g, x0 + 7, y0 + 10, x0 + 33, y0 + 36, Paint.withAlpha(theme.border, 130), 2);
            Faces.head(g, entry.getSkin(), x0 + 8, y0 + 11, 24);

            String name = entry.getProfile().name();
            // The name starts at x0 + 40, so it is cut to cardW - 52 pixels.
            g.text(this.font, Component.literal(Paint.cut(this.font, name, cardW - 52)).withStyle(ChatFormatting.BOLD),
                    x0 + 40, y0 + 12, hover ? theme.text : theme.textDim, theme.shadow);
            String pingLabel = Faces.pingLabel(entry.getLatency());
            int pingColor = Faces.ping(entry.getLatency());
            // Four-pixel square in the ping colour, placed before the ping label.
            g.fill(x0 + 40, y0 + 30, x0 + 44, y0 + 34, pingColor);
            g.text(this.font, pingLabel, x0 + 48, y0 + 27, Paint.withAlpha(pingColor, 225), theme.shadow);
            // A player card carries a non-null UUID and an empty hint. mouseClicked uses this to
            // tell it apart from the back button.
            hits.add(new Hit(x0, y0, cardW, CELL_H, entry.getProfile().id(), name, ""));
        }

        if (totalPages > 1) {
            String pageText = "Page " + (page + 1) + " / " + totalPages;
            Paint.right(g, this.font, pageText, w - 12, height - 10, theme.textMuted, theme.shadow);
        }
    }

    /** Profil d'un joueur : tête en grand, ping, mode de jeu et stats (soi-même uniquement). */
    private void drawProfile(GuiGraphicsExtractor g, UiTheme theme, int w, PlayerInfo info, int mouseX, int mouseY) {
        Minecraft minecraft = Minecraft.getInstance();
        String name = info.getProfile().name();
        // Matches by UUID against the local player. This decides which stats block is shown.
        boolean self = minecraft.player != null && minecraft.player.getUUID().equals(info.getProfile().id());

        // The same 84x20 rectangle at (12, 6) is registered as the back hit below, so hover and
        // click agree.
        boolean backHover = mouseX >= 12 && mouseX < 96 && mouseY >= 6 && mouseY < 26;
        Paint.chamferGradient(g, 12, 6, 96, 26, backHover ? Paint.withAlpha(theme.accent, 110) : Paint.withAlpha(theme.text, 14), Paint.withAlpha(theme.text, 6), 3);
        Paint.chamferFrame(g, 12, 6, 96, 26, backHover ? Paint.withAlpha(theme.accent, 210) : Paint.withAlpha(theme.border, 150), 3);
        Paint.centered(g, this.font, "◀ Retour", 54, 12, backHover ? theme.text : theme.textDim, theme.shadow);
        // A null UUID with hint "back" makes mouseClicked take the return branch.
        hits.add(new Hit(12, 6, 84, 20, null, "", "back"));

        g.text(this.font, Component.literal("PROFIL JOUEUR").withStyle(ChatFormatting.BOLD),
                w - 12 - this.font.width("PROFIL JOUEUR"), 12, theme.textMuted, theme.shadow);
        g.fill(12, 34, w - 12, 35, Paint.withAlpha(theme.border, 150));

        int x = 12;
        int panelW = w - 24;
        Paint.panelCard(theme, g, x, 42, panelW, 172, theme.accent, false);
        g.fill(x + 1, 52, x + 3, 204, theme.accent);

        int headX = x + 18;
        int headY = 60;
        // The frame is 72 pixels square around the 68-pixel head, drawn 2 pixels outside it.
        Paint.chamferFrame(g, headX - 2, headY - 2, headX + 70, headY + 70, Paint.withAlpha(theme.accent, 140), 2);
        Faces.head(g, info.getSkin(), headX, headY, 68);

        int rightX = headX + 86;
        g.text(this.font, Component.literal(name).withStyle(ChatFormatting.BOLD), rightX, 58, theme.text, theme.shadow);
        String pingLabel = Faces.pingLabel(info.getLatency());
        g.text(this.font, "Ping " + pingLabel, rightX, 74, Faces.ping(info.getLatency()), theme.shadow);
        // A null game mode is shown as "Inconnu".
        String mode = info.getGameMode() == null ? "Inconnu" : info.getGameMode().name();
        g.text(this.font, "Mode de jeu : " + mode, rightX, 88, theme.textDim, theme.shadow);
        g.text(this.font, self ? "C'est votre profil." : "Joueur connecté au serveur.", rightX, 102, theme.textMuted, theme.shadow);

        int rowY = 124;
        // For the local player, the rows show money, XP level and active quest count. For anyone
        // else, they show the first eight characters of the UUID string, the latency and the game
        // mode.
        String[][] rows = self && minecraft.player != null
                ? new String[][]{
                        {"Argent", ProfileStore.hasMoney() ? Math.round(ProfileStore.money()) + " " + ProfileStore.currency() : "indisponible"},
                        {"Niveau XP", String.valueOf(minecraft.player.experienceLevel)},
                        {"Quêtes actives", String.valueOf(ActiveQuests.list().size())}
                }
                : new String[][]{
                        {"Identifiant", info.getProfile().id().toString().substring(0, 8)},
                        {"Latence", pingLabel},
                        {"Mode de jeu", mode}
                };
        for (int i = 0; i < rows.length; i++) {
            // Rows are 24 pixels apart and 20 tall, starting at 124, 148 and 172.
            int ry = rowY + i * 24;
            g.fill(rightX, ry, x + panelW - 18, ry + 20, Paint.withAlpha(theme.text, 10));
            g.text(this.font, rows[i][0], rightX + 8, ry + 6, theme.textMuted, theme.shadow);
            // The value is right-aligned 26 pixels inside the panel and cut to the width left
            // between the row label and that edge.
            Paint.right(g, this.font, Paint.cut(this.font, rows[i][1], x + panelW - 40 - rightX), x + panelW - 26, ry + 6, theme.text, theme.shadow);
        }
        g.text(this.font, "Les statistiques détaillées (argent, métiers) sont propres à chaque joueur", 12, 226, theme.textMuted, theme.shadow);
        g.text(this.font, "et ne sont pas transmises au client pour les autres joueurs.", 12, 238, theme.textMuted, theme.shadow);
        Paint.right(g, this.font, Paint.cut(this.font, hint, w - 40), w - 12, height - 10, theme.textMuted, theme.shadow);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (Hit hit : hits) {
            if (event.x() >= hit.x && event.x() < hit.x + hit.w && event.y() >= hit.y && event.y() < hit.y + hit.h) {
                // Back clears the selection and returns to the first page of the grid.
                if ("back".equals(hit.hint)) {
                    selected = null;
                    selectedName = "";
                    page = 0;
                } else if (hit.id != null) {
                    selected = hit.id;
                    selectedName = hit.name;
                    hint = "Profil de " + hit.name;
                }
                // Any hit consumes the click, even when neither branch changed anything.
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Paging applies only in the grid view. In the profile view scrolling goes to the parent
        // class.
        if (selected == null) {
            // Counts players at scroll time. If the count drops before the next frame, rendering
            // resets an out-of-range page to 0.
            int totalPages = Math.max(1, (online().size() + COLS * ROWS - 1) / (COLS * ROWS));
            if (totalPages > 1) {
                page = Math.floorMod(page + (scrollY < 0 ? 1 : -1), totalPages);
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void onClose() {
        // Closes to no screen, not to the parent passed to the constructor.
        if (minecraft != null) {
            minecraft.setScreen(null);
        }
    }

    /**
     * Clickable rectangle. The id is null for the back button, and hint is "back" only for that
     * button.
     */
    private record Hit(int x, int y, int w, int h, UUID id, String name, String hint) {
    }
}
