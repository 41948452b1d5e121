// Stand-in for Minecraft's Block: a block type with its default state.
package net.minecraft.block;

public class Block {
    private final BlockState defaultState = new BlockState(this);

    /** getDefaultState */
    public BlockState func_176223_P() { return defaultState; }
}
