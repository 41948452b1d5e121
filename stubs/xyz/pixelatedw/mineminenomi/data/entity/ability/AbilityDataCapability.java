// Stand-in for Mine Mine no Mi's AbilityDataCapability: the ability data of each living entity; ticks players' abilities and presses an ability's key for the host.
package xyz.pixelatedw.mineminenomi.data.entity.ability;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.LivingEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.ForgeRegistry;
import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityUseResult;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;

public class AbilityDataCapability {
    private static final Map<LivingEntity, IAbilityData> DATA = new WeakHashMap<>();

    static {
        // Each player tick (START) ticks every ability the player holds.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TickEvent.PlayerTickEvent.class, event -> {
            if (event.phase != TickEvent.Phase.START) return;
            for (IAbility ability : get(event.player).getEquippedAndPassiveAbilities()) {
                if (ability instanceof Ability) ((Ability) ability).tick(event.player);
            }
        });
    }

    public static synchronized IAbilityData get(LivingEntity entity) {
        // Another player on the client holds the data the server synced to it: in this one JVM, the server player's own.
        if (entity instanceof net.minecraft.client.entity.player.RemoteClientPlayerEntity) entity = ((net.minecraft.client.entity.player.RemoteClientPlayerEntity) entity).source;
        return DATA.computeIfAbsent(entity, e -> new AbilityDataBase());
    }

    /** Host side: the entity presses the key of its equipped ability with this id (the core's id or registry name). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static AbilityUseResult use(LivingEntity entity, String abilityId) {
        ForgeRegistry<AbilityCore> registry = ForgeRegistry.of(AbilityCore.class);
        for (IAbility ability : get(entity).getEquippedAbilities()) {
            ResourceLocation key = registry.getKey(ability.getCore());
            if (ability.getCore().getId().equals(abilityId) || (key != null && key.toString().equals(abilityId))) {
                return ((Ability) ability).use(entity);
            }
        }
        throw new IllegalArgumentException("No equipped ability " + abilityId);
    }
}
