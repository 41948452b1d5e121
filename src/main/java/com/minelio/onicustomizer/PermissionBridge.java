/*
 * Answers horn command permission questions by building node names under BASE and asking has.
 * admin passes every check; most other checks also need the "use" node plus a specific one.
 */
package com.minelio.onicustomizer;

import net.minecraft.command.CommandSource;
import net.minecraft.entity.player.ServerPlayerEntity;

public final class PermissionBridge {

    public static final String BASE = "minelio.oni.horns.";

    private PermissionBridge() {}

    public static boolean admin(CommandSource source, ServerPlayerEntity player) {
        return has(source, player, BASE + "admin");
    }

    public static boolean canUse(CommandSource source, ServerPlayerEntity player) {
        return admin(source, player) || has(source, player, BASE + "use");
    }

    public static boolean canOthers(CommandSource source, ServerPlayerEntity player) {
        return admin(source, player) || has(source, player, BASE + "others");
    }

    public static boolean canCustom(CommandSource source, ServerPlayerEntity player) {
        // canNone and canReset below follow this same shape: use plus one extra node.
        return admin(source, player) || (canUse(source, player) && has(source, player, BASE + "custom"));
    }

    public static boolean canNone(CommandSource source, ServerPlayerEntity player) {
        return admin(source, player) || (canUse(source, player) && has(source, player, BASE + "none"));
    }

    public static boolean canReset(CommandSource source, ServerPlayerEntity player) {
        return admin(source, player) || (canUse(source, player) && has(source, player, BASE + "reset"));
    }

    public static boolean canVariant(CommandSource source, ServerPlayerEntity player, HornVariant variant) {
        if (admin(source, player)) {
            return true;
        }

        if (!canUse(source, player)) {
            return false;
        }

        // For GOLD this accepts "minelio.oni.horns.special" or "minelio.oni.horns.variant.gold".
        return has(source, player, BASE + variant.category().permissionPart())
            || has(source, player, BASE + "variant." + variant.id());
    }

    public static boolean canShape(CommandSource source, ServerPlayerEntity player, HornVariant variant) {
        if (admin(source, player)) {
            return true;
        }

        // Requires the custom gate first. The shape.<id> node grants shapes only; canTexture
        // mirrors this with texture.<id>.
        if (!canCustom(source, player)) {
            return false;
        }

        return has(source, player, BASE + variant.category().permissionPart())
            || has(source, player, BASE + "variant." + variant.id())
            || has(source, player, BASE + "shape." + variant.id());
    }

    public static boolean canTexture(CommandSource source, ServerPlayerEntity player, HornVariant variant) {
        if (admin(source, player)) {
            return true;
        }

        if (!canCustom(source, player)) {
            return false;
        }

        return has(source, player, BASE + variant.category().permissionPart())
            || has(source, player, BASE + "variant." + variant.id())
            || has(source, player, BASE + "texture." + variant.id());
    }

    /**
     * A non-null source whose func_197034_c(4) is true passes any node. Otherwise the player's
     * getBukkitEntity().hasPermission(node) is called reflectively. A null player, a missing
     * method or any exception counts as denied.
     */
    public static boolean has(CommandSource source, ServerPlayerEntity player, String permission) {
        if (source != null && source.func_197034_c(4)) {
            return true;
        }

        if (player == null) {
            return false;
        }

        try {
            Object bukkitPlayer = player.getClass().getMethod("getBukkitEntity").invoke(player);
            Object result = bukkitPlayer.getClass()
                .getMethod("hasPermission", String.class)
                .invoke(bukkitPlayer, permission);

            return Boolean.TRUE.equals(result);
        } catch (Throwable ignored) {
            return false;
        }
    }
}
