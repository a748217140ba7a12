/*
 * Stand-in for the game's start (its part inside the game's class loader) and for the player and
 * the server: makes the Minecraft client, calls the mod's client entrypoints as Fabric Loader does,
 * loads the options, then reads host commands one a line (see Main) and plays them: the player's
 * keys, mouse and typed text, frames, and the server's world, chests, payloads and messages.
 */
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;

import org.lwjgl.glfw.GLFW;

public final class Host {
    /** Where the pointer is, in GUI-scaled coordinates: move, click, drag and scroll set it, render uses it. */
    private static int mouseX, mouseY;

    private Host() {}

    public static void run(Path gameDir, String script, List<String> entrypoints) throws Exception {
        Files.createDirectories(gameDir);
        Minecraft mc = new Minecraft(gameDir.toFile());
        // Each entry must name a ClientModInitializer class with a no-argument constructor. Fabric
        // Loader also accepts method and field references and runs main entrypoints before client
        // ones; this stub runs only what it is given.
        for (String entrypoint : entrypoints) {
            ((ClientModInitializer) Class.forName(entrypoint, true, Host.class.getClassLoader())
                .getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        mc.options.load();

        try (BufferedReader in = script != null ? Files.newBufferedReader(Path.of(script))
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.strip();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] words = line.split(" ", 2);
                if (!command(mc, words[0], words.length > 1 ? words[1] : "")) System.out.println("!! unknown command: " + line);
                System.out.flush();
            }
        }
    }

    private static boolean command(Minecraft mc, String name, String rest) throws InterruptedException {
        String[] args = rest.isEmpty() ? new String[0] : rest.split(" ");
        switch (name) {
            case "window" -> {
                mc.getWindow().setGuiScaledSize(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
                mc.resizeDisplay();
            }
            case "join" -> mc.join(rest);
            case "leave" -> mc.disconnect();
            case "players" -> {
                List<PlayerInfo> players = new ArrayList<>();
                for (JsonElement element : JsonParser.parseString(rest).getAsJsonArray()) {
                    JsonObject p = element.getAsJsonObject();
                    String player = p.get("name").getAsString();
                    UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + player).getBytes(StandardCharsets.UTF_8));
                    players.add(new PlayerInfo(new GameProfile(id, player), p.has("latency") ? p.get("latency").getAsInt() : 0,
                        GameType.valueOf(p.has("mode") ? p.get("mode").getAsString().toUpperCase() : "SURVIVAL")));
                }
                mc.getConnection().handlePlayerInfos(players);
            }
            case "tick" -> {
                for (int i = args.length > 0 ? Integer.parseInt(args[0]) : 1; i > 0; i--) mc.tick();
            }
            case "wait" -> Thread.sleep(Long.parseLong(args[0]));
            case "key" -> {
                int code = args[0].matches("\\d+") ? Integer.parseInt(args[0])
                    : InputConstants.getKey("key.keyboard." + args[0].toLowerCase()).getValue();
                // With no screen open, only a click is counted for the key. The game also holds
                // the mapping down with KeyMapping.set until the key is released, and there is no
                // held state or release here.
                if (mc.screen == null) KeyMapping.click(InputConstants.Type.KEYSYM.getOrCreate(code));
                else mc.screen.keyPressed(new KeyEvent(code, 0, 0));
            }
            case "type" -> rest.codePoints().forEach(c -> {
                if (mc.screen != null) mc.screen.charTyped(new CharacterEvent(c, 0));
            });
            case "move" -> {
                mouseX = Integer.parseInt(args[0]);
                mouseY = Integer.parseInt(args[1]);
            }
            case "click" -> {
                mouseX = Integer.parseInt(args[0]);
                mouseY = Integer.parseInt(args[1]);
                MouseButtonEvent event = new MouseButtonEvent(mouseX, mouseY, new MouseButtonInfo(
                    rest.contains("right") ? GLFW.GLFW_MOUSE_BUTTON_RIGHT : GLFW.GLFW_MOUSE_BUTTON_LEFT,
                    rest.contains("shift") ? GLFW.GLFW_MOD_SHIFT : 0));
                // With no screen open, a click does nothing here, whereas in the game a press
                // outside any screen drives the attack and use key mappings.
                if (mc.screen != null) mc.screen.mouseClicked(event, false);
                if (mc.screen != null) mc.screen.mouseReleased(event);
            }
            case "drag" -> {
                int x1 = Integer.parseInt(args[0]), y1 = Integer.parseInt(args[1]);
                mouseX = Integer.parseInt(args[2]);
                mouseY = Integer.parseInt(args[3]);
                MouseButtonInfo left = new MouseButtonInfo(GLFW.GLFW_MOUSE_BUTTON_LEFT, 0);
                if (mc.screen != null) mc.screen.mouseClicked(new MouseButtonEvent(x1, y1, left), false);
                if (mc.screen != null) mc.screen.mouseDragged(new MouseButtonEvent(mouseX, mouseY, left), mouseX - x1, mouseY - y1);
                if (mc.screen != null) mc.screen.mouseReleased(new MouseButtonEvent(mouseX, mouseY, left));
            }
            case "scroll" -> {
                mouseX = Integer.parseInt(args[0]);
                mouseY = Integer.parseInt(args[1]);
                if (mc.screen != null) mc.screen.mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(args[2]));
            }
            case "render" -> {
                mc.extractFrame(mouseX, mouseY).forEach(System.out::println);
                command(mc, "screen", "");
            }
            case "screen" -> System.out.println("screen " + (mc.screen == null ? "none" : mc.screen.getClass().getName()));
            case "open" -> mc.getConnection().handleOpenScreen(rest);
            case "slots" -> mc.getConnection().handleContainerContent(rest);
            case "inventory" -> mc.setScreen(new InventoryScreen(mc.player));
            case "payload" -> {
                String[] channelAndJson = rest.split(" ", 2);
                if (!mc.getConnection().handleCustomPayload(channelAndJson[0], channelAndJson[1])) {
                    System.out.println("!! no codec or receiver for payload " + channelAndJson[0]);
                }
            }
            case "chat", "actionbar" -> mc.getConnection().handleSystemChat(Component.fromLegacy(rest), name.equals("actionbar"));
            default -> {
                return false;
            }
        }
        return true;
    }
}
