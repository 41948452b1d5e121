// Stand-in for Mine Mine no Mi's AbilityHelper: places a block an ability makes (here always allowed), in the user's world.
package xyz.pixelatedw.mineminenomi.api.helpers;

import net.minecraft.block.BlockState;
import net.minecraft.entity.LivingEntity;
import net.minecraft.util.math.BlockPos;

public class AbilityHelper {
    /** rule: the block protection rule the ability places by (not checked here). */
    public static boolean placeBlockIfAllowed(LivingEntity entity, BlockPos pos, BlockState state, int flags, Object rule) {
        return entity.field_70170_p.func_180501_a(pos, state, flags);
    }
}
