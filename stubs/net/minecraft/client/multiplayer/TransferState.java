/* Stand-in for Minecraft's TransferState (what a server transfer carries). */
package net.minecraft.client.multiplayer;

public record TransferState() {
}
