/*
 * Two HEAD hooks on WorldRenderer hand sky weather over to ClimaCliente: one skips the vanilla
 * cloud method outright while ClimaCliente.nuvensProprias() is true, the other notifies
 * ClimaCliente with the partial tick before the method taking a LightTexture and camera
 * coordinates runs.
 */
package net.melvitro.valkyrienskiesbeyond.mixin.clima;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.melvitro.valkyrienskiesbeyond.clima.cliente.ClimaCliente;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.WorldRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = WorldRenderer.class, priority = 500)
public abstract class CeuClimaMixin {

    @Inject(method = "func_228425_a_", at = @At("HEAD"), cancellable = true, remap = false)
    private void vsb$semNuvensVanilla(MatrixStack stack, float parcial,
                                      double cx, double cy, double cz, CallbackInfo ci) {
        // Cancelling at HEAD means no part of the target method runs for that frame.
        if (ClimaCliente.nuvensProprias()) ci.cancel();
    }

    /**
     * Not cancellable, so the vanilla method always runs after ClimaCliente has been notified.
     */
    @Inject(method = "func_228438_a_", at = @At("HEAD"), remap = false)
    private void vsb$antesDaChuva(LightTexture luz, float parcial, double cx, double cy, double cz,
                                  CallbackInfo ci) {
        ClimaCliente.antesDaChuva(parcial);
    }
}
