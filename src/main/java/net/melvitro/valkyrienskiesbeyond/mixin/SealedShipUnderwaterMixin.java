/*
 * Three RETURN injections into Entity's water checks replace the already-computed result with
 * false for a player whose compartment state from ShipEnvironmentHelper is DRY_INTERIOR. Other
 * entities and other states keep the original result. The injections share no state and are
 * independent of each other.
 */
package net.melvitro.valkyrienskiesbeyond.mixin;

import net.melvitro.valkyrienskiesbeyond.ship.ShipCompartmentState;
import net.melvitro.valkyrienskiesbeyond.ship.ShipEnvironmentHelper;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.fluid.Fluid;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.ITag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Os checks de água do {@code Entity} (isUnderWater, isEyeInFluid com a tag de
 * água, isInWater) retornam false quando o player está no interior seco de um
 * ship.
 */
@Mixin(Entity.class)
public abstract class SealedShipUnderwaterMixin {

    /**
     * Injected at RETURN, so the original method runs first and this only overrides its answer,
     * without looking at what it was.
     */
    @Inject(method = "isUnderWater", at = @At("RETURN"), cancellable = true)
    private void glmc$dryShipNotUnderwater(CallbackInfoReturnable<Boolean> cir) {
        Entity self = (Entity) (Object) this;
        if (!(self instanceof PlayerEntity)) return;
        PlayerEntity player = (PlayerEntity) self;
        // Any state other than DRY_INTERIOR, such as a flooded or outside compartment, leaves the
        // original value in place.
        if (ShipEnvironmentHelper.getCompartmentState(player)
                != ShipCompartmentState.DRY_INTERIOR) return;
        cir.setReturnValue(false);
    }

    @Inject(method = "isEyeInFluid", at = @At("RETURN"), cancellable = true)
    private void glmc$dryShipEyesNotInWater(ITag<Fluid> tag,
                                            CallbackInfoReturnable<Boolean> cir) {
        // Only the water tag is overridden, so queries for other fluid tags, such as lava, keep
        // the original answer.
        if (tag != FluidTags.field_206959_a) return;
        Entity self = (Entity) (Object) this;
        if (!(self instanceof PlayerEntity)) return;
        PlayerEntity player = (PlayerEntity) self;
        if (ShipEnvironmentHelper.getCompartmentState(player)
                != ShipCompartmentState.DRY_INTERIOR) return;
        cir.setReturnValue(false);
    }

    @Inject(method = "isInWater", at = @At("RETURN"), cancellable = true)
    private void glmc$dryShipNotInWater(CallbackInfoReturnable<Boolean> cir) {
        // Skips the compartment lookup when the original answer is already false, since overriding
        // it would change nothing.
        if (!cir.getReturnValue()) return;
        Entity self = (Entity) (Object) this;
        if (!(self instanceof PlayerEntity)) return;
        PlayerEntity player = (PlayerEntity) self;
        if (ShipEnvironmentHelper.getCompartmentState(player)
                != ShipCompartmentState.DRY_INTERIOR) return;
        cir.setReturnValue(false);
    }
}
