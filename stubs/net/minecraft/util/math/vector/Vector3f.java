// Stand-in for Minecraft's Vector3f: a float vector; an axis gives rotations about it.
package net.minecraft.util.math.vector;

public class Vector3f {
    private final float x, y, z;

    public Vector3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** rotationDegrees: the rotation by this many degrees about this axis */
    public Quaternion func_229187_a_(float degrees) {
        return new Quaternion(new org.joml.Quaternionf().rotationAxis((float) Math.toRadians(degrees), x, y, z));
    }
}
