/*
 * Checks whether a player's race in the fruit mod equals the addon's ONI value, looking up all
 * classes, methods and fields by reflection so nothing is needed at compile time.
 */
package com.minelio.onicustomizer;

import java.lang.reflect.Method;

import net.minecraft.entity.player.ServerPlayerEntity;

public final class OniBridge {

    private static boolean warned = false;

    private OniBridge() {}

    public static boolean isOni(ServerPlayerEntity player) {
        try {
            Class<?> livingClass = Class.forName("net.minecraft.entity.LivingEntity");
            Class<?> capabilityClass = Class.forName("xyz.pixelatedw.mineminenomi.data.entity.entitystats.EntityStatsCapability");
            Method get = capabilityClass.getMethod("get", livingClass);
            Object stats = get.invoke(null, player);
            Object currentRace = stats.getClass().getMethod("getRace").invoke(stats);
            Class<?> cartValues = Class.forName("net.mrmagicalcart.cartaddon.init.CartValues");
            Object oni = cartValues.getField("ONI").get(null);

            return oni != null && oni.equals(currentRace);
        } catch (Throwable t) {
            if (!warned) {
                warned = true;
                System.err.println("[Minelio Oni Customizer] Não foi possível validar a raça Oni; permitindo uso como fallback: " + t);
            }

            return true;
        }
    }
}
