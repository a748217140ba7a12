/*
 * Stand-in for Minecraft's ClientPacketListener, the client's end of the connection. What the
 * client sends is printed ">> ..."; the handle* methods are the server's side, called by the host
 * (tab list, custom payloads, game messages, chests and their slots).
 */
package net.minecraft.client.multiplayer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();
    private int containerCounter;

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Collection<PlayerInfo> getOnlinePlayers() { return playerInfoMap.values(); }

    public PlayerInfo getPlayerInfo(UUID id) { return playerInfoMap.get(id); }

    public void sendCommand(String command) {
        System.out.println(">> command " + command);
    }

    /** Codes the payload with its serverbound codec and prints its channel and the string it carries. */
    @SuppressWarnings("unchecked")
    public void send(CustomPacketPayload payload) {
        Identifier id = payload.type().id();
        StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload> codec = PayloadTypeRegistry.serverboundPlay().get(id);
        if (codec == null) throw new IllegalArgumentException("Payload " + id + " has no serverbound codec");
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        ((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) codec).encode(buf, payload);
        System.out.println(">> payload " + id + " " + buf.readUtf());
    }

    /** Server: the tab list is now these players. */
    public void handlePlayerInfos(List<PlayerInfo> players) {
        playerInfoMap.clear();
        for (PlayerInfo info : players) playerInfoMap.put(info.getProfile().id(), info);
    }

    /**
     * Server: a custom payload on {@code channel} carrying the string {@code json}; decoded by the
     * registered clientbound codec, handed to the channel's receiver. False when either is missing.
     */
    public boolean handleCustomPayload(String channel, String json) {
        StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload> codec =
                PayloadTypeRegistry.clientboundPlay().get(Identifier.parse(channel));
        if (codec == null) return false;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        buf.writeUtf(json);
        return ClientPlayNetworking.receive(codec.decode(buf));
    }

    /** Server: a game message (overlay: the action bar), shown unless a listener hides it. */
    public void handleSystemChat(Component message, boolean overlay) {
        boolean shown = ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(message, overlay);
        System.out.println((shown ? "[chat] " : "[chat hidden] ") + message.getString());
    }

    /**
     * Server: opens a chest, {"title":"..","rows":N,"slots":{..}}: the menu becomes the player's,
     * the chest screen goes through setScreen, then the slots are filled. Returns the container id.
     */
    public int handleOpenScreen(String json) {
        JsonObject chest = JsonParser.parseString(json).getAsJsonObject();
        containerCounter = containerCounter % 100 + 1;
        ChestMenu menu = new ChestMenu(containerCounter, chest.get("rows").getAsInt());
        minecraft.player.containerMenu = menu;
        minecraft.setScreen(new ContainerScreen(menu, Component.fromLegacy(chest.get("title").getAsString())));
        if (chest.has("slots")) handleContainerContent(chest.getAsJsonObject("slots").toString());
        return menu.containerId;
    }

    /**
     * Server: slots of the open container, {"11":{"id":"diamond_pickaxe","count":1,"name":"§a..",
     * "lore":["§7.."]}}; an entry without an id empties its slot, and slot -1 is the item on the
     * cursor. § codes become styles.
     */
    public void handleContainerContent(String json) {
        AbstractContainerMenu menu = minecraft.player.containerMenu;
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
            JsonObject slot = e.getValue().isJsonObject() ? e.getValue().getAsJsonObject() : new JsonObject();
            ItemStack stack = ItemStack.EMPTY;
            if (slot.has("id")) {
                stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(slot.get("id").getAsString())),
                        slot.has("count") ? slot.get("count").getAsInt() : 1);
                if (slot.has("name")) stack.set(DataComponents.CUSTOM_NAME, Component.fromLegacy(slot.get("name").getAsString()));
                if (slot.has("lore")) {
                    List<Component> lines = new ArrayList<>();
                    for (JsonElement line : slot.getAsJsonArray("lore")) lines.add(Component.fromLegacy(line.getAsString()));
                    stack.set(DataComponents.LORE, new ItemLore(lines));
                }
            }
            if (e.getKey().equals("-1")) menu.setCarried(stack);
            else menu.getSlot(Integer.parseInt(e.getKey())).set(stack);
        }
    }
}
