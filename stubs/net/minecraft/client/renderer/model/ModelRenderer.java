// Stand-in for Minecraft's ModelRenderer: a model part with its pivot, rotation angles, boxes and children; drawing records one vertex at its pivot and four per box face.
package net.minecraft.client.renderer.model;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.vertex.IVertexBuilder;

import net.minecraft.util.math.vector.Vector3f;

/**
 * Drawing records one vertex at the pivot and four per box face, with no texture or normal,
 * whereas Minecraft writes no pivot vertex, gives each vertex texture and normal, and skips hidden
 * parts. Copying angles here leaves the pivot alone, which Minecraft also copies.
 */
public class ModelRenderer {
    /** rotationPointX, rotationPointY, rotationPointZ (1/16 block) */
    public float field_78800_c, field_78797_d, field_78798_e;
    /** rotateAngleX, rotateAngleY, rotateAngleZ */
    public float field_78795_f, field_78796_g, field_78808_h;
    /** childModels */
    public final List<ModelRenderer> field_78805_m = new ArrayList<>();

    /** addChild */
    public void func_78792_a(ModelRenderer child) { field_78805_m.add(child); }

    /** copyModelAngles */
    public void func_217177_a(ModelRenderer other) {
        field_78795_f = other.field_78795_f;
        field_78796_g = other.field_78796_g;
        field_78808_h = other.field_78808_h;
    }

    /** render: this part, then its children */
    public void func_228309_a_(MatrixStack stack, IVertexBuilder buffer, int light, int overlay, float red, float green, float blue, float alpha) {
        stack.func_227860_a_();
        func_228307_a_(stack);
        buffer.func_227888_a_(stack.func_227866_c_().func_227870_a_(), 0F, 0F, 0F).func_227885_a_(red, green, blue, alpha)
                .func_227891_b_(overlay).func_227886_a_(light).func_181675_d();
        for (float[] b : boxes) {
            for (int[] face : FACES) {
                for (int corner : face) {
                    float x = (b[0] + ((corner & 4) != 0 ? b[3] : 0F)) / 16F;
                    float y = (b[1] + ((corner & 2) != 0 ? b[4] : 0F)) / 16F;
                    float z = (b[2] + ((corner & 1) != 0 ? b[5] : 0F)) / 16F;
                    buffer.func_227888_a_(stack.func_227866_c_().func_227870_a_(), x, y, z).func_227885_a_(red, green, blue, alpha)
                            .func_227891_b_(overlay).func_227886_a_(light).func_181675_d();
                }
            }
        }
        for (ModelRenderer child : field_78805_m) child.func_228309_a_(stack, buffer, light, overlay, red, green, blue, alpha);
        stack.func_227865_b_();
    }

    private static final int[][] FACES = {{0, 1, 3, 2}, {4, 6, 7, 5}, {0, 4, 5, 1}, {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 5, 7, 3}};
    private final List<float[]> boxes = new ArrayList<>();

    /** addBox: from (x, y, z), width, height, depth in 1/16 block */
    public ModelRenderer func_228300_a_(float x, float y, float z, float width, float height, float depth) {
        boxes.add(new float[] {x, y, z, width, height, depth});
        return this;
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
}
