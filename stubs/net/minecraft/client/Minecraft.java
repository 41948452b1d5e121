// Stand-in for Minecraft's client Minecraft: the one client instance and its entity renderer manager.
package net.minecraft.client;

import net.minecraft.client.renderer.entity.EntityRendererManager;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private final EntityRendererManager renderManager = new EntityRendererManager();

    /** getInstance */
    public static Minecraft func_71410_x() { return INSTANCE; }

    /** getRenderManager */
    public EntityRendererManager func_175598_ae() { return renderManager; }

    /** player: the client's own player (null before joining a world) */
    public net.minecraft.client.entity.player.ClientPlayerEntity field_71439_g;
    /** gameSettings */
    public final GameSettings field_71474_y = new GameSettings();
    /** fontRenderer */
    public final net.minecraft.client.gui.FontRenderer field_71466_p = new net.minecraft.client.gui.FontRenderer();
    private final MainWindow window = new MainWindow(427);

    /** getMainWindow */
    public MainWindow func_228018_at_() { return window; }
}
