/* Stand-in for Minecraft's ClientModInitializer. */
package net.fabricmc.api;

public class ClientModInitializer {
}
