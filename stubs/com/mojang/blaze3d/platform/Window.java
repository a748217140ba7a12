/* Stand-in for Minecraft's Window: only its GUI-scaled size (960x540 until the host sets it). */
package com.mojang.blaze3d.platform;

public class Window {
    private int guiScaledWidth = 960;
    private int guiScaledHeight = 540;

    public int getGuiScaledWidth() { return guiScaledWidth; }

    public int getGuiScaledHeight() { return guiScaledHeight; }

    /** Host: the window's size in GUI-scaled pixels. */
    public void setGuiScaledSize(int width, int height) {
        this.guiScaledWidth = width;
        this.guiScaledHeight = height;
    }
}
