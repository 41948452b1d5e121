package net.melvitro.valkyrienskiesbeyond.mixin.fix;

import net.melvitro.valkyrienskiesbeyond.fix.BeyondLog;

import org.joml.Vector3dc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.valkyrienskies.mod.common.util.EntityDragger;

/**
 * No arrasto de entidades pelos navios, além de recusar deslocamentos não finitos, recusa os
 * maiores que 48 blocos, registrando um aviso no máximo a cada 10 s.
 */
@Mixin(value = EntityDragger.class, remap = false)
public abstract class EntityDraggerGuardMixin {

    /**
     * With require = 1 the game fails to load if the isFinite call is not found in
     * dragEntitiesWithShips.
     */
    @Redirect(
            method = "dragEntitiesWithShips",
            at = @At(value = "INVOKE", target = "Lorg/joml/Vector3dc;isFinite()Z", remap = false),
            remap = false,
            require = 1
    )
    private boolean vsb$arrastoSensato(Vector3dc vector3dc) {
        if (!vector3dc.isFinite()) return false;
        // Squared length avoids a square root: 48² = 2304, so a displacement of (40, 0, 30), 50
        // blocks long, is rejected.
        if (vector3dc.lengthSquared() > 48.0 * 48.0) {
            BeyondLog.aviso("arrasto", 10_000L, "[Beyond] Arrasto de navio absurdo ignorado: " + vector3dc);
            return false;
        }
        return true;
    }
}
