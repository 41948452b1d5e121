// Stand-in for Minecraft's EntityRendererManager: what entity renderers are made with; hands out the renderer for an entity (players get the player renderer) and the player renderers by skin.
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

    private java.util.Map<String, PlayerRenderer> skinMap;

    /** The player renderers by skin model: "default" (the one players get) and "slim". */
    public synchronized java.util.Map<String, PlayerRenderer> getSkinMap() {
        if (skinMap == null) {
            if (playerRenderer == null) playerRenderer = new PlayerRenderer(this);
            skinMap = new java.util.LinkedHashMap<>();
            skinMap.put("default", playerRenderer);
            skinMap.put("slim", new PlayerRenderer(this));
        }
        return skinMap;
    }

    private final java.util.Map<xyz.pixelatedw.mineminenomi.api.morph.MorphInfo, EntityRenderer<?>> morphRenderers = new java.util.HashMap<>();

    /** Host side: the renderer that draws the entity in a frame: a player in a Mine Mine no Mi morph with its own renderer factory is drawn by that morph's renderer (Mine Mine no Mi swaps it in), anything else by func_78713_a. */
    public synchronized EntityRenderer<?> drawing(Entity entity) {
        if (entity instanceof PlayerEntity) {
            xyz.pixelatedw.mineminenomi.api.morph.MorphInfo morph = xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability.get((PlayerEntity) entity).getCurrentMorph().orElse(null);
            if (morph != null && morph.getRendererFactory() != null) return morphRenderers.computeIfAbsent(morph, m -> m.getRendererFactory().createRenderFor(this));
        }
        return func_78713_a(entity);
    }
}
