// Stand-in for Minecraft's MainWindow: the game window's width in GUI pixels.
package net.minecraft.client;

public class MainWindow {
    private final int scaledWidth;

    public MainWindow(int scaledWidth) { this.scaledWidth = scaledWidth; }

    /** getScaledWidth */
    public int func_198107_o() { return scaledWidth; }
}
