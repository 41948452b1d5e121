// Stand-in for Minecraft's IVertexBuilder: takes vertices one attribute at a time.
package com.mojang.blaze3d.vertex;

import net.minecraft.util.math.vector.Matrix3f;
import net.minecraft.util.math.vector.Matrix4f;

public interface IVertexBuilder {
    /** pos */
    IVertexBuilder func_227888_a_(Matrix4f matrix, float x, float y, float z);

    /** color */
    IVertexBuilder func_227885_a_(float red, float green, float blue, float alpha);

    /** tex */
    IVertexBuilder func_225583_a_(float u, float v);

    /** overlay */
    IVertexBuilder func_227891_b_(int overlay);

    /** lightmap */
    IVertexBuilder func_227886_a_(int light);

    /** normal */
    IVertexBuilder func_227887_a_(Matrix3f matrix, float x, float y, float z);

    /** endVertex */
    void func_181675_d();
}
