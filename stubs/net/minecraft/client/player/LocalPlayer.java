/*
 * Stand-in for Minecraft's LocalPlayer (the client's own player). Closing a container tells the
 * server, then drops the menu and the screen; a message shown to the player is printed.
 */
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;

public class LocalPlayer extends Player {
    private final Minecraft minecraft;
    public final ClientPacketListener connection;

    public LocalPlayer(Minecraft minecraft, ClientPacketListener connection, GameProfile profile) {
        super(profile);
        this.minecraft = minecraft;
        this.connection = connection;
    }

    public PlayerSkin getSkin() { return new PlayerSkin(getGameProfile().name()); }

    @Override
    public void closeContainer() {
        System.out.println(">> close container=" + containerMenu.containerId);
        super.closeContainer();
        minecraft.setScreen(null);
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        System.out.println("[chat] " + message.getString());
    }
}
