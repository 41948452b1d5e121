package net.melvitro.valkyrienskiesbeyond.mixin.fix;

import net.melvitro.valkyrienskiesbeyond.navios.PosicaoReal;
import net.minecraft.tileentity.TileEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Flywheel: nao cria instancia para tiles no shipyard.
 *
 * <p>Alvo {@code com.jozufozu.flywheel.backend.instancing.tile.TileInstanceManager}. SO tiles cuja
 * posicao esta no shipyard entram; um tile no mundo continua instanciando.
 */
@Pseudo
@Mixin(targets = "com.jozufozu.flywheel.backend.instancing.tile.TileInstanceManager", remap = false)
public abstract class FlywheelNavioMixin {

    /**
     * Both method names are listed so that whichever one the loaded Flywheel has gets the hook;
     * with require = 0, a missing name is skipped. Shipyard tiles get no instance, and the draw
     * mixin keeps them from being skipped.
     */
    @Inject(
            method = {"canInstance(Lnet/minecraft/tileentity/TileEntity;)Z",
                    "canCreateInstance(Lnet/minecraft/tileentity/TileEntity;)Z"},
            at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void vsb$foraDoNavio(TileEntity tile, CallbackInfoReturnable<Boolean> cir) {
        // A null tile falls through, and tiles outside the shipyard keep the original answer.
        if (tile != null
                && PosicaoReal.noShipyard(tile.func_174877_v().func_177958_n(), tile.func_174877_v().func_177952_p())) {
            cir.setReturnValue(Boolean.FALSE);
        }
    }
}
