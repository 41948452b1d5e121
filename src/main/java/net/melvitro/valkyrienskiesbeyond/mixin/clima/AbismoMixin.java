/*
 * Hooks the start of WorldRenderer's per-layer render method so ClimaCliente can act just before
 * one particular layer is drawn, passing it the matrix stack and camera coordinates; the hook
 * neither cancels nor changes the vanilla draw.
 */
package net.melvitro.valkyrienskiesbeyond.mixin.clima;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.melvitro.valkyrienskiesbeyond.clima.cliente.ClimaCliente;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.WorldRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = WorldRenderer.class, priority = 500)
public abstract class AbismoMixin {

    /** Antes de desenhar a camada translúcida (a da água), avisa o clima do cliente. */
    @Inject(method = "func_228441_a_", at = @At("HEAD"), remap = false)
    private void vsb$antesDaAgua(RenderType tipo, MatrixStack stack, double x, double y, double z,
                                 CallbackInfo ci) {
        // Compared by reference, so only the exact RenderType object returned by func_228645_f_
        // triggers the call and every other layer is skipped.
        if (tipo == RenderType.func_228645_f_()) {
            ClimaCliente.antesDaAgua(stack, x, y, z);
        }
    }
}
