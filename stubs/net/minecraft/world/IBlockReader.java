// Stand-in for Minecraft's IBlockReader: reads block states, fluids and block entities.
package net.minecraft.world;

import net.minecraft.block.BlockState;
import net.minecraft.fluid.FluidState;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;

public interface IBlockReader {
    /** getBlockState */
    BlockState func_180495_p(BlockPos pos);

    /** getFluidState */
    FluidState func_204610_c(BlockPos pos);

    /** getTileEntity */
    TileEntity func_175625_s(BlockPos pos);
}
