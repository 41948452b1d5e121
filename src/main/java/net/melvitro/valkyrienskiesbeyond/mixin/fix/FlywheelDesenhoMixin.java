package net.melvitro.valkyrienskiesbeyond.mixin.fix;

import net.melvitro.valkyrienskiesbeyond.navios.PosicaoReal;
import net.minecraft.tileentity.TileEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Flywheel: tiles cuja posicao esta no shipyard nunca sao pulados no desenho.
 *
 * <p>Alvo {@code com.jozufozu.flywheel.backend.instancing.InstancedRenderRegistry};
 * {@code require = 0} evita derrubar o mod quando a assinatura nao bate.
 */
@Pseudo
@Mixin(targets = "com.jozufozu.flywheel.backend.instancing.InstancedRenderRegistry", remap = false)
public abstract class FlywheelDesenhoMixin {

    @Inject(
            method = "shouldSkipRender(Lnet/minecraft/tileentity/TileEntity;)Z",
            at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void vsb$desenharNavio(TileEntity tile, CallbackInfoReturnable<Boolean> cir) {
        // Only x and z are passed, so y never affects the shipyard test. A null tile falls through
        // to the original method.
        if (tile != null
                && PosicaoReal.noShipyard(tile.func_174877_v().func_177958_n(), tile.func_174877_v().func_177952_p())) {
            cir.setReturnValue(Boolean.FALSE);
        }
    }
}
