/*
 * Per-player tick handler that keeps the fruit's state in sync and applies its form stats. Each
 * end-of-tick it asks CrimsonHooks whether the player has the fruit, pushes that to
 * CrimsonNetwork, and swaps ability icons. Where field_72995_K is false, it also reapplies
 * CrimsonStats whenever the zoan form string changes, tracking the last one in lastForm. On login
 * it either wipes the local crimson set or records the player's state and sends them every known
 * state.
 */
package com.minelio.crimson;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityDataCapability;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability;

/**
 * Remembers the last form each player had stats applied for. WeakHashMap lets an entry go once the
 * player object is no longer referenced elsewhere; it is synchronized, since in single-player the
 * client and server threads tick players through this one instance.
 */
public final class CrimsonEvents {
    private final Map<PlayerEntity, String> lastForm = Collections.synchronizedMap(new WeakHashMap<>());

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so each tick does the work once rather than twice.
        if (event.phase != TickEvent.Phase.END) return;
        PlayerEntity player = event.player;
        boolean active = CrimsonHooks.isCrimson(player);

        if (player.field_70170_p != null && !player.field_70170_p.field_72995_K) {
            CrimsonNetwork.updateServerState(player, active);
        }

        if (active) {
            recolorIcons(player);
            if (player.field_70170_p != null && !player.field_70170_p.field_72995_K) {
                String form = safeZoanPoint(player);
                String current = lastForm.get(player);
                // Stats are rebuilt only when the form differs from the last one applied, e.g.
                // switching from "seiryu_fly_point" to "seiryu_heavy_point" clears the fly
                // modifiers and adds the heavy ones; an unchanged form does nothing.
                if (current == null || !current.equals(form)) {
                    CrimsonStats.clear(player);
                    CrimsonStats.applyForForm(player, form);
                    lastForm.put(player, form);
                }
            }
        } else if (lastForm.containsKey(player)) {
            // Losing the fruit clears stats once and drops the entry, so later ticks skip this
            // branch.
            if (player.field_70170_p != null && !player.field_70170_p.field_72995_K) {
                CrimsonStats.clear(player);
            }
            lastForm.remove(player);
        }
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        PlayerEntity player = event.getPlayer();
        if (player == null || player.field_70170_p == null) return;

        if (player.field_70170_p.field_72995_K) {
            CrimsonNetwork.clearClientStates();
            return;
        }

        if (player instanceof ServerPlayerEntity) {
            ServerPlayerEntity serverPlayer = (ServerPlayerEntity) player;
            CrimsonNetwork.updateServerState(player, CrimsonHooks.isCrimson(player));
            CrimsonNetwork.sendSnapshot(serverPlayer);
        }
    }

    private static String safeZoanPoint(PlayerEntity player) {
        try {
            String form = DevilFruitCapability.get(player).getZoanPoint();
            // Null and any failure both become an empty string, which applyForForm treats as a
            // form with no stats.
            return form == null ? "" : form;
        } catch (Throwable ignored) {
            return "";
        }
    }

    private static void recolorIcons(PlayerEntity player) {
        try {
            for (IAbility ability : AbilityDataCapability.get(player)
                    .getEquippedAndPassiveAbilities()) {
                if (!(ability instanceof Ability)) continue;
                Ability cart = (Ability) ability;

                ResourceLocation current = cart.getIcon(player);
                ResourceLocation mapped = CrimsonHooks.mapAbilityIcon(current);
                // Icons are set only when the mapping yields a different location, so
                // already-mapped icons are not reset every tick.
                if (mapped != null && mapped != current && !mapped.equals(current)) {
                    cart.setDisplayIcon(mapped);
                }
            }
        } catch (Throwable ignored) {
        }
    }
}
