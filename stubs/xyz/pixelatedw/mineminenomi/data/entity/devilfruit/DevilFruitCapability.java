// Stand-in for Mine Mine no Mi's DevilFruitCapability: the devil fruit data attached to each living entity.
package xyz.pixelatedw.mineminenomi.data.entity.devilfruit;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.LivingEntity;

public class DevilFruitCapability {
    private static final Map<LivingEntity, IDevilFruit> DATA = new WeakHashMap<>();

    public static synchronized IDevilFruit get(LivingEntity entity) {
        // Another player on the client holds the data the server synced to it: in this one JVM, the server player's own.
        if (entity instanceof net.minecraft.client.entity.player.RemoteClientPlayerEntity) entity = ((net.minecraft.client.entity.player.RemoteClientPlayerEntity) entity).source;
        return DATA.computeIfAbsent(entity, e -> new DevilFruitBase());
    }
}
