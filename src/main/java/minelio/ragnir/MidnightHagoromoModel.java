package minelio.ragnir;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.vertex.IVertexBuilder;

import net.minecraft.client.renderer.entity.model.EntityModel;
import net.minecraft.client.renderer.model.ModelRenderer;
import net.minecraft.entity.Entity;

/**
 * The Midnight hagoromo: an open-arch sash drawn behind the body of an awakened heavy-point Ragnir.
 * AwakenVisualHooks builds it with the no-argument constructor and draws it in the body's space.
 */
public final class MidnightHagoromoModel extends EntityModel<Entity> {
    private final ModelRenderer arch = new ModelRenderer();
    private final ModelRenderer leftTail = new ModelRenderer();
    private final ModelRenderer rightTail = new ModelRenderer();

    public MidnightHagoromoModel() {
        // The arch rises behind the shoulders; the two tails hang down on either side.
        arch.func_78793_a(0.0F, -2.0F, 3.0F);
        arch.func_228300_a_(-9.0F, -6.0F, 0.0F, 18.0F, 2.0F, 1.0F);
        leftTail.func_78793_a(8.0F, -4.0F, 3.0F);
        leftTail.func_228300_a_(0.0F, 0.0F, 0.0F, 1.0F, 20.0F, 1.0F);
        rightTail.func_78793_a(-9.0F, -4.0F, 3.0F);
        rightTail.func_228300_a_(0.0F, 0.0F, 0.0F, 1.0F, 20.0F, 1.0F);
    }

    @Override
    public void func_225597_a_(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // The tails sway slowly with the entity's age and trail a little behind its movement.
        float sway = (float) Math.sin(ageInTicks * 0.1F) * 0.05F;
        leftTail.field_78795_f = 0.1F + limbSwingAmount * 0.3F + sway;
        rightTail.field_78795_f = 0.1F + limbSwingAmount * 0.3F - sway;
    }

    @Override
    public void func_225598_a_(MatrixStack matrixStack, IVertexBuilder buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        arch.func_228309_a_(matrixStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        leftTail.func_228309_a_(matrixStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        rightTail.func_228309_a_(matrixStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
