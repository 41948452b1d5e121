// Stand-in for Mine Mine no Mi's MorphModel: a morph's entity model: animation state, pose, then drawing into a vertex builder.
package xyz.pixelatedw.mineminenomi.api.morph;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.vertex.IVertexBuilder;

import net.minecraft.entity.LivingEntity;

public abstract class MorphModel<T extends LivingEntity> {
    /** swingProgress */
    public float field_217112_c;

    public MorphModel(float modelSize, boolean smallArms) {}

    /** setLivingAnimations */
    public void func_212843_a_(T entity, float limbSwing, float limbSwingAmount, float partialTick) {}

    /** setRotationAngles */
    public abstract void func_225597_a_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch);

    /** render */
    public abstract void func_225598_a_(MatrixStack stack, IVertexBuilder buffer, int light, int overlay, float red, float green, float blue, float alpha);
}
