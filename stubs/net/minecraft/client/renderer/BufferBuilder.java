// Stand-in for Minecraft's BufferBuilder: records each finished vertex (transformed position, colour, uv, normal).
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.IVertexBuilder;

import net.minecraft.util.math.vector.Matrix3f;
import net.minecraft.util.math.vector.Matrix4f;

public class BufferBuilder implements IVertexBuilder {
    /** Host side: one entry per vertex: x, y, z, r, g, b, a, u, v, nx, ny, nz. */
    public final List<float[]> vertices = new ArrayList<>();
    private final float[] current = new float[12];
    /** Host side: the OpenGL primitive begun (7: quads). */
    public int mode = 7;

    /** begin: a new batch of this primitive and format */
    public void func_181668_a(int mode, net.minecraft.client.renderer.vertex.VertexFormat format) {
        this.mode = mode;
        vertices.clear();
    }

    @Override
    public IVertexBuilder func_227888_a_(Matrix4f matrix, float x, float y, float z) {
        org.joml.Vector4f v = matrix.m.transform(new org.joml.Vector4f(x, y, z, 1F));
        current[0] = v.x;
        current[1] = v.y;
        current[2] = v.z;
        return this;
    }

    @Override
    public IVertexBuilder func_227885_a_(float red, float green, float blue, float alpha) {
        current[3] = red;
        current[4] = green;
        current[5] = blue;
        current[6] = alpha;
        return this;
    }

    @Override
    public IVertexBuilder func_225583_a_(float u, float v) {
        current[7] = u;
        current[8] = v;
        return this;
    }

    @Override
    public IVertexBuilder func_227891_b_(int overlay) { return this; }

    @Override
    public IVertexBuilder func_227886_a_(int light) { return this; }

    @Override
    public IVertexBuilder func_227887_a_(Matrix3f matrix, float x, float y, float z) {
        org.joml.Vector3f n = matrix.m.transform(new org.joml.Vector3f(x, y, z));
        current[9] = n.x;
        current[10] = n.y;
        current[11] = n.z;
        return this;
    }

    @Override
    public void func_181675_d() { vertices.add(current.clone()); }
}
