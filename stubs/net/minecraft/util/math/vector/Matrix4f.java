// Stand-in for Minecraft's Matrix4f: a 4x4 transform (held as a JOML matrix).
package net.minecraft.util.math.vector;

public class Matrix4f {
    public final org.joml.Matrix4f m;

    public Matrix4f(org.joml.Matrix4f m) { this.m = m; }

    /** write: the matrix into the buffer, column by column (as OpenGL reads it) */
    public void func_195879_b(java.nio.FloatBuffer buffer) { m.get(buffer); }
}
