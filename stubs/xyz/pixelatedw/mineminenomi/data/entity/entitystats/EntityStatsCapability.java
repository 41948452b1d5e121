// Stand-in for Mine Mine no Mi's EntityStatsCapability: the stats attached to each living entity.
package xyz.pixelatedw.mineminenomi.data.entity.entitystats;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.LivingEntity;

public class EntityStatsCapability {
    private static final Map<LivingEntity, IEntityStats> STATS = new WeakHashMap<>();

    public static synchronized IEntityStats get(LivingEntity entity) {
        return STATS.computeIfAbsent(entity, e -> new EntityStatsBase());
    }
}
