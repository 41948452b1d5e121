package net.melvitro.valkyrienskiesbeyond.mixin.fix;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.inventory.container.Container;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.valkyrienskies.eureka.blockentity.ShipHelmBlockEntity;

/**
 * Tira do Eureka a montagem, a desmontagem e o alinhamento do navio pelo timao.
 */
@Mixin(value = ShipHelmBlockEntity.class, remap = false)
public abstract class HelmAssemblyMixin {

    /**
     * Cancelled at HEAD, so nothing in the original body runs and Eureka never assembles a ship
     * from the helm.
     */
    @Inject(method = "assemble", remap = false, at = @At("HEAD"), cancellable = true)
    private void vsb$semMontar(CallbackInfo ci) {
        ci.cancel();
    }

    /**
     * Same for disassembly: the original body never runs.
     */
    @Inject(method = "disassemble", remap = false, at = @At("HEAD"), cancellable = true)
    private void vsb$semDesmontar(CallbackInfo ci) {
        ci.cancel();
    }

    /**
     * Alignment is cancelled too, matching the aligning flag being cleared every tick in
     * EurekaControlMixin.
     */
    @Inject(method = "align", remap = false, at = @At("HEAD"), cancellable = true)
    private void vsb$semAlinhar(CallbackInfo ci) {
        ci.cancel();
    }

    /**
     * A propria tela do timao do Eureka nao e criada. Best-effort, {@code require = 0}, porque este
     * metodo pode nao existir.
     */
    @Inject(method = "createMenu", remap = false, at = @At("HEAD"), cancellable = true, require = 0)
    private void vsb$semTela(int windowId, PlayerInventory inv, PlayerEntity player,
                             CallbackInfoReturnable<Container> cir) {
        // Null is returned to every caller, whatever the window id or player.
        cir.setReturnValue(null);
    }
}
