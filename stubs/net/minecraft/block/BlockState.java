// Stand-in for Minecraft's BlockState: a block as placed in the world.
package net.minecraft.block;

public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    /** getBlock */
    public Block func_177230_c() { return block; }
}
