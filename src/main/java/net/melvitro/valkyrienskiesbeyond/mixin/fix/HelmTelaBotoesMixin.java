/*
 * Disables the helm screen menu: every button click is refused and the container reports itself
 * invalid, so an open helm screen gets closed.
 */
package net.melvitro.valkyrienskiesbeyond.mixin.fix;

import net.minecraft.entity.player.PlayerEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.valkyrienskies.eureka.gui.shiphelm.ShipHelmScreenMenu;

/**
 * Os botoes da tela do timao nao executam nada.
 */
@Mixin(value = ShipHelmScreenMenu.class, remap = false)
public abstract class HelmTelaBotoesMixin {

    /**
     * Both injections use require = 0, so the mixin still loads if either method is absent.
     */
    @Inject(method = "func_75140_a", remap = false, require = 0, at = @At("HEAD"), cancellable = true)
    private void vsb$botoesDesligados(PlayerEntity jogador, int id, CallbackInfoReturnable<Boolean> cir) {
        // Set at HEAD, so the original body never runs and every button id returns false.
        cir.setReturnValue(Boolean.FALSE);
    }

    /** A tela do timao nunca e valida, entao e fechada. */
    @Inject(method = "func_75145_c", remap = false, require = 0, at = @At("HEAD"), cancellable = true)
    private void vsb$fechar(PlayerEntity jogador, CallbackInfoReturnable<Boolean> cir) {
        cir.setReturnValue(Boolean.FALSE);
    }
}
