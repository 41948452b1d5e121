// Stand-in for Minecraft's MainWindow: the game window's size in GUI pixels.
package net.minecraft.client;

public class MainWindow {
    private final int scaledWidth, scaledHeight;

    public MainWindow(int scaledWidth, int scaledHeight) {
        this.scaledWidth = scaledWidth;
        this.scaledHeight = scaledHeight;
    }

    /** getScaledWidth */
    public int func_198107_o() { return scaledWidth; }

    /** getScaledHeight */
    public int func_198087_p() { return scaledHeight; }
}
