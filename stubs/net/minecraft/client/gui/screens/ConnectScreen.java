/* Stand-in for Minecraft's ConnectScreen. */
package net.minecraft.client.gui.screens;

public class ConnectScreen {
}
