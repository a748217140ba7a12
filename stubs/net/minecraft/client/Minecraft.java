/*
 * Stand-in for Minecraft's Minecraft, the client. It holds the player, level, connection, screen,
 * options and window. A tick runs the tasks queued by execute(), then the screen's tick, then the
 * END_CLIENT_TICK listeners. join/disconnect/extractFrame are the host's.
 */
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.level.GameType;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Font font = new Font();
    public final Options options;
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** The client of the game folder {@code gameDirectory}; the mods' bindings are read by options.load(). */
    public Minecraft(File gameDirectory) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.options = new Options(this, gameDirectory);
    }

    public static Minecraft getInstance() { return instance; }

    public ClientPacketListener getConnection() { return player == null ? null : player.connection; }

    public Window getWindow() { return window; }

    public SoundManager getSoundManager() { return soundManager; }

    /** Queues a task for the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public void resizeDisplay() {
        if (screen != null) screen.resize(window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public void tick() {
        for (int queued = tasks.size(); queued > 0; queued--) tasks.poll().run();
        if (screen != null) screen.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Host: one frame, the HUD (in a world) then the screen; returns what was drawn. */
    public List<String> extractFrame(int mouseX, int mouseY) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        if (level != null && !options.hideGui) HudElementRegistry.extractAll(graphics, DeltaTracker.ONE);
        if (screen != null) screen.extractRenderStateWithTooltipAndSubtitles(graphics, mouseX, mouseY, 1.0F);
        return graphics.recorded();
    }

    /** Host: enters a world as player {@code name} (offline id), alone in the tab list. */
    public void join(String name) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ClientPacketListener connection = new ClientPacketListener(this);
        connection.handlePlayerInfos(List.of(new PlayerInfo(profile, 0, GameType.SURVIVAL)));
        level = new ClientLevel();
        player = new LocalPlayer(this, connection, profile);
        gameMode = new MultiPlayerGameMode();
        setScreen(null);
    }

    /** Leaves the world: DISCONNECT listeners run, then player, level, connection and screen go. */
    public void disconnect() {
        ClientPacketListener connection = getConnection();
        if (connection != null) ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
        player = null;
        level = null;
        gameMode = null;
        setScreen(null);
    }
}
