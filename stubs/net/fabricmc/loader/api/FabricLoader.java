/* Stand-in for Minecraft's FabricLoader. */
package net.fabricmc.loader.api;

public class FabricLoader {
}
