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
}
