// Stand-in for Minecraft's MainWindow: the game window's size and GUI scale; in the client mode a hidden GLFW window with a real OpenGL context (LWJGL).
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;

public class MainWindow {
    public long handle;
    private final int width, height;
    private final double scale = 2.0;

    public MainWindow(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Host side: opens the hidden GLFW window and makes its OpenGL context current (the client mode, once). */
    public void open() {
        if (handle != 0L) return;
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start (no display? run under xvfb-run)");
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        handle = GLFW.glfwCreateWindow(width, height, "Grand Line client", 0L, 0L);
        if (handle == 0L) throw new IllegalStateException("GLFW could not open a window with an OpenGL context");
        GLFW.glfwMakeContextCurrent(handle);
        GL.createCapabilities();
    }

    /** getFramebufferWidth */
    public int func_198109_k() { return width; }

    /** getFramebufferHeight */
    public int func_198091_l() { return height; }

    /** getScaledWidth */
    public int func_198107_o() { return (int) Math.ceil(width / scale); }

    /** getScaledHeight */
    public int func_198087_p() { return (int) Math.ceil(height / scale); }

    /** getGuiScaleFactor */
    public double func_198100_s() { return scale; }

    /** flipFrame: shows the frame and takes the window's events */
    public void func_227801_c_() {
        GLFW.glfwSwapBuffers(handle);
        GLFW.glfwPollEvents();
    }
}
