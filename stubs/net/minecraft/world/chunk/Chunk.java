// Stand-in for Minecraft's Chunk: the block states and block entities of one 16x16 column.
package net.minecraft.world.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.block.BlockState;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;

public class Chunk {
    public final int x, z;
    public final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, TileEntity> tileEntities = new HashMap<>();

    public Chunk(int x, int z) { this.x = x; this.z = z; }

    /** getTileEntityMap */
    public Map<BlockPos, TileEntity> func_177434_r() { return tileEntities; }
}
