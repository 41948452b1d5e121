// Stand-in for Minecraft's Matrix3f: a 3x3 normal transform (held as a JOML matrix).
package net.minecraft.util.math.vector;

public class Matrix3f {
    public final org.joml.Matrix3f m;

    public Matrix3f(org.joml.Matrix3f m) { this.m = m; }
}
