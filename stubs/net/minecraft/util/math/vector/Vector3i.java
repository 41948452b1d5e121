// Stand-in for Minecraft's Vector3i: an immutable integer vector.
package net.minecraft.util.math.vector;

public class Vector3i {
    private final int x, y, z;

    public Vector3i(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    /** getX */
    public int func_177958_n() { return x; }

    /** getY */
    public int func_177956_o() { return y; }

    /** getZ */
    public int func_177952_p() { return z; }
}
