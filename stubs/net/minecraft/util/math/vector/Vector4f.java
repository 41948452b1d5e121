// Stand-in for Minecraft's Vector4f: a float vector that a matrix transforms.
package net.minecraft.util.math.vector;

public class Vector4f {
    private final org.joml.Vector4f v;

    public Vector4f(float x, float y, float z, float w) { this.v = new org.joml.Vector4f(x, y, z, w); }

    /** transform */
    public void func_229372_a_(Matrix4f matrix) { matrix.m.transform(v); }

    /** getY */
    public float func_195913_b() { return v.y; }
}
