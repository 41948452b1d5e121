// Stand-in for Awaken Awaken no Mi's IAwakenable: an ability that an awakened fruit unlocks once AwakenUnlock says the entity qualifies.
package com.inovactio.awakenawakennomi.api.abilities;

import net.minecraft.entity.LivingEntity;

public interface IAwakenable {
    boolean AwakenUnlock(LivingEntity entity);
}
