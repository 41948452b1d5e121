/*
 * Mod entry point that calls HornNetwork.init, then listens on the Forge event bus to register the
 * horn commands and, on each server-side login, call HornStore.ensureLoaded and send that player a
 * snapshot.
 */
package com.minelio.onicustomizer;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod(MinelioOniCustomizer.MOD_ID)
public final class MinelioOniCustomizer {
    public static final String MOD_ID = "grandlineonicustomizer";

    public MinelioOniCustomizer() {
        HornNetwork.init();
        MinecraftForge.EVENT_BUS.register(this);

        System.out.println("[Minelio Oni Customizer] 1.0.0 carregado.");
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        HornCommands.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // The cast below only runs once this check passes, so a login whose player is not a
        // ServerPlayerEntity does nothing here.
        if (event.getPlayer() instanceof ServerPlayerEntity) {
            HornStore.ensureLoaded();
            HornNetwork.sendSnapshotTo((ServerPlayerEntity) event.getPlayer());
        }
    }
}
