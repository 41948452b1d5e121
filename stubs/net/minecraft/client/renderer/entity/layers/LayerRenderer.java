// Stand-in for Minecraft's LayerRenderer: an extra layer drawn over an entity by its renderer.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.renderer.entity.EntityRenderer;

public abstract class LayerRenderer {
    protected final EntityRenderer<?> renderer;

    public LayerRenderer(EntityRenderer<?> renderer) { this.renderer = renderer; }
}
