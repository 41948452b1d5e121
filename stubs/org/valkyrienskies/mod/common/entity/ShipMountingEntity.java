// Stand-in for Valkyrien Skies' ShipMountingEntity: a seat on a ship that players ride; the helm's seat controls the ship.
package org.valkyrienskies.mod.common.entity;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;

public class ShipMountingEntity extends Entity {
    private final boolean controller;

    public ShipMountingEntity(World world, boolean controller) {
        super(world);
        this.controller = controller;
    }

    public boolean isController() { return controller; }
}
