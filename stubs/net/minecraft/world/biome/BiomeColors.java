// Stand-in for Minecraft's BiomeColors: the colour water is tinted with at a place (one biome here: the default water colour).
package net.minecraft.world.biome;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockDisplayReader;

public class BiomeColors {
    /** getWaterColor */
    public static int func_228363_c_(IBlockDisplayReader reader, BlockPos pos) { return 0x3F76E4; }
}
