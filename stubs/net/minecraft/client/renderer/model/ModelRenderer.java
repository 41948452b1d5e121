// Stand-in for Minecraft's ModelRenderer: a model part with its rotation angles and children; drawing records one vertex at its pivot.
package net.minecraft.client.renderer.model;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.vertex.IVertexBuilder;

public class ModelRenderer {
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
        buffer.func_227888_a_(stack.func_227866_c_().func_227870_a_(), 0F, 0F, 0F).func_227885_a_(red, green, blue, alpha)
                .func_227891_b_(overlay).func_227886_a_(light).func_181675_d();
        for (ModelRenderer child : field_78805_m) child.func_228309_a_(stack, buffer, light, overlay, red, green, blue, alpha);
    }
}
