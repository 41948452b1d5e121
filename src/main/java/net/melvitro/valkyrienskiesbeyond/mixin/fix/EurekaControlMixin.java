package net.melvitro.valkyrienskiesbeyond.mixin.fix;

import net.melvitro.valkyrienskiesbeyond.clima.VentoNavio;
import net.melvitro.valkyrienskiesbeyond.navios.NaviosConfig;
import net.melvitro.valkyrienskiesbeyond.navios.NaviosServidor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.valkyrienskies.core.api.ServerShip;
import org.valkyrienskies.eureka.EurekaConfig;
import org.valkyrienskies.eureka.ship.EurekaShipControl;

/**
 * Swaps Eureka's config speeds for a per-ship speed and clears its extra thrust and alignment
 * after every tick.
 */
@Mixin(value = EurekaShipControl.class, remap = false)
public abstract class EurekaControlMixin {

    @Shadow public abstract ServerShip getShip();

    @Shadow private double extraForce;

    @Shadow private boolean aligning;

    /** Velocidade efetiva deste navio: a do navio vezes o fator do vento; sem navio, a base do config. */
    private double vsb$velocidade() {
        ServerShip ship = this.getShip();
        // Without a ship there is no id to look up, so the config base speed is used and no wind
        // factor applies.
        if (ship == null) {
            return NaviosConfig.velocidadeBase;
        }
        long id = ship.getId();
        // For example, a ship speed of 10 and a wind factor of 1.5 give 15. A factor of 0 gives 0
        // for both the base speed and the cap.
        return NaviosServidor.velocidade(id) * VentoNavio.fator(id);
    }

    /** Troca a velocidade base do config do Eureka pela velocidade efetiva do navio. */
    @Redirect(method = "applyForces", remap = false, require = 1,
            at = @At(value = "INVOKE", remap = false,
                    target = "Lorg/valkyrienskies/eureka/EurekaConfig$Server;getBaseSpeed()D"))
    private double vsb$velocidadeBase(EurekaConfig.Server config) {
        // With require = 1, loading fails if applyForces stops calling getBaseSpeed, instead of
        // quietly keeping Eureka's own speed.
        return vsb$velocidade();
    }

    /** Troca o limite da velocidade casual do Eureka pela velocidade efetiva do navio. */
    @Redirect(method = "applyForces", remap = false, require = 1,
            at = @At(value = "INVOKE", remap = false,
                    target = "Lorg/valkyrienskies/eureka/EurekaConfig$Server;getMaxCasualSpeed()F"))
    private float vsb$velocidadeMaxima(EurekaConfig.Server config) {
        // Narrowed to float to match getMaxCasualSpeed. Both redirects use the same calculation,
        // so the base speed and the cap come from the same sources.
        return (float) vsb$velocidade();
    }

    /** Zera o impulso extra e o alinhamento do Eureka ao fim de cada tick. */
    @Inject(method = "tick", remap = false, at = @At("RETURN"))
    private void vsb$semMotor(CallbackInfo ci) {
        // Cleared after every tick, so neither value carries into the next call to tick.
        this.extraForce = 0.0D;
        this.aligning = false;
    }
}
