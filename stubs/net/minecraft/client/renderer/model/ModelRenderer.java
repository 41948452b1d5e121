// Stand-in for Minecraft's ModelRenderer: a model part (boxes, pivot, angles) that draws its boxes' faces into a vertex builder.
package net.minecraft.client.renderer.model;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.vertex.IVertexBuilder;

import net.minecraft.util.math.vector.Matrix4f;
import net.minecraft.util.math.vector.Vector3f;

public class ModelRenderer {
    private static final int[][] FACES = {{0, 1, 3, 2}, {4, 6, 7, 5}, {0, 4, 5, 1}, {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 5, 7, 3}};
    private final List<float[]> boxes = new ArrayList<>();
    /** rotationPointX, rotationPointY, rotationPointZ (in 1/16 block) */
    public float field_78800_c, field_78797_d, field_78798_e;
    /** rotateAngleX, rotateAngleY, rotateAngleZ (radians) */
    public float field_78795_f, field_78796_g, field_78808_h;

    /** addBox: a box from (x, y, z), width, height, depth in 1/16 block */
    public void func_228300_a_(float x, float y, float z, float width, float height, float depth) {
        boxes.add(new float[] {x, y, z, width, height, depth});
    }

    /** setRotationPoint */
    public void func_78793_a(float x, float y, float z) {
        field_78800_c = x;
        field_78797_d = y;
        field_78798_e = z;
    }

    /** translateRotate: moves the stack to this part's pivot and angles */
    public void func_228307_a_(MatrixStack stack) {
        stack.func_227861_a_(field_78800_c / 16F, field_78797_d / 16F, field_78798_e / 16F);
        if (field_78808_h != 0F) stack.func_227863_a_(new Vector3f(0F, 0F, 1F).func_229187_a_((float) Math.toDegrees(field_78808_h)));
        if (field_78796_g != 0F) stack.func_227863_a_(new Vector3f(0F, 1F, 0F).func_229187_a_((float) Math.toDegrees(field_78796_g)));
        if (field_78795_f != 0F) stack.func_227863_a_(new Vector3f(1F, 0F, 0F).func_229187_a_((float) Math.toDegrees(field_78795_f)));
    }

    /** render: each box's six faces, four vertices each */
    public void func_228308_a_(MatrixStack stack, IVertexBuilder buffer, int light, int overlay, float red, float green, float blue, float alpha) {
        stack.func_227860_a_();
        func_228307_a_(stack);
        Matrix4f pose = stack.func_227866_c_().func_227870_a_();
        for (float[] b : boxes) {
            for (int[] face : FACES) {
                for (int corner : face) {
                    float x = (b[0] + ((corner & 4) != 0 ? b[3] : 0F)) / 16F;
                    float y = (b[1] + ((corner & 2) != 0 ? b[4] : 0F)) / 16F;
                    float z = (b[2] + ((corner & 1) != 0 ? b[5] : 0F)) / 16F;
                    buffer.func_227888_a_(pose, x, y, z).func_227885_a_(red, green, blue, alpha).func_225583_a_((corner & 4) != 0 ? 1F : 0F, (corner & 2) != 0 ? 1F : 0F)
                            .func_227891_b_(overlay).func_227886_a_(light).func_227887_a_(stack.func_227866_c_().func_227872_b_(), 0F, 0F, 1F);
                    buffer.func_181675_d();
                }
            }
        }
        stack.func_227865_b_();
    }
}
