// Stand-in for Minecraft's VoxelShapes: the full and empty shapes and comparing two shapes.
package net.minecraft.util.math.shapes;

public class VoxelShapes {
    private static final VoxelShape FULL = new VoxelShape(true), EMPTY = new VoxelShape(false);

    /** fullCube */
    public static VoxelShape func_197868_b() { return FULL; }

    /** empty */
    public static VoxelShape func_197880_a() { return EMPTY; }

    /** compare: whether the function holds anywhere in the block */
    public static boolean func_197879_c(VoxelShape a, VoxelShape b, IBooleanFunction f) { return f.apply(a.full, b.full); }
}
