// Stand-in for Minecraft's BipedModel: a humanoid model; here only its body part, which layers attach to.
package net.minecraft.client.renderer.entity.model;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.vertex.IVertexBuilder;

import net.minecraft.client.renderer.model.ModelRenderer;
import net.minecraft.entity.LivingEntity;

public class BipedModel<T extends LivingEntity> extends EntityModel<T> {
    /** bipedBody */
    public final ModelRenderer field_78115_e = new ModelRenderer();

    public BipedModel() { field_78115_e.func_228300_a_(-4F, 0F, -2F, 8F, 12F, 4F); }

    @Override
    public void func_225597_a_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {}

    @Override
    public void func_225598_a_(MatrixStack stack, IVertexBuilder buffer, int light, int overlay, float red, float green, float blue, float alpha) {
        field_78115_e.func_228308_a_(stack, buffer, light, overlay, red, green, blue, alpha);
    }
}
