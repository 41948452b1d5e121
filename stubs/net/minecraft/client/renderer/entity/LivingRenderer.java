// Stand-in for Minecraft's LivingRenderer: draws a living entity with its model, then its layers.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.entity.layers.LayerRenderer;
import net.minecraft.entity.LivingEntity;

public abstract class LivingRenderer<T extends LivingEntity, M> extends EntityRenderer<T> {
    /** entityModel */
    protected M field_77045_g;
    /** layerRenderers */
    protected final List<LayerRenderer> field_177097_h = new ArrayList<>();

    public LivingRenderer(EntityRendererManager manager, M model) {
        super(manager);
        this.field_77045_g = model;
    }

    /** getEntityModel */
    public M func_217764_d() { return field_77045_g; }
}
