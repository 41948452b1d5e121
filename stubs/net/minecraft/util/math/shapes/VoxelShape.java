// Stand-in for Minecraft's VoxelShape: here either the full block cube or empty.
package net.minecraft.util.math.shapes;

public class VoxelShape {
    final boolean full;

    VoxelShape(boolean full) { this.full = full; }

    /** isEmpty */
    public boolean func_197766_b() { return !full; }
}
