// Stand-in for Minecraft's LivingRenderer: draws a living entity with its model, then its layers.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.renderer.IRenderTypeBuffer;
import net.minecraft.client.renderer.entity.layers.LayerRenderer;
import net.minecraft.entity.LivingEntity;

public abstract class LivingRenderer<T extends LivingEntity, M> extends EntityRenderer<T> implements IEntityRenderer<T, M> {
    /** entityModel */
    protected M field_77045_g;
    /** layerRenderers */
    protected final List<LayerRenderer> field_177097_h = new ArrayList<>();

    public LivingRenderer(EntityRendererManager manager, M model) {
        super(manager);
        this.field_77045_g = model;
    }

    /** getEntityModel */
    @Override
    public M func_217764_d() { return field_77045_g; }

    /** addLayer */
    public final boolean func_177094_a(LayerRenderer layer) { return field_177097_h.add(layer); }

    /** render: here only the layers draw (each over the entity's model) */
    @Override
    public void func_225623_a_(T entity, float yaw, float partialTick, MatrixStack stack, IRenderTypeBuffer buffers, int light) {
        float age = entity.field_70173_aa + partialTick;
        for (LayerRenderer layer : field_177097_h) layer.func_225628_a_(stack, buffers, light, entity, 0F, 0F, partialTick, age, 0F, entity.field_70125_A);
    }
}
