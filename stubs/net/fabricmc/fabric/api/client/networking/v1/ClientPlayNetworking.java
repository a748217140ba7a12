/* Stand-in for Minecraft's ClientPlayNetworking. */
package net.fabricmc.fabric.api.client.networking.v1;

public class ClientPlayNetworking {
}
