/*
 * Decides whether an entity has the Crimson fruit and rewrites cartaddon texture and icon
 * locations into this mod's namespace. isCrimson first checks the synced set in CrimsonNetwork
 * where field_72995_K is true, then falls back to comparing the entity's fruit item with the
 * registered one. Both mappers keep the path but swap the namespace, and mapMorphTexture folds
 * colour variants of one texture onto a single crimson texture.
 */
package com.minelio.crimson;

import net.minecraft.entity.LivingEntity;
import net.minecraft.util.ResourceLocation;

import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability;

public final class CrimsonHooks {
    private CrimsonHooks() {}

    public static boolean isCrimson(LivingEntity entity) {
        if (entity == null) return false;

        // Errors here are swallowed so the capability lookup below still runs.
        try {
            if (entity.field_70170_p != null && entity.field_70170_p.field_72995_K
                    && CrimsonNetwork.isClientCrimson(entity)) {
                return true;
            }
        } catch (Throwable ignored) {
        }

        try {
            // Identity comparison against the single registered item; any failure, such as a
            // missing capability, counts as not crimson.
            return DevilFruitCapability.get(entity).getDevilFruitItem() == CrimsonContent.getFruit();
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static ResourceLocation mapMorphTexture(LivingEntity entity, ResourceLocation original) {
        // Null input or a non-crimson entity gets its texture back unchanged.
        if (original == null || !isCrimson(entity)) return original;

        String ns = original.func_110624_b();
        String path = original.func_110623_a();
        if (!"cartaddon".equals(ns)) return original;

        // Variants collapse to one target, e.g.
        // cartaddon:textures/models/zoanmorph/seiryu_fly_point_red.png becomes
        // grandlinecrimson:textures/models/zoanmorph/seiryu_fly_point.png.
        if (isAny(path,
                "textures/models/zoanmorph/seiryu_fly_point.png",
                "textures/models/zoanmorph/seiryu_fly_point_red.png",
                "textures/models/zoanmorph/seiryu_fly_point_pink.png",
                "textures/models/zoanmorph/seiryu_fly_point_art.png")) {
            return crimson("textures/models/zoanmorph/seiryu_fly_point.png");
        }

        if (isAny(path,
                "textures/models/zoanmorph/seiryu_heavy_point.png",
                "textures/models/zoanmorph/seiryu_heavy_point_art.png")) {
            return crimson("textures/models/zoanmorph/seiryu_heavy_point.png");
        }

        if (isAny(path,
                "textures/models/zoanmorph/seiryu_heavy_partial.png",
                "textures/models/zoanmorph/seiryu_heavy_partial_red.png",
                "textures/models/zoanmorph/seiryu_heavy_partial_pink.png",
                "textures/models/zoanmorph/seiryu_heavy_partial_art.png")) {
            return crimson("textures/models/zoanmorph/seiryu_heavy_partial.png");
        }

        // partial2 gets its own group; none of its names equal the partial ones, so the order of
        // these two checks does not matter.
        if (isAny(path,
                "textures/models/zoanmorph/seiryu_heavy_partial2.png",
                "textures/models/zoanmorph/seiryu_heavy_partial2_red.png",
                "textures/models/zoanmorph/seiryu_heavy_partial2_pink.png")) {
            return crimson("textures/models/zoanmorph/seiryu_heavy_partial2.png");
        }

        if ("textures/models/zoanmorph/kaen_daiko.png".equals(path)) {
            return crimson("textures/models/zoanmorph/kaen_daiko.png");
        }

        return original;
    }

    /**
     * Unlike mapMorphTexture this does not check the entity; the only caller shown, CrimsonEvents,
     * calls it only for crimson players. The path is kept, e.g.
     * cartaddon:textures/abilities/kaifu.png becomes
     * grandlinecrimson:textures/abilities/kaifu.png.
     */
    public static ResourceLocation mapAbilityIcon(ResourceLocation original) {
        if (original == null) return null;

        String ns = original.func_110624_b();
        String path = original.func_110623_a();

        // An icon already in this mod's namespace is returned as is, so mapping it again each tick
        // gives the same result.
        if (MinelioCrimsonSeiryu.MOD_ID.equals(ns)) return original;
        if (!"cartaddon".equals(ns)) return original;
        if (!isAbilityPath(path)) return original;

        return crimson(path);
    }

    private static boolean isAbilityPath(String path) {
        return "textures/abilities/bolo_breath.png".equals(path)
                || "textures/abilities/kaifu.png".equals(path)
                || "textures/abilities/seiryu_heavy_point.png".equals(path)
                || "textures/abilities/seiryu_fly_point.png".equals(path)
                || "textures/abilities/tatsumaki.png".equals(path)
                || "textures/abilities/kaen_daiko.png".equals(path)
                || "textures/abilities/shoryu_kaen_hakke.png".equals(path)
                || "textures/abilities/seiryu_chomp.png".equals(path)
                || "textures/abilities/seiryu_rideable.png".equals(path)
                || "textures/abilities/alts/seiryu_heavy_point.png".equals(path)
                || "textures/abilities/alts/seiryu_fly_point.png".equals(path)
                || "textures/abilities/alts/seiryu_chomp.png".equals(path)
                || "textures/abilities/alts/seiryu_rideable.png".equals(path);
    }

    /**
     * Builds a location under MOD_ID with the given path, so every mapped texture must exist in
     * this mod's assets at that same path.
     */
    private static ResourceLocation crimson(String path) {
        return new ResourceLocation(MinelioCrimsonSeiryu.MOD_ID, path);
    }

    /**
     * Exact, case-sensitive match against each candidate.
     */
    private static boolean isAny(String value, String... candidates) {
        for (String c : candidates) {
            if (c.equals(value)) return true;
        }
        return false;
    }
}
