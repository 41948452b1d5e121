/*
 * Adds Ragnir-specific behaviour on top of other mods, and every call into Minecraft, Forge and
 * the devil fruit mods goes through reflection. Most public hooks first ask isRagnir, which reads
 * the entity's devil fruit through the DevilFruitCapability class. They then pick an alternative
 * value or texture, swap attribute modifier sets when a morph starts or stops, or apply freeze
 * effects to a target. Positions recorded for a Ragnir user are kept per world in ICE_RESTORES and
 * written back later by tickTemporaryIce, which the player tick event drives. Failures are caught
 * inside the hooks, and only the first one is ever printed.
 */
package minelio.ragnir;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.UUID;
import java.util.WeakHashMap;

public final class RagnirHooks {
    /**
     * Compared against String.valueOf of the entity's current fruit, so it matches only when that
     * object's string form is exactly this text.
     */
    public static final String RAGNIR_ID = "cartaddon:risu_risu_no_mi_model_ragnir";
    /**
     * Form identifiers compared with the string form of the morph's getForm result; they choose
     * both the texture and the modifier set.
     */
    private static final String BRAIN = "ratatoskr_brain";
    private static final String HEAVY = "ratatoskr_heavy";
    private static final long ICE_RESTORE_TICKS = 20L * 60L; // 1 minute
    /**
     * Shared by every context and never reset, so once any hook has reported a failure, all later
     * failures of any kind stay silent.
     */
    private static boolean errorLogged = false;

    private RagnirHooks() {
    }

    /**
     * Loads the capability class through the entity's own class loader without initialising it,
     * calls its public static one-argument get with the entity, then expects getDevilFruit to
     * return an Optional. A null entity, a null capability, a non-Optional result or an empty
     * Optional all give false, as does any exception, which goes to logOnce. The whole reflective
     * lookup is repeated on every call.
     */
    public static boolean isRagnir(Object entity) {
        if (entity == null) {
            return false;
        }

        try {
            Class<?> capabilityClass = Class.forName(
                    "xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability",
                    false,
                    entity.getClass().getClassLoader());
            Object dfCap = invokeStaticOneArg(capabilityClass, "get", entity);
            if (dfCap == null) {
                return false;
            }

            Object optional = invokeNoArg(dfCap, "getDevilFruit");
            if (!(optional instanceof Optional<?>)) {
                return false;
            }

            Optional<?> fruit = (Optional<?>) optional;
            return fruit.isPresent() && RAGNIR_ID.equals(String.valueOf(fruit.get()));
        } catch (Throwable throwable) {
            logOnce("fruit check", throwable);
            return false;
        }
    }

    /**
     * f, d and i share one rule: return the third argument for a Ragnir entity and the second
     * otherwise. For example, f(player, 1.0F, 1.5F) gives 1.5F only when isRagnir(player) is true.
     * Each call runs the full isRagnir lookup.
     */
    public static float f(Object entity, float normal, float ragnir) {
        return isRagnir(entity) ? ragnir : normal;
    }

    public static double d(Object entity, double normal, double ragnir) {
        return isRagnir(entity) ? ragnir : normal;
    }

    public static int i(Object entity, int normal, int ragnir) {
        return isRagnir(entity) ? ragnir : normal;
    }

    /**
     * Returns a grandlineragnir texture location for the two Ragnir forms. Every other form, a
     * non-Ragnir entity, or a failure while building the location gives the caller's fallback.
     */
    public static Object morphTexture(Object morphInfo, Object entity, Object fallback) {
        if (!isRagnir(entity) || morphInfo == null) {
            return fallback;
        }

        try {
            Object form = invokeNoArg(morphInfo, "getForm");
            String id = String.valueOf(form);
            if (BRAIN.equals(id)) {
                return resource(entity.getClass().getClassLoader(), "grandlineragnir", "textures/models/zoanmorph/ragnir_brain.png");
            }
            if (HEAVY.equals(id)) {
                return resource(entity.getClass().getClassLoader(), "grandlineragnir", "textures/models/zoanmorph/ragnir_heavy.png");
            }
        } catch (Throwable throwable) {
            logOnce("morph texture", throwable);
        }

        return fallback;
    }

    /**
     * Unlike morphTexture it ignores the form, so any Ragnir entity gets the heavy texture.
     */
    public static Object heavyTexture(Object entity, Object fallback) {
        if (!isRagnir(entity)) {
            return fallback;
        }

        try {
            return resource(entity.getClass().getClassLoader(), "grandlineragnir", "textures/models/zoanmorph/ragnir_heavy.png");
        } catch (Throwable throwable) {
            logOnce("heavy texture", throwable);
            return fallback;
        }
    }

    /**
     * Runs only on the server for a Ragnir entity. Both modifier sets are removed before the new
     * one is added, so moving from the brain form to the heavy form does not keep brain bonuses. A
     * form other than the two known ones ends with neither set applied. If a definition throws
     * part-way through applyAll, the modifiers added before it stay in place.
     */
    public static void onMorphStart(Object entity, Object morphInfo) {
        if (entity == null || morphInfo == null || !isRagnir(entity) || isClient(entity)) {
            return;
        }

        try {
            String form = String.valueOf(invokeNoArg(morphInfo, "getForm"));
            removeAll(entity);
            if (BRAIN.equals(form)) {
                applyAll(entity, BRAIN_EXTRA);
            } else if (HEAVY.equals(form)) {
                applyAll(entity, HEAVY_EXTRA);
            }
        } catch (Throwable throwable) {
            logOnce("morph stat start", throwable);
        }
    }

    /**
     * Does not check the fruit or use morphInfo, so any server-side entity has both sets removed
     * by their fixed UUIDs.
     */
    public static void onMorphStop(Object entity, Object morphInfo) {
        if (entity == null || isClient(entity)) {
            return;
        }

        try {
            removeAll(entity);
        } catch (Throwable throwable) {
            logOnce("morph stat stop", throwable);
        }
    }

    /**
     * Returns 0.75 for Ragnir users and 0.90 for everyone else.
     */
    public static float brainDamageMultiplier(Object entity) {
        return isRagnir(entity) ? 0.75F : 0.90F;
    }

    /**
     * All three effects share one try, so if the first class or field cannot be found, the later
     * effects are skipped too. Durations are ticks: 20 * 15 is 300 and 20 * 8 is 160.
     */
    public static void applyIceAgeExtras(Object entity, Object target) {
        if (!isRagnir(entity) || target == null) {
            return;
        }

        try {
            addEffect(target, "net.mrmagicalcart.cartaddon.init.CartEffects", "FLASH_FREEZE", 20 * 15, 4);
            addEffect(target, "xyz.pixelatedw.mineminenomi.init.ModEffects", "FROSTBITE", 20 * 15, 2);
            addEffectById(target, "minecraft:slowness", 20 * 8, 2);
        } catch (Throwable throwable) {
            logOnce("Ice Age extra effects", throwable);
        }
    }


    /**
     * On the server, for a Ragnir user, captures whatever func_180495_p returns at a copy of pos
     * and schedules it to be written back ICE_RESTORE_TICKS (1200 ticks) later. A repeat call for
     * a pending position keeps the first captured state and only pushes the deadline back. A fresh
     * position whose captured block has one of the ice ids is not recorded.
     */
    public static void rememberTemporaryIce(Object entity, Object pos) {
        if (entity == null || pos == null || !isRagnir(entity) || isClient(entity)) {
            return;
        }

        try {
            Object world = findFieldValue(entity, "field_70170_p");
            if (world == null) {
                return;
            }

            // A new BlockPos is built from the coordinates, so the stored position is a separate
            // instance from the argument.
            Object blockPos = copyBlockPos(pos);
            Object original = invokeCompatible(world, "func_180495_p", new Object[]{blockPos});
            // Nothing new is captured when the block is already ice, since restoring it would put
            // the ice back; ice that is still pending only gets its deadline moved below.
            if (original == null) {
                return;
            }

            // The packed key lets byPos find an earlier job for the same coordinates even when a
            // different pos object is passed.
            long key = blockKey(
                    ((Number) invokeNoArg(blockPos, "func_177958_n")).intValue(),
                    ((Number) invokeNoArg(blockPos, "func_177956_o")).intValue(),
                    ((Number) invokeNoArg(blockPos, "func_177952_p")).intValue());
            // For example, a capture at game time 5000 is due at 6200, and a repeat call at 5600
            // moves it to 6800.
            long nextTick = gameTime(world) + ICE_RESTORE_TICKS;

            // The synchronized map guards single calls only; the lookup-then-insert and schedule
            // updates need this lock on ICE_RESTORES, which tickTemporaryIce also takes.
            synchronized (ICE_RESTORES) {
                RestoreSchedule schedule = ICE_RESTORES.get(world);
                if (schedule == null) {
                    schedule = new RestoreSchedule();
                    ICE_RESTORES.put(world, schedule);
                }

                TempBlock existing = schedule.byPos.get(key);
                if (existing != null) {
                    // The older job stays in its tick queue, but byPos now points at the new
                    // object, so tickTemporaryIce treats the old one as stale.
                    schedule.schedule(new TempBlock(key, existing.pos, existing.originalState, nextTick));
                } else if (!isIceBlockId(blockId(original))) {
                    schedule.schedule(new TempBlock(key, blockPos, original, nextTick));
                }
            }
        } catch (Throwable throwable) {
            logOnce("temporary Ice Age capture", throwable);
        }
    }

    /**
     * Drains due restore jobs for the player's world, earliest deadline first, handling at most
     * 512 jobs per call. Each due job is written back, dropped, or deferred.
     */
    public static void tickTemporaryIce(Object playerEntity) {
        if (playerEntity == null || isClient(playerEntity)) {
            return;
        }

        try {
            Object world = findFieldValue(playerEntity, "field_70170_p");
            if (world == null) {
                return;
            }

            long now = gameTime(world);
            int budget = 512; // Per-tick cap on processed blocks.

            synchronized (ICE_RESTORES) {
                RestoreSchedule schedule = ICE_RESTORES.get(world);
                if (schedule == null) {
                    return;
                }

                // Buckets are visited in ascending tick order, and the loop stops at the first
                // deadline still in the future. With buckets at 6200 and 6300 and now = 6250, only
                // 6200 is handled.
                while (budget > 0 && !schedule.byTick.isEmpty()) {
                    Map.Entry<Long, ArrayDeque<TempBlock>> first = schedule.byTick.firstEntry();
                    if (first == null || first.getKey() > now) {
                        break;
                    }

                    ArrayDeque<TempBlock> queue = first.getValue();
                    while (budget > 0 && queue != null && !queue.isEmpty()) {
                        TempBlock job = queue.pollFirst();
                        TempBlock current = schedule.byPos.get(job.key);
                        // Stale jobs, ones replaced in byPos by a later reschedule or already
                        // finished, are dropped without using budget.
                        if (current != job) {
                            continue;
                        }

                        // Do not force an unloaded chunk to load. Delay restoration instead.
                        if (!isBlockLoaded(world, job.pos)) {
                            // The job moves to the bucket at now + 100, which is beyond now, so
                            // this call cannot meet it again; it still uses one unit of budget.
                            schedule.byPos.remove(job.key);
                            schedule.schedule(new TempBlock(job.key, job.pos, job.originalState, now + 100L));
                            budget--;
                            continue;
                        }

                        Object currentState = invokeCompatible(world, "func_180495_p", new Object[]{job.pos});
                        // A missing state becomes the empty id, which matches no ice id, so
                        // nothing is written back.
                        String currentId = currentState == null ? "" : blockId(currentState);
                        // The captured state is written back only while the position still holds
                        // one of the four ice ids; if anything else stands there, the job is just
                        // dropped.
                        if (isIceBlockId(currentId)) {
                            invokeCompatible(world, "func_180501_a", new Object[]{job.pos, job.originalState, 3});
                        }
                        schedule.byPos.remove(job.key);
                        budget--;
                    }

                    // A bucket is removed only once it is empty. When the budget runs out
                    // mid-bucket, the loop breaks and the rest waits for the next call; 600 jobs
                    // due in one bucket take two calls, 512 and then 88.
                    if (queue == null || queue.isEmpty()) {
                        schedule.byTick.pollFirstEntry();
                    } else {
                        break;
                    }
                }

                // Dropping an empty schedule stops ICE_RESTORES from keeping entries for worlds
                // with nothing pending.
                if (schedule.byPos.isEmpty() && schedule.byTick.isEmpty()) {
                    ICE_RESTORES.remove(world);
                }
            }
        } catch (Throwable throwable) {
            logOnce("temporary Ice Age restore", throwable);
        }
    }

    /**
     * On the server, when the attacker is a Ragnir user, adds effects of 100 and 80 ticks to
     * target. It acts only when func_76346_g and func_76364_f return the same non-null object and
     * func_76355_l reads "player". A missing effect class skips the remaining effects.
     */
    public static void onLivingHurt(Object damageSource, Object target) {
        if (damageSource == null || target == null) {
            return;
        }

        try {
            Object attacker = invokeNoArg(damageSource, "func_76346_g");
            Object immediate = invokeNoArg(damageSource, "func_76364_f");
            if (attacker == null || attacker != immediate || !isRagnir(attacker) || isClient(attacker)) {
                return;
            }

            String type = String.valueOf(invokeNoArg(damageSource, "func_76355_l"));
            if (!"player".equals(type)) {
                return;
            }

            // Lighter version of the Ice Age effects.
            addEffect(target, "net.mrmagicalcart.cartaddon.init.CartEffects", "FLASH_FREEZE", 20 * 5, 1);
            addEffect(target, "xyz.pixelatedw.mineminenomi.init.ModEffects", "FROSTBITE", 20 * 5, 1);
            addEffectById(target, "minecraft:slowness", 20 * 4, 1);
        } catch (Throwable throwable) {
            logOnce("Ragnir physical hit effects", throwable);
        }
    }

    /**
     * Reads field_70170_p from the entity and field_72995_K from that object; only an exact
     * Boolean.TRUE counts as client. A missing field or any error yields false, so callers then
     * carry on as on the server.
     */
    private static boolean isClient(Object entity) {
        try {
            Object world = findFieldValue(entity, "field_70170_p");
            if (world == null) {
                return false;
            }
            Object value = findFieldValue(world, "field_72995_K");
            return Boolean.TRUE.equals(value);
        } catch (Throwable throwable) {
            return false;
        }
    }

    /**
     * A null or non-Number result from func_82737_E throws here, and the calling hook's catch
     * absorbs it.
     */
    private static long gameTime(Object world) throws Exception {
        return ((Number) invokeCompatible(world, "func_82737_E", new Object[0])).longValue();
    }

    private static Object copyBlockPos(Object pos) throws Exception {
        int x = ((Number) invokeNoArg(pos, "func_177958_n")).intValue();
        int y = ((Number) invokeNoArg(pos, "func_177956_o")).intValue();
        int z = ((Number) invokeNoArg(pos, "func_177952_p")).intValue();
        Class<?> posClass = Class.forName("net.minecraft.util.math.BlockPos", false, pos.getClass().getClassLoader());
        return posClass.getConstructor(int.class, int.class, int.class).newInstance(x, y, z);
    }

    /**
     * Keeps the low 26 bits of x at bit 38, the low 26 bits of z at bit 12 and the low 12 bits of
     * y at bit 0, so negatives wrap within their field. Example: (1, 64, 2) gives (1 << 38) | (2
     * << 12) | 64 = 274877915200. Higher bits beyond those widths are lost.
     */
    private static long blockKey(int x, int y, int z) {
        return (((long) x & 0x3FFFFFFL) << 38) | (((long) z & 0x3FFFFFFL) << 12) | ((long) y & 0xFFFL);
    }

    /**
     * Any non-Boolean result, null included, counts as loaded; only an explicit false defers the
     * job.
     */
    private static boolean isBlockLoaded(Object world, Object pos) {
        try {
            Object loaded = invokeCompatible(world, "func_175667_e", new Object[]{pos});
            return !(loaded instanceof Boolean) || ((Boolean) loaded).booleanValue();
        } catch (Throwable throwable) {
            return true; // Treat the block as loaded if the check is unavailable.
        }
    }

    private static boolean isIceBlockId(String blockId) {
        return "minecraft:ice".equals(blockId)
                || "minecraft:packed_ice".equals(blockId)
                || "minecraft:blue_ice".equals(blockId)
                || "minecraft:frosted_ice".equals(blockId);
    }

    /**
     * Gets the block through func_177230_c and looks it up in Forge's block registry; a null key
     * returns the empty string.
     */
    private static String blockId(Object state) throws Exception {
        Object block = invokeNoArg(state, "func_177230_c");
        Class<?> registryClass = Class.forName("net.minecraftforge.registries.ForgeRegistries", false, block.getClass().getClassLoader());
        Object blocks = registryClass.getField("BLOCKS").get(null);
        Object key = invokeCompatible(blocks, "getKey", new Object[]{block});
        return key == null ? "" : String.valueOf(key);
    }

    /**
     * Applies definitions in array order and stops at the first one that throws.
     */
    private static void applyAll(Object entity, ModDef[] defs) throws Exception {
        for (ModDef def : defs) {
            applyModifier(entity, def);
        }
    }

    /**
     * Removes both sets by UUID whatever the current form is.
     */
    private static void removeAll(Object entity) throws Exception {
        for (ModDef def : BRAIN_EXTRA) {
            removeModifier(entity, def);
        }
        for (ModDef def : HEAVY_EXTRA) {
            removeModifier(entity, def);
        }
    }

    /**
     * When getAttribute or func_110148_a returns null, the definition is skipped without error.
     */
    private static void applyModifier(Object entity, ModDef def) throws Exception {
        ClassLoader loader = entity.getClass().getClassLoader();
        Object attribute = getAttribute(loader, def.attribute);
        if (attribute == null) {
            return;
        }

        Object instance = invokeCompatible(entity, "func_110148_a", new Object[]{attribute});
        if (instance == null) {
            return;
        }

        // Remove old version first, so reapplying does not stack.
        try {
            invokeCompatible(instance, "func_188479_b", new Object[]{def.uuid});
        } catch (Throwable ignored) {
        }

        // The operation is resolved by enum constant name, such as "ADDITION". An unknown name
        // makes Enum.valueOf throw IllegalArgumentException, which ends applyAll. The declared
        // constructor is made accessible before use.
        Class<?> modifierClass = Class.forName("net.minecraft.entity.ai.attributes.AttributeModifier", false, loader);
        Class<?> operationClass = Class.forName("net.minecraft.entity.ai.attributes.AttributeModifier$Operation", false, loader);
        @SuppressWarnings({"rawtypes", "unchecked"})
        Enum operation = Enum.valueOf(operationClass.asSubclass(Enum.class), def.operation);
        Constructor<?> ctor = modifierClass.getDeclaredConstructor(UUID.class, String.class, double.class, operationClass);
        ctor.setAccessible(true);
        Object modifier = ctor.newInstance(def.uuid, def.name, Double.valueOf(def.amount), operation);

        invokeCompatible(instance, "func_233767_b_", new Object[]{modifier});
    }

    /**
     * Unlike applyModifier, a failing removal call is not swallowed here and propagates to the
     * hook's catch.
     */
    private static void removeModifier(Object entity, ModDef def) throws Exception {
        Object attribute = getAttribute(entity.getClass().getClassLoader(), def.attribute);
        if (attribute == null) {
            return;
        }
        Object instance = invokeCompatible(entity, "func_110148_a", new Object[]{attribute});
        if (instance != null) {
            invokeCompatible(instance, "func_188479_b", new Object[]{def.uuid});
        }
    }

    /**
     * Builds a single-string ResourceLocation from a full id such as "forge:reach_distance" and
     * looks it up in ForgeRegistries.ATTRIBUTES.
     */
    private static Object getAttribute(ClassLoader loader, String id) throws Exception {
        Class<?> registryClass = Class.forName("net.minecraftforge.registries.ForgeRegistries", false, loader);
        Object attributes = registryClass.getField("ATTRIBUTES").get(null);
        Object resource = resource(loader, id);
        return invokeCompatible(attributes, "getValue", new Object[]{resource});
    }

    private static Object resource(ClassLoader loader, String id) throws Exception {
        Class<?> resourceClass = Class.forName("net.minecraft.util.ResourceLocation", false, loader);
        Constructor<?> ctor = resourceClass.getConstructor(String.class);
        return ctor.newInstance(id);
    }

    /**
     * Takes namespace and path separately, while the overload above takes one combined id.
     */
    private static Object resource(ClassLoader loader, String namespace, String path) throws Exception {
        Class<?> resourceClass = Class.forName("net.minecraft.util.ResourceLocation", false, loader);
        Constructor<?> ctor = resourceClass.getConstructor(String.class, String.class);
        return ctor.newInstance(namespace, path);
    }

    /**
     * Looks effectId up in ForgeRegistries.POTIONS; a null result adds nothing.
     */
    private static void addEffectById(Object living, String effectId, int duration, int amplifier) throws Exception {
        ClassLoader loader = living.getClass().getClassLoader();
        Class<?> registryClass = Class.forName("net.minecraftforge.registries.ForgeRegistries", false, loader);
        Object effects = registryClass.getField("POTIONS").get(null);
        Object effect = invokeCompatible(effects, "getValue", new Object[]{resource(loader, effectId)});
        if (effect != null) {
            addEffectInstance(living, effect, duration, amplifier);
        }
    }

    /**
     * Reads a public static field on the named class and calls get on its value, so the field must
     * hold an object with a no-argument get. A null result adds nothing.
     */
    private static void addEffect(Object living, String className, String fieldName, int duration, int amplifier) throws Exception {
        Class<?> clazz = Class.forName(className, false, living.getClass().getClassLoader());
        Field field = clazz.getField(fieldName);
        Object supplier = field.get(null);
        Object effect = invokeNoArg(supplier, "get");
        if (effect != null) {
            addEffectInstance(living, effect, duration, amplifier);
        }
    }

    /**
     * Tries each public EffectInstance constructor whose second and third parameters are int and
     * that takes 3, 5 or 6 parameters, passing fixed boolean values for the extras. The first one
     * that constructs without error is used. getConstructors returns them in no particular order,
     * so which shape wins is not fixed when several fit. If none works, no effect is added and no
     * error is raised.
     */
    private static void addEffectInstance(Object living, Object effect, int duration, int amplifier) throws Exception {
        Class<?> instanceClass = Class.forName("net.minecraft.potion.EffectInstance", false, living.getClass().getClassLoader());
        Object instance = null;
        for (Constructor<?> ctor : instanceClass.getConstructors()) {
            Class<?>[] params = ctor.getParameterTypes();
            try {
                if (params.length == 3 && params[1] == int.class && params[2] == int.class) {
                    instance = ctor.newInstance(effect, Integer.valueOf(duration), Integer.valueOf(amplifier));
                    break;
                }
                if (params.length == 5 && params[1] == int.class && params[2] == int.class) {
                    instance = ctor.newInstance(effect, Integer.valueOf(duration), Integer.valueOf(amplifier), Boolean.FALSE, Boolean.TRUE);
                    break;
                }
                if (params.length == 6 && params[1] == int.class && params[2] == int.class) {
                    instance = ctor.newInstance(effect, Integer.valueOf(duration), Integer.valueOf(amplifier), Boolean.FALSE, Boolean.TRUE, Boolean.TRUE);
                    break;
                }
            } catch (Throwable ignored) {
                // Try another constructor shape.
            }
        }
        if (instance != null) {
            invokeCompatible(living, "func_195064_c", new Object[]{instance});
        }
    }

    /**
     * Searches public methods only. An IllegalArgumentException from a mismatched overload moves
     * on to the next, while an exception thrown inside the method propagates as
     * InvocationTargetException.
     */
    private static Object invokeStaticOneArg(Class<?> clazz, String name, Object arg) throws Exception {
        for (Method method : clazz.getMethods()) {
            if (Modifier.isStatic(method.getModifiers())
                    && method.getName().equals(name)
                    && method.getParameterTypes().length == 1) {
                try {
                    return method.invoke(null, arg);
                } catch (IllegalArgumentException ignored) {
                    // Try another overload.
                }
            }
        }
        throw new NoSuchMethodException(clazz.getName() + "." + name);
    }

    private static Object invokeNoArg(Object target, String name) throws Exception {
        return invokeCompatible(target, name, new Object[0]);
    }

    /**
     * Matches by name and argument count only. It looks first among declared methods of the
     * runtime class and each superclass, made accessible, then among public methods, which also
     * covers methods inherited from interfaces. A wrong-typed overload is skipped through
     * IllegalArgumentException, but exceptions raised by the method itself are not caught. Throws
     * NoSuchMethodException when nothing accepts the arguments.
     */
    private static Object invokeCompatible(Object target, String name, Object[] args) throws Exception {
        Class<?> type = target.getClass();
        while (type != null) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                    try {
                        method.setAccessible(true);
                        return method.invoke(target, args);
                    } catch (IllegalArgumentException ignored) {
                        // Try another overload.
                    }
                }
            }
            type = type.getSuperclass();
        }

        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                try {
                    return method.invoke(target, args);
                } catch (IllegalArgumentException ignored) {
                    // Try another overload.
                }
            }
        }
        throw new NoSuchMethodException(target.getClass().getName() + "." + name);
    }

    /**
     * Walks from the runtime class up through its superclasses to the first one that declares the
     * name. A null result means no class declares it, or the field itself holds null.
     */
    private static Object findFieldValue(Object target, String name) throws Exception {
        Class<?> type = target.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException ignored) {
                type = type.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Prints to standard error with the hook's context name instead of using a logger.
     */
    private static void logOnce(String context, Throwable throwable) {
        if (!errorLogged) {
            errorLogged = true;
            System.err.println("[MinelioRagnir] " + context + " failed safely: " + throwable);
        }
    }

    /**
     * One attribute modifier definition. Its UUID is parsed when the class initialises and serves
     * as the identity for both replacing and removing the modifier, so each entry needs its own
     * value.
     */
    private static final class ModDef {
        final String attribute;
        final UUID uuid;
        final String name;
        final double amount;
        final String operation;

        ModDef(String attribute, String uuid, String name, double amount, String operation) {
            this.attribute = attribute;
            this.uuid = UUID.fromString(uuid);
            this.name = name;
            this.amount = amount;
            this.operation = operation;
        }
    }

    /**
     * One pending restore. key is the blockKey of pos, originalState is the value captured when
     * the position was first recorded, and expireTick is the bucket the job was filed under.
     */
    private static final class TempBlock {
        final long key;
        final Object pos;
        final Object originalState;
        long expireTick;

        TempBlock(long key, Object pos, Object originalState, long expireTick) {
            this.key = key;
            this.pos = pos;
            this.originalState = originalState;
            this.expireTick = expireTick;
        }
    }

    /**
     * byPos holds the live job for each position, and byTick orders jobs by deadline. schedule
     * never removes an older job for the same key from byTick, so byTick can hold stale jobs; only
     * the one byPos points to is live.
     */
    private static final class RestoreSchedule {
        final Map<Long, TempBlock> byPos = new HashMap<>();
        final TreeMap<Long, ArrayDeque<TempBlock>> byTick = new TreeMap<>();

        void schedule(TempBlock job) {
            this.byPos.put(job.key, job);
            ArrayDeque<TempBlock> queue = this.byTick.get(job.expireTick);
            if (queue == null) {
                queue = new ArrayDeque<>();
                this.byTick.put(job.expireTick, queue);
            }
            queue.addLast(job);
        }
    }

    /**
     * Keyed by world object with weak keys, so a world no longer referenced elsewhere can be
     * collected along with its pending restores. Compound updates lock the map itself.
     */
    private static final Map<Object, RestoreSchedule> ICE_RESTORES = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Eight brain-form modifiers. The MULTIPLY_BASE entry scales base movement speed by 0.175,
     * while the ADDITION amounts are added as they stand.
     */
    private static final ModDef[] BRAIN_EXTRA = {
            new ModDef("minecraft:generic.movement_speed", "77f31d34-fad9-4e3e-91fd-a66fe265c001", "Ragnir Brain Speed", 0.175D, "MULTIPLY_BASE"),
            new ModDef("mineminenomi:generic.jump_height", "77f31d34-fad9-4e3e-91fd-a66fe265c002", "Ragnir Brain Jump", 1.5D, "ADDITION"),
            new ModDef("mineminenomi:generic.punch_damage", "77f31d34-fad9-4e3e-91fd-a66fe265c003", "Ragnir Brain Strength", 5.0D, "ADDITION"),
            new ModDef("minecraft:generic.armor", "77f31d34-fad9-4e3e-91fd-a66fe265c004", "Ragnir Brain Armor", 7.0D, "ADDITION"),
            new ModDef("minecraft:generic.armor_toughness", "77f31d34-fad9-4e3e-91fd-a66fe265c005", "Ragnir Brain Armor Toughness", 4.0D, "ADDITION"),
            new ModDef("forge:reach_distance", "77f31d34-fad9-4e3e-91fd-a66fe265c006", "Ragnir Brain Reach", 2.0D, "ADDITION"),
            new ModDef("minecraft:generic.max_health", "77f31d34-fad9-4e3e-91fd-a66fe265c007", "Ragnir Brain Health", 30.0D, "ADDITION"),
            new ModDef("mineminenomi:generic.toughness", "77f31d34-fad9-4e3e-91fd-a66fe265c008", "Ragnir Brain Toughness", 4.0D, "ADDITION")
    };

    /**
     * Eight heavy-form modifiers. Their UUIDs differ from the brain set's, so removeAll must clear
     * both sets to leave none behind.
     */
    private static final ModDef[] HEAVY_EXTRA = {
            new ModDef("minecraft:generic.movement_speed", "77f31d34-fad9-4e3e-91fd-a66fe265c101", "Ragnir Heavy Speed", 0.40D, "MULTIPLY_BASE"),
            new ModDef("mineminenomi:generic.jump_height", "77f31d34-fad9-4e3e-91fd-a66fe265c102", "Ragnir Heavy Jump", 3.0D, "ADDITION"),
            new ModDef("mineminenomi:generic.punch_damage", "77f31d34-fad9-4e3e-91fd-a66fe265c103", "Ragnir Heavy Strength", 8.0D, "ADDITION"),
            new ModDef("minecraft:generic.armor", "77f31d34-fad9-4e3e-91fd-a66fe265c104", "Ragnir Heavy Armor", 8.0D, "ADDITION"),
            new ModDef("minecraft:generic.attack_speed", "77f31d34-fad9-4e3e-91fd-a66fe265c105", "Ragnir Heavy Attack Speed", 0.60D, "ADDITION"),
            new ModDef("forge:reach_distance", "77f31d34-fad9-4e3e-91fd-a66fe265c106", "Ragnir Heavy Reach", 2.5D, "ADDITION"),
            new ModDef("minecraft:generic.max_health", "77f31d34-fad9-4e3e-91fd-a66fe265c107", "Ragnir Heavy Health", 35.0D, "ADDITION"),
            new ModDef("mineminenomi:generic.toughness", "77f31d34-fad9-4e3e-91fd-a66fe265c108", "Ragnir Heavy Toughness", 4.0D, "ADDITION")
    };
}
