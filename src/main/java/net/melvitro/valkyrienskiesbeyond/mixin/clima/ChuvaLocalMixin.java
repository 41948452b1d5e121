/*
 * Overrides World's two weather-strength getters on the client: while ClimaCliente.ativo() holds,
 * the rain level comes from ClimaCliente.chuva and the thunder level from ClimaCliente.trovao,
 * both given the same partial tick.
 */
package net.melvitro.valkyrienskiesbeyond.mixin.clima;

import net.melvitro.valkyrienskiesbeyond.clima.cliente.ClimaCliente;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.world.World;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(World.class)
public abstract class ChuvaLocalMixin {

    @Inject(method = "func_72867_j", at = @At("HEAD"), cancellable = true, remap = false)
    private void vsb$chuvaLocal(float parcial, CallbackInfoReturnable<Float> cir) {
        // The cast through Object is required because the mixin class itself is not a ClientWorld;
        // the check keeps non-client worlds on the vanilla value, since the mixin targets every
        // World.
        if ((Object) this instanceof ClientWorld && ClimaCliente.ativo()) {
            cir.setReturnValue(ClimaCliente.chuva(parcial));
        }
    }

    /**
     * Same client-only and ativo() conditions as the rain hook, applied to thunder.
     */
    @Inject(method = "func_72819_i", at = @At("HEAD"), cancellable = true, remap = false)
    private void vsb$trovoadaLocal(float parcial, CallbackInfoReturnable<Float> cir) {
        if ((Object) this instanceof ClientWorld && ClimaCliente.ativo()) {
            cir.setReturnValue(ClimaCliente.trovao(parcial));
        }
    }
}
