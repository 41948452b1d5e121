// Stand-in for Minecraft's Vector3d: an immutable double vector.
package net.minecraft.util.math.vector;

/**
 * Implements no interface here, unlike Minecraft, where Vector3d implements IPosition.
 */
public class Vector3d {
    public static final Vector3d field_186680_a = new Vector3d(0, 0, 0);
    /** x, y, z */
    public final double field_72450_a, field_72448_b, field_72449_c;

    public Vector3d(double x, double y, double z) {
        this.field_72450_a = x;
        this.field_72448_b = y;
        this.field_72449_c = z;
    }

    /** copyCenteredHorizontally: the block's bottom centre */
    public static Vector3d func_237492_c_(net.minecraft.util.math.BlockPos pos) {
        return new Vector3d(pos.func_177958_n() + 0.5D, pos.func_177956_o(), pos.func_177952_p() + 0.5D);
    }

    /** squareDistanceTo */
    public double func_72436_e(Vector3d o) {
        double dx = o.field_72450_a - field_72450_a, dy = o.field_72448_b - field_72448_b, dz = o.field_72449_c - field_72449_c;
        return dx * dx + dy * dy + dz * dz;
    }
}
