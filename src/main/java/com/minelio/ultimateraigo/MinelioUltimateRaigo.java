/*
 * Mod entry point: the constructor registers the Ultimate Raigo ability core with the cart
 * registry, rewrites that core's i18nId field by reflection, then subscribes itself to the Forge
 * event bus. Its one handler watches devil fruit modification events and appends the ability to
 * the Goro Goro no Mi ability list, leaving the fruit's other abilities in place.
 */
package com.minelio.ultimateraigo;

import java.lang.reflect.Field;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.mrmagicalcart.cartaddon.cartapi.CartRegistry;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.events.ability.ModifyDevilFruitEvent;
import xyz.pixelatedw.mineminenomi.init.ModAbilities;

@Mod(MinelioUltimateRaigo.MOD_ID)
public class MinelioUltimateRaigo {
    public static final String MOD_ID = "grandlineultimateraigo";

    public MinelioUltimateRaigo() {
        CartRegistry.registerAbility(UltimateRaigoAbility.INSTANCE);
        forceLiteralAbilityName(UltimateRaigoAbility.INSTANCE);
        MinecraftForge.EVENT_BUS.register(this);
        System.out.println("[MinelioUltimateRaigo] 1.0.3 loaded - literal Ultimate Raigo name forced");
    }

    /**
     * Any reflection failure is caught and logged to stderr, so mod construction still completes
     * and the ability stays registered.
     */
    private static void forceLiteralAbilityName(AbilityCore<?> ability) {
        try {
            Field field = AbilityCore.class.getDeclaredField("i18nId");
            field.setAccessible(true);
            field.set(ability, "");
            System.out.println("[MinelioUltimateRaigo] Display name fix active: Ultimate Raigo");
        } catch (Throwable t) {
            System.err.println("[MinelioUltimateRaigo] Could not force literal ability name: " + t);
        }
    }

    /**
     * Lowest priority lets this run after other listeners have shaped the ability list, so the
     * duplicate check below sees their additions.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onModifyDevilFruit(ModifyDevilFruitEvent event) {
        if (event == null || event.getFruitItem() == null) {
            return;
        }

        if (!event.getFruitItem().equals(ModAbilities.GORO_GORO_NO_MI)) {
            return;
        }

        // Do not replace the normal Goro abilities/bar. Just make sure the new ability is available.
        AbilityCore<?>[] ownedAbilities = event.getAbilities();
        // Comparing by identity against the shared INSTANCE stops a second copy being appended if
        // the event fires more than once for the same fruit.
        for (AbilityCore<?> owned : ownedAbilities) {
            if (owned == UltimateRaigoAbility.INSTANCE) {
                return;
            }
        }
        event.addAbilityCore(UltimateRaigoAbility.INSTANCE);
        System.out.println("[MinelioUltimateRaigo] Ultimate Raigo appended to Goro Goro no Mi ability bar");
    }
}
