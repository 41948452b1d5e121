// Stand-in for Mine Mine no Mi's BlockProtectionRule: which blocks an ability may replace (those it lists, or any when it lists none).
package xyz.pixelatedw.mineminenomi.api.protection;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class BlockProtectionRule {
    private final Set<Block> approved;

    public BlockProtectionRule(Block... approved) { this.approved = new HashSet<>(Arrays.asList(approved)); }

    /** Whether an ability may put newState where the block at pos stands. */
    public boolean check(World world, BlockPos pos, BlockState newState) {
        return approved.isEmpty() || approved.contains(world.func_180495_p(pos).func_177230_c());
    }
}
