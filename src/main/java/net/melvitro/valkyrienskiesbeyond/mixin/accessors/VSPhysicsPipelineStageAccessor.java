/*
 * Mixin accessor that reads VSPhysicsPipelineStage's shipIdToPhysShip map, giving each PhysShip by
 * ship id. With VSPipelineAccessor and PhysShipAccessor it forms a path from the pipeline to a
 * ship's rigid body.
 */
package net.melvitro.valkyrienskiesbeyond.mixin.accessors;

import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.valkyrienskies.core.game.ships.PhysShip;
import org.valkyrienskies.core.pipelines.VSPhysicsPipelineStage;

/** Os PhysShip do estagio de fisica, por id do navio. */
@Mixin(value = VSPhysicsPipelineStage.class, remap = false)
public interface VSPhysicsPipelineStageAccessor {
    @Accessor(value = "shipIdToPhysShip", remap = false)
    Map<Long, PhysShip> vsb$getPhysShips();
}
