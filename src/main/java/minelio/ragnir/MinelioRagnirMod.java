package minelio.ragnir;

import net.minecraftforge.fml.common.Mod;

/**
 * This id is the same namespace used for the hagoromo texture location.
 */
@Mod("grandlineragnir")
public final class MinelioRagnirMod {
    public MinelioRagnirMod() {
        System.out.println("[MinelioRagnir] MinelioAddon 1.2.6 loaded: open-arch hagoromo, owned Heavy jump, capped 10x bonuses and exclusive awakened toggle; Java 8.");
    }
}
