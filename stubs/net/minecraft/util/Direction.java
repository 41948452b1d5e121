// Stand-in for Minecraft's Direction: the six block faces with their unit offsets.
package net.minecraft.util;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    public final int dx, dy, dz;

    Direction(int dx, int dy, int dz) { this.dx = dx; this.dy = dy; this.dz = dz; }

    /** getXOffset */
    public int func_82601_c() { return dx; }

    /** getZOffset */
    public int func_82599_e() { return dz; }

    /** getDirectionVec */
    public net.minecraft.util.math.vector.Vector3i func_176730_m() { return new net.minecraft.util.math.vector.Vector3i(dx, dy, dz); }
}
