package net.melvitro.valkyrienskiesbeyond.mixin;

import net.melvitro.valkyrienskiesbeyond.ship.ShipCompartmentState;
import net.melvitro.valkyrienskiesbeyond.ship.ShipEnvironmentHelper;
import net.minecraft.client.renderer.ActiveRenderInfo;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.fluid.FluidState;
import net.minecraft.fluid.Fluids;
import net.minecraft.tags.FluidTags;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Faz {@code getFluidInCamera} retornar fluido vazio quando o fluido na
 * câmera é água e o jogador focado pela câmera está no interior seco de um
 * ship, para não renderizar a visão subaquática dentro do casco.
 */
@Mixin(ActiveRenderInfo.class)
public abstract class SealedShipCameraFluidMixin {

    /**
     * RETURN injection: vanilla computes the fluid first, and only a water result is replaced.
     */
    @Inject(method = "getFluidInCamera", at = @At("RETURN"), cancellable = true)
    private void vsb$hideWaterFromCameraInDryShip(
            CallbackInfoReturnable<FluidState> cir) {
        FluidState fluidState = cir.getReturnValue();
        // A null result is left untouched.
        if (fluidState == null || !fluidState.func_206884_a(FluidTags.field_206959_a)) {
            return;
        }

        ActiveRenderInfo camera = (ActiveRenderInfo) (Object) this;
        // Only a camera focused on a player is changed.
        Entity entity = camera.func_216773_g();
        if (!(entity instanceof PlayerEntity)) {
            return;
        }

        PlayerEntity player = (PlayerEntity) entity;
        if (ShipEnvironmentHelper.getCompartmentState(player) != ShipCompartmentState.DRY_INTERIOR) {
            return; 
        }

        // The empty fluid's default state means no fluid is in the camera.
        cir.setReturnValue(Fluids.field_204541_a.func_207188_f()); 
    }

}
