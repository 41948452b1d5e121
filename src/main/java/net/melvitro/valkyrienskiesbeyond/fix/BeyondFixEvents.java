package net.melvitro.valkyrienskiesbeyond.fix;

import net.melvitro.valkyrienskiesbeyond.ship.ShipEnvironmentHelper;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The static block below runs when this class is initialised, so the log filter is installed
 * without anyone calling instalar.
 */
@Mod.EventBusSubscriber(modid = "valkyrienskiesbeyond", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BeyondFixEvents {

    static {
        // Instalado junto com a classe (nao depende do chamador lembrar de chamar).
        AabbSpamFilter.instalar();
    }

    private BeyondFixEvents() {}

    /** Saiu do servidor: tira o cache de navio desse jogador. */
    @SubscribeEvent
    public static void aoSair(PlayerEvent.PlayerLoggedOutEvent event) {
        // The null guard keeps the logout handler from throwing; the cache entry is dropped by the
        // value passed to esquecer.
        if (event.getPlayer() != null) {
            ShipEnvironmentHelper.esquecer(event.getPlayer().func_110124_au());
        }
    }
}
