// Stand-in for Valkyrien Skies' ShipMountingEntity: the seat entity a player rides on a ship.
package org.valkyrienskies.mod.common.entity;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;

public class ShipMountingEntity extends Entity {
    public ShipMountingEntity(World world) { super(world); }
}
