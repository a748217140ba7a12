/* Stand-in for Minecraft's MultiPlayerGameMode: a click in the open container goes to the server. */
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiPlayerGameMode {
    private static final Logger LOGGER = LoggerFactory.getLogger(MultiPlayerGameMode.class);

    public void handleContainerInput(int containerId, int slotId, int button, ContainerInput input, Player player) {
        if (containerId != player.containerMenu.containerId) {
            LOGGER.warn("Ignoring click in mismatching container. Click in {}, player has {}.", containerId, player.containerMenu.containerId);
            return;
        }
        // Here the click is only printed; Minecraft applies it locally, then sends it to the
        // server.
        System.out.println(">> click container=" + containerId + " slot=" + slotId + " button=" + button + " " + input);
    }
}
