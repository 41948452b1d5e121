// Stand-in for Minecraft's BlockPos: an integer block position, its packed long form, and a mutable variant.
package net.minecraft.util.math;

import net.minecraft.util.Direction;

/**
 * Unlike Minecraft, where BlockPos extends Vector3i, this class stands alone, so a BlockPos is
 * never a Vector3i and equals accepts only another BlockPos.
 */
public class BlockPos {
    protected int x, y, z;

    public BlockPos(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    public BlockPos(double x, double y, double z) { this((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

    public BlockPos(net.minecraft.util.math.vector.Vector3d v) { this(v.field_72450_a, v.field_72448_b, v.field_72449_c); }

    /** getX */
    public int func_177958_n() { return x; }

    /** getY */
    public int func_177956_o() { return y; }

    /** getZ */
    public int func_177952_p() { return z; }

    /** pack: 26 bits x, 12 bits y, 26 bits z */
    public static long func_218276_a(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }

    /** toLong */
    public long func_218275_a() { return func_218276_a(x, y, z); }

    /** fromLong */
    public static BlockPos func_218283_e(long v) {
        return new BlockPos((int) (v >> 38), (int) (v << 52 >> 52), (int) (v << 26 >> 38));
    }

    /** offset */
    public BlockPos func_177972_a(Direction d) { return new BlockPos(x + d.dx, y + d.dy, z + d.dz); }

    /** add */
    public BlockPos func_177982_a(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }

    /** down */
    public BlockPos func_177977_b() { return new BlockPos(x, y - 1, z); }

    /** up */
    public BlockPos func_177984_a() { return new BlockPos(x, y + 1, z); }

    /** toImmutable */
    public BlockPos func_185334_h() { return this; }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockPos && ((BlockPos) o).x == x && ((BlockPos) o).y == y && ((BlockPos) o).z == z;
    }

    @Override
    public int hashCode() { return (y + z * 31) * 31 + x; }

    @Override
    public String toString() { return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}"; }

    public static class Mutable extends BlockPos {
        public Mutable() { super(0, 0, 0); }

        public Mutable(int x, int y, int z) { super(x, y, z); }

        /** setPos */
        public Mutable func_181079_c(int x, int y, int z) { this.x = x; this.y = y; this.z = z; return this; }

        /** setPos from doubles */
        public Mutable func_189532_c(double x, double y, double z) {
            return func_181079_c((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        }

        /** move */
        public Mutable func_189536_c(Direction d) { return func_181079_c(x + d.dx, y + d.dy, z + d.dz); }

        @Override
        public BlockPos func_185334_h() { return new BlockPos(x, y, z); }
    }
}
