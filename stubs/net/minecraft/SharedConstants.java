/* Stand-in for Minecraft's SharedConstants (the game version this stands in for). */
package net.minecraft;

public final class SharedConstants {
    public static final String VERSION_STRING = "26.1";

    private SharedConstants() {}
}
