package com.minelio.onicustomizer;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.player.AbstractClientPlayerEntity;
import net.minecraft.client.world.ClientWorld;

/**
 * Mantém somente a snapshot recebida do servidor e resolve o texture pair no client.
 */
public final class HornHooks {
    /**
     * Client copy of the last server snapshot. It is replaced whole on every packet and never
     * merged.
     */
    private static final Map<String, HornChoice> CLIENT_CHOICES = new ConcurrentHashMap<String, HornChoice>();

    private HornHooks() {}

    public static void applyPayload(String payload) {
        // Cleared first, so an empty or null payload leaves no choices and every player gets the
        // original horns.
        CLIENT_CHOICES.clear();
        if (payload == null || payload.isEmpty()) return;
        String[] entries = payload.split(";");
        for (int i = 0; i < entries.length; i++) {
            // Limit 2 keeps any further '|' inside the serialized choice. Entries without a '|'
            // are skipped.
            String[] split = entries[i].split("\\|", 2);
            if (split.length != 2) continue;
            HornChoice choice = HornChoice.deserialize(split[1]);
            if (choice != null) CLIENT_CHOICES.put(normalize(split[0]), choice);
        }
    }

    /**
     * Se o jogador não tiver seleção, devolve left/right originais.
     * Com NONE, retorna null/null para não renderizar chifres.
     */
    public static Object[] resolvePair(String username, Map textures, Object original0, Object original1) {
        if (username == null || textures == null) return new Object[]{original0, original1};
        HornChoice choice = CLIENT_CHOICES.get(normalize(uuidOf(username)));
        if (choice == null) return new Object[]{original0, original1};
        // Null on both sides tells the renderer to draw no horns.
        if (choice.isNone()) return new Object[]{null, null};

        HornVariant model = HornVariant.parse(choice.modelId());
        HornVariant texture = HornVariant.parse(choice.textureId());
        if (model == null || texture == null) return new Object[]{original0, original1};

        // The left part comes from the shape variant's pair and the right part from the texture
        // variant's pair. Both are read through getLeft/getRight, and any failure falls back to
        // the originals.
        Object modelPair = textures.get(model.mapKey());
        Object texturePair = textures.get(texture.mapKey());
        if (modelPair == null || texturePair == null) return new Object[]{original0, original1};

        try {
            Method left = modelPair.getClass().getMethod("getLeft");
            Method right = texturePair.getClass().getMethod("getRight");
            return new Object[]{left.invoke(modelPair), right.invoke(texturePair)};
        } catch (Throwable ignored) {
            return new Object[]{original0, original1};
        }
    }

    /**
     * The snapshot is keyed by UUID and the renderer names the player, so the name is looked up
     * among the client world's players. A name that none of them has is used as it is.
     */
    private static String uuidOf(String username) {
        ClientWorld world = Minecraft.func_71410_x().field_71441_e;
        if (world == null) return username;
        for (AbstractClientPlayerEntity player : world.func_217369_A()) {
            if (player.func_146103_bH().getName().equalsIgnoreCase(username.trim())) return player.func_189512_bd();
        }
        return username;
    }

    /**
     * Keys are trimmed and lower-cased on both store and lookup, so " Steve" and "steve" match.
     */
    private static String normalize(String name) { return name.trim().toLowerCase(Locale.ROOT); }
}
