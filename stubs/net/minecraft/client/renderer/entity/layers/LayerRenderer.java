// Stand-in for Minecraft's LayerRenderer: an extra layer drawn over an entity by its renderer.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.renderer.IRenderTypeBuffer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.IEntityRenderer;
import net.minecraft.entity.Entity;

public abstract class LayerRenderer {
    protected final EntityRenderer<?> renderer;

    public LayerRenderer(EntityRenderer<?> renderer) { this.renderer = renderer; }

    public LayerRenderer(IEntityRenderer<?, ?> renderer) { this((EntityRenderer<?>) renderer); }

    /** getEntityModel: the model of the renderer this layer is on */
    public Object func_215332_c() { return renderer instanceof IEntityRenderer ? ((IEntityRenderer<?, ?>) renderer).func_217764_d() : null; }

    /** render: the plain layer draws nothing */
    public void func_225628_a_(MatrixStack stack, IRenderTypeBuffer buffers, int light, Entity entity, float limbSwing, float limbSwingAmount,
            float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {}
}
