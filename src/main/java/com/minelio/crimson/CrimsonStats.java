/*
 * Adds and removes per-form attribute modifiers on a player through reflection, so no attribute
 * classes are referenced at compile time. Each stat key in IDS owns a fixed UUID; add first
 * removes any modifier with that UUID, then builds and attaches a new one, and clear removes the
 * modifier for every key. Attributes come from the fruit mod's ModAttributes, the game's
 * Attributes and ForgeMod, and any lookup that fails yields null, so that stat is just skipped.
 * Errors during modification are reported once through warnOnce.
 */
package com.minelio.crimson;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.player.PlayerEntity;

public final class CrimsonStats {
    private static final String PREFIX = "Minelio Crimson Seiryu";
    /**
     * Insertion-ordered map from stat key to the fixed UUID that marks this mod's modifier,
     * letting later calls find and remove it.
     */
    private static final Map<String, UUID> IDS = new LinkedHashMap<>();
    /**
     * Static flag shared by all players; after the first failure it stays true for the rest of the
     * run.
     */
    private static boolean warned = false;

    static {
        IDS.put("punch", UUID.fromString("c1bfa200-b8b0-4a68-a0e4-900000000001"));
        IDS.put("armor", UUID.fromString("c1bfa200-b8b0-4a68-a0e4-900000000002"));
        IDS.put("armor_toughness", UUID.fromString("c1bfa200-b8b0-4a68-a0e4-900000000003"));
        IDS.put("health", UUID.fromString("c1bfa200-b8b0-4a68-a0e4-900000000004"));
        IDS.put("attack_speed", UUID.fromString("c1bfa200-b8b0-4a68-a0e4-900000000005"));
        IDS.put("jump", UUID.fromString("c1bfa200-b8b0-4a68-a0e4-900000000006"));
        IDS.put("attack_range", UUID.fromString("c1bfa200-b8b0-4a68-a0e4-900000000007"));
        IDS.put("reach", UUID.fromString("c1bfa200-b8b0-4a68-a0e4-900000000008"));
        IDS.put("toughness", UUID.fromString("c1bfa200-b8b0-4a68-a0e4-900000000009"));
    }

    private CrimsonStats() {}

    public static void applyForForm(PlayerEntity player, String form) {
        // Any form other than the two named below, including the empty string, adds nothing.
        if (player == null || form == null) return;

        // Fly point adds attack speed but no jump. Heavy point drops attack speed for jump height
        // and raises punch, armor and health, e.g. health +15 instead of +10.
        if ("seiryu_fly_point".equalsIgnoreCase(form)) {
            add(player, "punch", modAttribute("PUNCH_DAMAGE"), 3.0D);
            add(player, "armor", vanillaAttribute("field_233826_i_"), 3.0D);
            add(player, "armor_toughness", vanillaAttribute("field_233827_j_"), 2.0D);
            add(player, "health", vanillaAttribute("field_233818_a_"), 10.0D);
            add(player, "attack_speed", vanillaAttribute("field_233825_h_"), 0.05D);
            add(player, "attack_range", modAttribute("ATTACK_RANGE"), 0.5D);
            add(player, "reach", forgeAttribute("REACH_DISTANCE"), 0.5D);
            add(player, "toughness", modAttribute("TOUGHNESS"), 2.0D);
        } else if ("seiryu_heavy_point".equalsIgnoreCase(form)) {
            add(player, "punch", modAttribute("PUNCH_DAMAGE"), 4.0D);
            add(player, "armor", vanillaAttribute("field_233826_i_"), 4.0D);
            add(player, "armor_toughness", vanillaAttribute("field_233827_j_"), 2.0D);
            add(player, "health", vanillaAttribute("field_233818_a_"), 15.0D);
            add(player, "jump", modAttribute("JUMP_HEIGHT"), 1.0D);
            add(player, "attack_range", modAttribute("ATTACK_RANGE"), 0.5D);
            add(player, "reach", forgeAttribute("REACH_DISTANCE"), 0.5D);
            add(player, "toughness", modAttribute("TOUGHNESS"), 2.0D);
        }
    }

    public static void clear(PlayerEntity player) {
        if (player == null) return;

        // attributes and keys are paired by index, so both arrays must keep the same order and
        // length.
        Object[] attributes = {modAttribute("PUNCH_DAMAGE"), vanillaAttribute("field_233826_i_"),
                vanillaAttribute("field_233827_j_"), vanillaAttribute("field_233818_a_"),
                vanillaAttribute("field_233825_h_"), modAttribute("JUMP_HEIGHT"), modAttribute("ATTACK_RANGE"),
                forgeAttribute("REACH_DISTANCE"), modAttribute("TOUGHNESS")};
        String[] keys = {"punch", "armor", "armor_toughness", "health", "attack_speed", "jump", "attack_range",
                "reach", "toughness"};
        int index = 0;
        for (Object attribute : attributes) {
            // A stat whose attribute could not be resolved is skipped, but index still advances,
            // keeping the pairing aligned.
            if (attribute != null) {
                remove(player, attribute, IDS.get(keys[index]));
            }
            index++;
        }
    }

    private static Object modAttribute(String fieldName) {
        try {
            Class<?> modAttributes = Class.forName("xyz.pixelatedw.mineminenomi.init.ModAttributes");
            // Reads a static field and calls its get(), so the field is expected to hold an object
            // with a public no-argument get.
            Object supplier = modAttributes.getField(fieldName).get(null);
            Method get = supplier.getClass().getMethod("get");
            return get.invoke(supplier);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Object vanillaAttribute(String fieldName) {
        try {
            Class<?> attributes = Class.forName("net.minecraft.entity.ai.attributes.Attributes");
            return attributes.getField(fieldName).get(null);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Object forgeAttribute(String fieldName) {
        try {
            Class<?> forgeMod = Class.forName("net.minecraftforge.common.ForgeMod");
            Object wrapper = forgeMod.getField(fieldName).get(null);
            if (wrapper == null) return null;

            // Uses get() when the field's object has one; otherwise the field value itself is
            // taken as the attribute.
            try {
                Method get = wrapper.getClass().getMethod("get");
                return get.invoke(wrapper);
            } catch (NoSuchMethodException ignored) {
                return wrapper;
            }
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static void add(PlayerEntity player, String key, Object attribute, double amount) {
        if (attribute == null) return;
        UUID id = IDS.get(key);
        if (id == null) return;

        try {
            Object instance = attributeInstance(player, attribute);
            if (instance == null) return;
            // Removing by UUID first means reapplying a key replaces its modifier instead of
            // attaching a second one with the same UUID.
            removeFromInstance(instance, id);

            Class<?> amClass = Class.forName("net.minecraft.entity.ai.attributes.AttributeModifier");
            Class<?> opClass = Class.forName("net.minecraft.entity.ai.attributes.AttributeModifier$Operation");
            Object op = null;
            Object[] constants = opClass.getEnumConstants();
            // The operation is the first constant of AttributeModifier$Operation; if the enum has
            // none, nothing is added.
            if (constants != null && constants.length > 0) op = constants[0];
            if (op == null) return;

            Constructor<?> ctor = amClass.getConstructor(UUID.class, String.class, double.class, opClass);
            // The modifier name is PREFIX plus the key, e.g. "Minelio Crimson Seiryu punch".
            Object modifier = ctor.newInstance(id, PREFIX + " " + key, amount, op);

            // If the named method is not found on the instance's class chain, the modifier is
            // built but never attached, with no warning.
            Method add = findMethod(instance.getClass(), "func_233767_b_", amClass);
            if (add != null) add.invoke(instance, modifier);
        } catch (Throwable t) {
            warnOnce(t);
        }
    }

    private static void remove(PlayerEntity player, Object attribute, UUID id) {
        try {
            Object instance = attributeInstance(player, attribute);
            if (instance != null) removeFromInstance(instance, id);
        } catch (Throwable t) {
            warnOnce(t);
        }
    }

    private static Object attributeInstance(PlayerEntity player, Object attribute) throws Exception {
        Class<?> attributeClass = Class.forName("net.minecraft.entity.ai.attributes.Attribute");
        // The getter is looked up on the player's runtime class chain and called with the resolved
        // attribute; the result is null if no matching method exists.
        Method getter = findMethod(player.getClass(), "func_110148_a", attributeClass);
        return getter == null ? null : getter.invoke(player, attribute);
    }

    private static void removeFromInstance(Object instance, UUID id) throws Exception {
        Method getModifier = findMethod(instance.getClass(), "func_111127_a", UUID.class);
        // Nothing is removed when no modifier carries this UUID.
        Object modifier = getModifier == null ? null : getModifier.invoke(instance, id);
        if (modifier == null) return;

        Class<?> amClass = Class.forName("net.minecraft.entity.ai.attributes.AttributeModifier");
        Method remove = findMethod(instance.getClass(), "func_111124_b", amClass);
        if (remove != null) remove.invoke(instance, modifier);
    }

    private static Method findMethod(Class<?> type, String name, Class<?>... params) {
        // Walks up from type, trying the public lookup and then the declared lookup at each level,
        // and returns the first match made accessible.
        Class<?> t = type;
        while (t != null) {
            try {
                Method m = t.getMethod(name, params);
                m.setAccessible(true);
                return m;
            } catch (Throwable ignored) {
            }
            try {
                Method m = t.getDeclaredMethod(name, params);
                m.setAccessible(true);
                return m;
            } catch (Throwable ignored) {
            }
            t = t.getSuperclass();
        }
        return null;
    }

    private static void warnOnce(Throwable t) {
        if (warned) return;
        warned = true;
        // Prints to standard error rather than a logger, including the text of the first
        // throwable.
        System.err.println("[Minelio Crimson Seiryu] Aviso ao aplicar status extras: " + t);
    }
}
