// Stand-in for Minecraft's EntityRendererManager: what entity renderers are made with; hands out the renderer for an entity (players get the player renderer).
package net.minecraft.client.renderer.entity;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.PlayerEntity;

public class EntityRendererManager {
    private PlayerRenderer playerRenderer;

    /** getRenderer */
    public EntityRenderer<?> func_78713_a(Entity entity) {
        if (!(entity instanceof PlayerEntity)) return null;
        if (playerRenderer == null) playerRenderer = new PlayerRenderer(this);
        return playerRenderer;
    }
}
