/* Stand-in for Minecraft's Identifier. */
package net.minecraft.resources;

public class Identifier {
}
