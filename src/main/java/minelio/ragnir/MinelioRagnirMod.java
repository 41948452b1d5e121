/*
 * Mod entry point: its constructor registers the awakened Ratatoskr hybrid ability with the cart
 * registry, prints a load message, and adds a client-setup listener that attaches the hagoromo
 * layer to the player renderers.
 */
package minelio.ragnir;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.mrmagicalcart.cartaddon.cartapi.CartRegistry;

@Mod("grandlineragnir")
public final class MinelioRagnirMod {
    public MinelioRagnirMod() {
        CartRegistry.registerAbility(MidnightAwakenedRatatoskrHybridAbility.INSTANCE);
        // On client setup, gives every renderer in the skin map its own MidnightHagoromoLayer
        // wrapping that renderer.
        FMLJavaModLoadingContext.get().getModEventBus().addListener((FMLClientSetupEvent event) -> Minecraft.func_71410_x().func_175598_ae().getSkinMap().values().forEach(renderer -> renderer.func_177094_a(new MidnightHagoromoLayer(renderer))));
        System.out.println("[MinelioRagnir] MinelioAddon 1.2.6 loaded: open-arch hagoromo, owned Heavy jump, capped 10x bonuses and exclusive awakened toggle; Java 8.");
    }
}
