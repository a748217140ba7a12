/* Stand-in for Minecraft's PlayerInfo (one line of the tab list). */
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.level.GameType;

public class PlayerInfo {
    private final GameProfile profile;
    private final int latency;
    private final GameType gameMode;

    public PlayerInfo(GameProfile profile, int latency, GameType gameMode) {
        this.profile = profile;
        this.latency = latency;
        this.gameMode = gameMode;
    }

    public GameProfile getProfile() { return profile; }

    public int getLatency() { return latency; }

    public GameType getGameMode() { return gameMode; }

    /**
     * This stub builds a name-only skin; Minecraft's resolves the profile's textures.
     */
    public PlayerSkin getSkin() { return new PlayerSkin(profile.name()); }
}
