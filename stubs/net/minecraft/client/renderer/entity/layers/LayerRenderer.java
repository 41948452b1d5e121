// Stand-in for Minecraft's LayerRenderer: something drawn over an entity with its renderer's model.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.renderer.IRenderTypeBuffer;
import net.minecraft.client.renderer.entity.IEntityRenderer;
import net.minecraft.client.renderer.entity.model.EntityModel;
import net.minecraft.entity.Entity;

public abstract class LayerRenderer<T extends Entity, M extends EntityModel<T>> {
    private final IEntityRenderer<T, M> renderer;

    public LayerRenderer(IEntityRenderer<T, M> renderer) { this.renderer = renderer; }

    /** getEntityModel */
    public M func_215332_c() { return renderer.func_217764_d(); }

    /** render */
    public abstract void func_225628_a_(MatrixStack stack, IRenderTypeBuffer buffers, int light, T entity, float limbSwing, float limbSwingAmount,
            float partialTicks, float ageInTicks, float netHeadYaw, float headPitch);
}
