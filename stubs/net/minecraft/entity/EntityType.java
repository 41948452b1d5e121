// Stand-in for Minecraft's EntityType: a kind of entity that makes new ones in a world; each entity class has its kind, named after the class.
package net.minecraft.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.entity.effect.LightningBoltEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;

public class EntityType<T extends Entity> {
    /** LIGHTNING_BOLT */
    public static final EntityType<LightningBoltEntity> field_200728_aG = new EntityType<>(LightningBoltEntity::new);

    private static final Map<Class<?>, EntityType<?>> BY_CLASS = new ConcurrentHashMap<>();
    private final Function<World, T> factory;
    private ResourceLocation id;

    public EntityType(Function<World, T> factory) { this.factory = factory; }

    /** create */
    public T func_200721_a(World world) { return factory.apply(world); }

    /** Host side: the kind of entities of this class ("ServerPlayerEntity" becomes minecraft:server_player). */
    public static EntityType<?> of(Class<?> type) {
        return BY_CLASS.computeIfAbsent(type, c -> {
            EntityType<Entity> t = new EntityType<>(null);
            t.id = new ResourceLocation("minecraft", c.getSimpleName().replaceAll("Entity$", "").replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase());
            return t;
        });
    }

    public ResourceLocation getRegistryName() { return id; }
}
