// Stand-in for Minecraft's EntityRenderer: draws one kind of entity.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.renderer.IRenderTypeBuffer;
import net.minecraft.entity.Entity;

/**
 * Render here draws nothing; Minecraft's may draw name tags.
 */
public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRendererManager field_76990_c;

    protected EntityRenderer(EntityRendererManager manager) { this.field_76990_c = manager; }

    /** render */
    public void func_225623_a_(T entity, float yaw, float partialTick, MatrixStack stack, IRenderTypeBuffer buffers, int light) {}
}
