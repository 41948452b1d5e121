package net.melvitro.valkyrienskiesbeyond.mixin;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.ITag;
import net.minecraft.world.World;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.valkyrienskies.core.api.Ship;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/**
 * Impede que jogadores sejam considerados "na água" quando estão no chão
 * sobre uma estrutura VS2 (ship).
 *
 * Só cancela se o player estiver sobre uma ship — água de verdade (fora de
 * ships) continua funcionando normalmente.
 */
@Mixin(Entity.class)
public abstract class NoWaterOnShipsMixin {

    /**
     * HEAD injection: setting a return value skips the vanilla body entirely.
     */
    @Inject(method = "isInWater", at = @At("HEAD"), cancellable = true)
    private void preventWaterOnShips(CallbackInfoReturnable<Boolean> cir) {
        Entity self = (Entity) (Object) this;
        // Only players are affected; other entities keep vanilla behaviour.
        if (!(self instanceof PlayerEntity)) return;

        PlayerEntity player = (PlayerEntity) self;
        // Não mexe no modo espectador.
        if (player.func_175149_v()) return;
        
        // Verifica se o player está sobre uma ship
        World world = player.field_70170_p;
        if (world == null) return;
        
        // The ship is looked up at the player's block position.
        Ship ship = VSGameUtilsKt.getShipManagingPos(world, player.func_233580_cy_());
        if (ship != null) {
            // Sobre uma ship e no chão: não está na água.
            if (player.func_233570_aj_()) {
                cir.setReturnValue(false);
                return;
            }
            // Fora do chão: comportamento normal
        }
        // Se não está sobre ship, comportamento normal (água real funciona)
    }

    /**
     * Same handler name as above; Mixin tells the two apart by parameter list.
     */
    @Inject(method = "getFluidHeight", at = @At("HEAD"), cancellable = true)
    private void preventWaterOnShips(ITag<?> tag, CallbackInfoReturnable<Double> cir) {
        // Reference comparison against the water tag; every other tag goes straight to vanilla.
        if (tag != FluidTags.field_206959_a) {
            return;
        }

        Entity self = (Entity) (Object) this;
        if (!(self instanceof PlayerEntity)) return;

        PlayerEntity player = (PlayerEntity) self;
        World world = player.field_70170_p;
        if (world == null) return;

        Ship ship = VSGameUtilsKt.getShipManagingPos(world, player.func_233580_cy_());
        if (ship != null) {
            // Mesma lógica do isInWater acima: no chão sobre uma ship, a
            // altura de água é 0.0.
            if (player.func_233570_aj_()) {
                cir.setReturnValue(0.0);
                return;
            }
            // Fora do chão: comportamento normal
        }
    }

}
