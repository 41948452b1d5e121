package net.melvitro.valkyrienskiesbeyond.mixin.fix;

import net.melvitro.valkyrienskiesbeyond.fix.Desempenho;
import net.melvitro.valkyrienskiesbeyond.navios.NaviosServidor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.valkyrienskies.core.game.VSBlockType;
import org.valkyrienskies.core.game.ships.ShipData;

/**
 * Avisa o {@link NaviosServidor#aoMudarBloco} de cada bloco mudado num navio e mede o tempo e o
 * numero de chamadas em {@link Desempenho}.
 */
@Mixin(value = ShipData.class, remap = false)
public abstract class ShipBlockCountMixin {

    /**
     * At HEAD, the counting runs before ShipData applies the block change.
     */
    @Inject(method = "onSetBlock", remap = false, at = @At("HEAD"))
    private void vsb$contar(int x, int y, int z, VSBlockType tipoAntes, VSBlockType tipoDepois,
                            double pesoAntes, double pesoDepois, CallbackInfo ci) {
        long t0 = System.nanoTime();
        // Catching Throwable also swallows Errors; every failure is discarded.
        try {
            NaviosServidor.aoMudarBloco((ShipData) (Object) this, x, y, z, tipoAntes, tipoDepois);
        } catch (Throwable ignored) {
            // Best-effort: a contagem nunca derruba a mudanca de bloco.
        }
        // Time and count are recorded even when the call throws. For example, 3 calls of 2,000 ns
        // each add 6,000 to BLOCO_NANOS and 3 to BLOCO_CHAMADAS.
        Desempenho.BLOCO_NANOS.addAndGet(System.nanoTime() - t0);
        Desempenho.BLOCO_CHAMADAS.incrementAndGet();
    }
}
