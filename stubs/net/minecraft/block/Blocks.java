// Stand-in for Minecraft's Blocks: the blocks the code and host name, in the block registry.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraftforge.registries.ForgeRegistries;

public class Blocks {
    /** AIR */
    public static final Block field_150350_a = new Block("minecraft:air", Material.AIR, false);
    /** WATER */
    public static final Block field_150355_j = new Block("minecraft:water", Material.WATER, true);
    /** OAK_PLANKS */
    public static final Block field_196662_n = new Block("minecraft:oak_planks", Material.SOLID, false);
    /** ICE */
    public static final Block field_150432_aD = new Block("minecraft:ice", Material.SOLID, false);
    /** PACKED_ICE */
    public static final Block field_150403_cj = new Block("minecraft:packed_ice", Material.SOLID, false);
    /** BLUE_ICE */
    public static final Block field_205164_gk = new Block("minecraft:blue_ice", Material.SOLID, false);
    /** FROSTED_ICE */
    public static final Block field_185778_de = new Block("minecraft:frosted_ice", Material.SOLID, false);

    static {
        // Only these seven are registered, unlike Minecraft's Blocks, which registers every
        // vanilla block.
        for (Block b : new Block[] {field_150350_a, field_150355_j, field_196662_n, field_150432_aD, field_150403_cj, field_205164_gk, field_185778_de}) {
            ForgeRegistries.BLOCKS.register(b.getRegistryName(), b);
        }
    }
}
