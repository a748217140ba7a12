/* Stand-in for Minecraft's Player: a profile, a position (the origin: there is no world to move in) and the open menu. */
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;

public abstract class Player {
    private final GameProfile profile;
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    public AbstractContainerMenu containerMenu = inventoryMenu;
    public int experienceLevel;
    private double x;
    private double y;
    private double z;

    protected Player(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getGameProfile() { return profile; }

    public UUID getUUID() { return profile.id(); }

    public Component getName() { return Component.literal(profile.name()); }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public void closeContainer() {
        containerMenu = inventoryMenu;
    }

    public abstract void displayClientMessage(Component message, boolean overlay);

    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }
}
