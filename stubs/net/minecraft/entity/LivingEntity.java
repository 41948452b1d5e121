// Stand-in for Minecraft's LivingEntity: an entity that lives.
package net.minecraft.entity;

import net.minecraft.world.World;

public class LivingEntity extends Entity {
    public LivingEntity(World world) { super(world); }
}
