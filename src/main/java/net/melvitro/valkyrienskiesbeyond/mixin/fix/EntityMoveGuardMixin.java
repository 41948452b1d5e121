package net.melvitro.valkyrienskiesbeyond.mixin.fix;

import net.melvitro.valkyrienskiesbeyond.fix.BeyondLog;
import net.minecraft.entity.Entity;
import net.minecraft.entity.MoverType;
import net.minecraft.util.math.vector.Vector3d;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Trava contra movimentos absurdos de entidades.
 *
 * <p>Qualquer movimento nao finito, ou cujo deslocamento ao quadrado passe de
 * {@code (256 blocos)^2} num unico chamado, e cancelado, avisado no log e a velocidade da entidade
 * e zerada.
 */
@Mixin(value = Entity.class, priority = 500)
public abstract class EntityMoveGuardMixin {

    /**
     * Cancelling here skips the whole move, so a rejected entity stays exactly where it was for
     * this call.
     */
    @Inject(method = "func_213315_a(Lnet/minecraft/entity/MoverType;Lnet/minecraft/util/math/vector/Vector3d;)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void vsb$movimentoSensato(MoverType tipo, Vector3d destino, CallbackInfo ci) {
        // A null vector passes through untouched, and the original method decides what to do with
        // it.
        if (destino == null) {
            return;
        }
        double x = destino.field_72450_a;
        double y = destino.field_72448_b;
        double z = destino.field_72449_c;
        // NaN or infinity on any axis always cancels, whatever the length. Otherwise the squared
        // length is compared with 256² = 65536: (200, 150, 0) gives 62500 and passes, while (200,
        // 200, 0) gives 80000 and is cancelled.
        boolean finito = !Double.isNaN(x) && !Double.isNaN(y) && !Double.isNaN(z)
                && !Double.isInfinite(x) && !Double.isInfinite(y) && !Double.isInfinite(z);
        // Limite de 256 blocos por movimento.
        if (finito && (x * x + y * y + z * z) <= 256.0 * 256.0) {
            return;
        }
        Entity entidade = (Entity) (Object) this;
        // The position is cast to long only for the log text and is never used elsewhere.
        BeyondLog.aviso("move", 10_000L, "[Beyond] Movimento absurdo cancelado para "
                + entidade.func_200600_R().getRegistryName() + " em "
                + (long) entidade.func_226277_ct_() + "," + (long) entidade.func_226278_cu_()
                + "," + (long) entidade.func_226281_cx_() + ": " + destino);
        // Zera a velocidade pra que o proximo tick nao re-solicite o mesmo vetor absurdo.
        entidade.func_213293_j(0.0, 0.0, 0.0);
        ci.cancel();
    }
}
