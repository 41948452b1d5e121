package net.melvitro.valkyrienskiesbeyond.mixin.clima;

import net.melvitro.valkyrienskiesbeyond.clima.cliente.ClimaCliente;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Enquanto o clima manda o LogPose girar, o ponteiro do HUD dá uma volta completa a cada 1,1 s
 * em vez de apontar para o alvo.
 */
@Pseudo
@Mixin(targets = "com.minelio.logposehud.cliente.HudBussola", remap = false)
public abstract class LogPoseGiraMixin {

    @Redirect(
            method = "desenharAlvo", remap = false, require = 0,
            at = @At(value = "INVOKE", target = "Ljava/lang/Math;atan2(DD)D", remap = false))
    private double vsb$girar(double deltaZ, double deltaX) {
        if (ClimaCliente.logPoseGirando()) {
            // The angle grows linearly from 0 to 2π every 1100 ms. For example, 550 ms into a
            // cycle it is π.
            return (System.currentTimeMillis() % 1100L) / 1100.0 * (Math.PI * 2);
        }
        return Math.atan2(deltaZ, deltaX);
    }
}
