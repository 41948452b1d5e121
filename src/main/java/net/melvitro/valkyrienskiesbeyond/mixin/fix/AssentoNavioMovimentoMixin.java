package net.melvitro.valkyrienskiesbeyond.mixin.fix;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.play.ServerPlayNetHandler;
import net.minecraft.network.play.client.CMoveVehiclePacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.valkyrienskies.mod.common.entity.ShipMountingEntity;

/**
 * O servidor ignora os pacotes de movimento de veículo de jogadores sentados num assento de navio;
 * outros veículos seguem o fluxo normal.
 */
@Mixin(ServerPlayNetHandler.class)
public abstract class AssentoNavioMovimentoMixin {

    /**
     * Shadow of the handler's player field, bound by this exact name because remapping is off.
     */
    @Shadow(remap = false)
    public ServerPlayerEntity field_147369_b;

    /** Cancela o pacote de movimento de veículo quando o jogador está num assento de navio. */
    @Inject(method = "func_184338_a(Lnet/minecraft/network/play/client/CMoveVehiclePacket;)V",
            at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private void vsb$ignorarAssentoDoNavio(CMoveVehiclePacket packet, CallbackInfo ci) {
        ServerPlayerEntity jogador = this.field_147369_b;
        if (jogador == null) return;
        // Only the entity from func_184208_bv() is tested. A ShipMountingEntity drops the packet,
        // while any other vehicle, or none, falls through to the normal handler.
        if (jogador.func_184208_bv() instanceof ShipMountingEntity) {
            ci.cancel();
        }
    }
}
