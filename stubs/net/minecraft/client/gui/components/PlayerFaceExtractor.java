/* Stand-in for Minecraft's PlayerFaceExtractor. */
package net.minecraft.client.gui.components;

public class PlayerFaceExtractor {
}
