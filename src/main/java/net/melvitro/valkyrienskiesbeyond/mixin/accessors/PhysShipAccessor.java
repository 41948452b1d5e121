/*
 * Mixin accessor: a PhysShip cast to this interface returns the value of its rigidBodyReference
 * field.
 */
package net.melvitro.valkyrienskiesbeyond.mixin.accessors;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.valkyrienskies.core.game.ships.PhysShip;
import org.valkyrienskies.physics_api.RigidBodyReference;

/** O corpo rigido nativo de um PhysShip. */
@Mixin(value = PhysShip.class, remap = false)
public interface PhysShipAccessor {
    /**
     * With remap off, the name is used as written and must match PhysShip's own field exactly.
     */
    @Accessor(value = "rigidBodyReference", remap = false)
    RigidBodyReference vsb$getRigidBodyReference();
}
