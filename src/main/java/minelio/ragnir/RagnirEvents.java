/*
 * Forwards two Forge events to RagnirHooks: every LivingHurtEvent goes to its hit handler, and
 * each player tick drives the temporary ice restore queue.
 */
package minelio.ragnir;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "grandlineragnir", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RagnirEvents {
    private RagnirEvents() {
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        RagnirHooks.onLivingHurt(event.getSource(), event.getEntityLiving());
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Player ticks fire in a START and an END phase, so this filter runs the restore pass once
        // per tick for each player in the world.
        if (event.phase == TickEvent.Phase.END) {
            RagnirHooks.tickTemporaryIce(event.player);
        }
    }
}
