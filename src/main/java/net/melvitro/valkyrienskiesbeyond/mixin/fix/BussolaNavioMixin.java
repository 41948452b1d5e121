/*
 * Replaces the compass needle angle for players whose position PosicaoReal says needs correcting,
 * computing it from their real world position and heading. The destination comes from the same two
 * shadowed lookups the target class uses, chosen by CompassItem.func_234670_d_ on the stack. While
 * ClimaCliente.logPoseGirando() is true, any player holder instead gets a needle sweeping a full
 * turn every 0.9 s. A non-player holder, a null destination or any exception leaves the vanilla
 * result.
 */
package net.melvitro.valkyrienskiesbeyond.mixin.fix;

import net.melvitro.valkyrienskiesbeyond.clima.cliente.ClimaCliente;
import net.melvitro.valkyrienskiesbeyond.navios.PosicaoReal;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.CompassItem;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Ângulo da bússola para jogadores em navio: calculado a partir da posição e do rumo reais no
 * mundo (PosicaoReal). Enquanto o LogPose gira, a agulha apenas roda.
 */
@Mixin(targets = "net.minecraft.item.ItemModelsProperties$2")
public abstract class BussolaNavioMixin {

    /**
     * Shadow stubs: Mixin binds calls to the target class's own methods, so these bodies never
     * run.
     */
    @Shadow(remap = false)
    private BlockPos func_239442_a_(World world, CompoundNBT alvo) {
        throw new AssertionError();
    }

    @Shadow(remap = false)
    private BlockPos func_239444_a_(ClientWorld world) {
        throw new AssertionError();
    }

    @Inject(
            method = "call(Lnet/minecraft/item/ItemStack;Lnet/minecraft/client/world/ClientWorld;Lnet/minecraft/entity/LivingEntity;)F",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void vsb$bussolaNoNavio(ItemStack pilha, ClientWorld mundo, LivingEntity quem,
            CallbackInfoReturnable<Float> cir) {
        try {
            if (quem instanceof PlayerEntity
                    && ClimaCliente.logPoseGirando()) {
                // Maps wall-clock time to [0, 1) once per 900 ms; for example 450 ms into a cycle
                // gives 0.5, half a turn.
                cir.setReturnValue((float) ((System.currentTimeMillis() % 900L) / 900.0));
                return;
            }

            if (!(quem instanceof PlayerEntity)) return;
            Entity alvo = quem;
            if (!PosicaoReal.precisaCorrigir(alvo)) return;
            // Falls back to the entity's own world when no world is passed in; only a ClientWorld
            // is accepted, since the second lookup needs one.
            World mundoAlvo = mundo != null ? mundo : alvo.field_70170_p;
            if (!(mundoAlvo instanceof ClientWorld)) return;

            BlockPos destino = CompassItem.func_234670_d_(pilha)
                    ? this.func_239442_a_(mundoAlvo, pilha.func_196082_o())
                    : this.func_239444_a_((ClientWorld) mundoAlvo);
            if (destino == null) return;

            // pose[0] and pose[2] are used as world X and Z, and pose[3] as the heading in
            // degrees.
            double[] pose = PosicaoReal.mundo(alvo);

            // Heading becomes a fraction of a turn minus a quarter turn; for example 90 degrees
            // gives 0.25 - 0.25 = 0, and -90 degrees gives 0.75 - 0.25 = 0.5.
            double rumo = modulo(pose[3] / 360.0, 1.0) - 0.25;
            // atan2 of the Z and X offsets to the block centre, divided by 2π, gives the bearing
            // as a fraction of a turn in [-0.5, 0.5].
            double direcaoAlvo = Math.atan2(
                    destino.func_177952_p() + 0.5D - pose[2],
                    destino.func_177958_n() + 0.5D - pose[0]) / (Math.PI * 2D);
            // The result is wrapped into [0, 1). For example, rumo 0 and a bearing of 0.25
            // give 0.5 + 0.25 = 0.75.
            cir.setReturnValue((float) modulo(0.5D - (rumo - direcaoAlvo), 1.0D));
        } catch (Throwable ignorado) {
            // em caso de falha, segue o cálculo vanilla
        }
    }

    /** Módulo que nunca devolve resto negativo. */
    private static double modulo(double dividendo, double divisor) {
        // Java's % keeps the sign of the dividend, so -0.25 % 1.0 is -0.25, which the next line
        // turns into 0.75.
        double resto = dividendo % divisor;
        return resto < 0.0D ? resto + divisor : resto;
    }
}
