// Stand-in for Minecraft's TileEntity: a block entity at a position in a world, with removal and capabilities.
package net.minecraft.tileentity;

import net.minecraft.util.Direction;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public class TileEntity {
    protected World world;
    protected BlockPos pos = new BlockPos(0, 0, 0);
    private boolean removed;

    /** Host side: the world places it. */
    public void place(World world, BlockPos pos) { this.world = world; this.pos = pos; }

    /** getPos */
    public BlockPos func_174877_v() { return pos; }

    /** isRemoved */
    public boolean func_145837_r() { return removed; }

    /** remove */
    public void func_145843_s() { removed = true; }

    /** markDirty */
    public void func_70296_d() {}

    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) { return LazyOptional.empty(); }
}
