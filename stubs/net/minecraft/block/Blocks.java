// Stand-in for Minecraft's Blocks: the blocks the code and host name.
package net.minecraft.block;

import net.minecraft.block.material.Material;

public class Blocks {
    /** AIR */
    public static final Block field_150350_a = new Block("minecraft:air", Material.AIR, false);
    /** WATER */
    public static final Block field_150355_j = new Block("minecraft:water", Material.WATER, true);
    /** OAK_PLANKS */
    public static final Block field_196662_n = new Block("minecraft:oak_planks", Material.SOLID, false);
}
