/* Stand-in for Minecraft's KeyMappingHelper. */
package net.fabricmc.fabric.api.client.keymapping.v1;

public class KeyMappingHelper {
}
