/* Stand-in for Minecraft's ClientReceiveMessageEvents. */
package net.fabricmc.fabric.api.client.message.v1;

public class ClientReceiveMessageEvents {
}
