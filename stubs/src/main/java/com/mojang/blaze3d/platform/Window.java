// Stand-in for Blaze3D's com.mojang.blaze3d.platform.Window: fixed-size window with a GUI scale.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width, height, guiScale;

    public Window(int width, int height, int guiScale) {
        this.width = width; this.height = height; this.guiScale = guiScale;
    }

    /** getWidth (framebuffer px) */
    public int m_85441_() { return width; }
    /** getHeight */
    public int m_85442_() { return height; }
    /** getGuiScaledWidth */
    public int m_85445_() { return (int) Math.ceil(width / (double) guiScale); }
    /** getGuiScaledHeight */
    public int m_85446_() { return (int) Math.ceil(height / (double) guiScale); }
}
