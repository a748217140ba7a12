/* Stand-in for Minecraft's ServerAddress. */
package net.minecraft.client.multiplayer.resolver;

public class ServerAddress {
}
