/*
 * Sends every ship transform write made while a physics frame is applied through
 * PhysicsBridge.applyTransformFiltered, so that method, not the pipeline stage, decides what
 * reaches each ShipData.
 */
package net.melvitro.valkyrienskiesbeyond.mixin.fix;

import net.melvitro.valkyrienskiesbeyond.fix.PhysicsBridge;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.valkyrienskies.core.game.ships.ShipData;
import org.valkyrienskies.core.game.ships.ShipTransform;
import org.valkyrienskies.core.pipelines.VSGamePipelineStage;

/**
 * Passa a escrita do transform vindo do frame de fisica pelo filtro do {@link PhysicsBridge}.
 */
@Mixin(value = VSGamePipelineStage.class, remap = false)
public abstract class GameStageFilterMixin {

    /**
     * With require = 1 the mixin fails to apply if applyPhysicsFrame has no setShipTransform call
     * to redirect.
     */
    @Redirect(method = "applyPhysicsFrame", remap = false, require = 1,
            at = @At(value = "INVOKE", remap = false,
                    target = "Lorg/valkyrienskies/core/game/ships/ShipData;setShipTransform(Lorg/valkyrienskies/core/game/ships/ShipTransform;)V"))
    private void vsb$filtrarTransform(ShipData data, ShipTransform transform) {
        PhysicsBridge.applyTransformFiltered(data, transform);
    }
}
