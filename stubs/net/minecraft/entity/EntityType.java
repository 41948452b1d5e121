// Stand-in for Minecraft's EntityType: a kind of entity that makes new ones in a world.
package net.minecraft.entity;

import java.util.function.Function;

import net.minecraft.entity.effect.LightningBoltEntity;
import net.minecraft.world.World;

public class EntityType<T extends Entity> {
    /** LIGHTNING_BOLT */
    public static final EntityType<LightningBoltEntity> field_200728_aG = new EntityType<>(LightningBoltEntity::new);

    private final Function<World, T> factory;

    public EntityType(Function<World, T> factory) { this.factory = factory; }

    /** create */
    public T func_200721_a(World world) { return factory.apply(world); }
}
