/* Stand-in for Minecraft's ClientTickEvents. */
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

public class ClientTickEvents {
}
