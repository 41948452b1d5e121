// Stand-in for Minecraft's LivingRenderer: draws a living entity's model, then each of its layers.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.renderer.IRenderTypeBuffer;
import net.minecraft.client.renderer.entity.layers.LayerRenderer;
import net.minecraft.client.renderer.entity.model.EntityModel;
import net.minecraft.entity.LivingEntity;
import net.minecraft.util.ResourceLocation;

public abstract class LivingRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements IEntityRenderer<T, M> {
    /** entityModel */
    protected M field_77045_g;
    /** layerRenderers */
    protected final List<LayerRenderer<T, M>> field_177097_h = new ArrayList<>();

    public LivingRenderer(EntityRendererManager manager, M model) {
        super(manager);
        this.field_77045_g = model;
    }

    /** addLayer */
    public final boolean func_177094_a(LayerRenderer<T, M> layer) { return field_177097_h.add(layer); }

    @Override
    public M func_217764_d() { return field_77045_g; }

    /** getEntityTexture */
    public abstract ResourceLocation func_110775_a(T entity);

    @Override
    public void func_225623_a_(T entity, float yaw, float partialTick, MatrixStack stack, IRenderTypeBuffer buffers, int light) {
        float age = entity.field_70173_aa + partialTick;
        field_77045_g.func_225597_a_(entity, 0F, 0F, age, 0F, entity.field_70125_A);
        field_77045_g.func_225598_a_(stack, buffers.getBuffer(func_110775_a(entity)), light, 0, 1F, 1F, 1F, 1F);
        for (LayerRenderer<T, M> layer : field_177097_h) layer.func_225628_a_(stack, buffers, light, entity, 0F, 0F, partialTick, age, 0F, entity.field_70125_A);
    }
}
