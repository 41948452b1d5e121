// Stand-in for Minecraft's Blocks: the vanilla blocks the mods name, registered; public fields read by reflection.
package net.minecraft.block;

import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Blocks {
    /** AIR */
    public static final Block field_150350_a = register("air");
    /** WATER */
    public static final Block field_150355_j = register("water");
    /** ICE */
    public static final Block field_150432_aD = register("ice");
    /** PACKED_ICE */
    public static final Block field_150403_cj = register("packed_ice");
    /** BLUE_ICE */
    public static final Block field_205164_gk = register("blue_ice");
    /** FROSTED_ICE */
    public static final Block field_185778_de = register("frosted_ice");

    private static Block register(String id) {
        Block block = new Block();
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", id), block);
        return block;
    }
}
