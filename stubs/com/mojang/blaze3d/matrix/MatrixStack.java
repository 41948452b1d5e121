// Stand-in for Minecraft's MatrixStack: a stack of pose and normal matrices (push, pop, translate, rotate, scale).
package com.mojang.blaze3d.matrix;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.util.math.vector.Matrix3f;
import net.minecraft.util.math.vector.Matrix4f;
import net.minecraft.util.math.vector.Quaternion;

public class MatrixStack {
    private final Deque<Entry> stack = new ArrayDeque<>();

    public MatrixStack() { stack.push(new Entry(new org.joml.Matrix4f(), new org.joml.Matrix3f())); }

    /** translate */
    public void func_227861_a_(double x, double y, double z) { stack.peek().pose.m.translate((float) x, (float) y, (float) z); }

    /** scale */
    public void func_227862_a_(float x, float y, float z) {
        stack.peek().pose.m.scale(x, y, z);
        // Normals are scaled only by the signs of the factors, whereas Minecraft scales them by
        // the inverse factors normalised by their cube root, so non-uniform scales such as (2, 1,
        // 1) give different normals.
        stack.peek().normal.m.scale(Math.signum(x), Math.signum(y), Math.signum(z));
    }

    /** rotate */
    public void func_227863_a_(Quaternion rotation) {
        org.joml.Quaternionf q = rotation.q;
        stack.peek().pose.m.rotate(q);
        stack.peek().normal.m.rotate(q);
    }

    /** push */
    public void func_227860_a_() {
        Entry top = stack.peek();
        stack.push(new Entry(new org.joml.Matrix4f(top.pose.m), new org.joml.Matrix3f(top.normal.m)));
    }

    /** pop */
    public void func_227865_b_() {
        // Throws here, whereas Minecraft's pop removes the last entry and leaves the stack empty.
        if (stack.size() == 1) throw new IllegalStateException("MatrixStack pop without push");
        stack.pop();
    }

    /** getLast */
    public Entry func_227866_c_() { return stack.peek(); }

    /** Host side: how many entries are pushed (1 when balanced). */
    public int depth() { return stack.size(); }

    public static final class Entry {
        final Matrix4f pose;
        final Matrix3f normal;

        Entry(org.joml.Matrix4f pose, org.joml.Matrix3f normal) {
            this.pose = new Matrix4f(pose);
            this.normal = new Matrix3f(normal);
        }

        /** getMatrix */
        public Matrix4f func_227870_a_() { return pose; }

        /** getNormal */
        public Matrix3f func_227872_b_() { return normal; }
    }
}
