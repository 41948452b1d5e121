/*
 * Hooks called from entity tick and hurt handling decide whether an entity holds the fruit with
 * RAGNIR_ID, and on a direct melee hit by such a player they apply three timed effects to the
 * victim, then check each one is present. Game and mod classes are reached only by reflection:
 * classes load through the entity's class loader, and methods and fields are looked up by lists of
 * names tried in order. Every failure is caught and printed at most once per key through the
 * shared LOGGED set. EFFECT_CACHE and the two volatile flags are the other static state, shared by
 * all callers and threads.
 */
package minelio.serverpatch;

import minelio.ragnir.RagnirHooks;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Ragnir120ServerHooks {

    /**
     * Fruit ID compared by exact string equality in both detection paths and in registryId.
     */
    private static final String RAGNIR_ID = "cartaddon:risu_risu_no_mi_model_ragnir";

    /**
     * Keys of messages already printed; the synchronized set makes add atomic, so each key prints
     * at most once for the life of the class.
     */
    private static final Set<String> LOGGED = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Resolved effect objects keyed by registry ID string; only successful lookups are stored, so
     * a missing effect is looked up again on every check.
     */
    private static final Map<String, Object> EFFECT_CACHE = new ConcurrentHashMap<String, Object>();

    /**
     * Set once the first successful server-side detection has been printed; once true,
     * tickTemporaryIce skips detection entirely.
     */
    private static volatile boolean ragnirTickDetectionLogged;
    private static volatile boolean fallbackFruitLogged;

    /**
     * Static-only holder; never instantiated.
     */
    private Ragnir120ServerHooks() {
    }

    /**
     * Runs the temporary Ice Age scheduler and logs once when server-side
     * Ragnir detection succeeds.
     */
    public static void tickTemporaryIce(Object entity) {
        // The scheduler call and the detection log are in separate try blocks, so a failing
        // scheduler does not stop detection from being checked.
        try {
            RagnirHooks.tickTemporaryIce(entity);
        } catch (Throwable t) {
            logOnce("ice_restore", "temporary Ice Age scheduler", t);
        }

        try {
            // The flag is tested first so that, after the first success, ticks skip the reflective
            // client check and fruit lookup.
            if (!ragnirTickDetectionLogged && entity != null && !isClient(entity)) {
                if (isRagnirRobust(entity)) {
                    ragnirTickDetectionLogged = true;
                    System.out.println("[MinelioRagnirServerPatch] server-side Midnight Ratatoskr detection active.");
                }
            }
        } catch (Throwable t) {
            logOnce("tick_detect", "server fruit detection", t);
        }
    }

    /**
     * Hurt hook without an event; the hit is always treated as live.
     */
    public static void onLivingHurt(Object damageSource, Object victim) {
        // A null event makes the three-argument overload skip the canceled and amount checks.
        onLivingHurt(damageSource, victim, null);
    }

    /**
     * Applies the melee frost effects for a direct player hit by a Ragnir user.
     * When a hurt event is given, the hit is skipped if the event is canceled or
     * its amount is not a positive finite number.
     */
    public static void onLivingHurt(Object damageSource, Object victim, Object hurtEvent) {
        if (damageSource == null || victim == null) {
            return;
        }
        try {
            // A missing isCanceled or getAmount method throws here and lands in the outer catch,
            // so the hit is skipped and logged under hit_outer.
            if (hurtEvent != null && !isLivePositiveHurtEvent(hurtEvent)) {
                return;
            }

            // Each name is tried in order; if none resolves, NoSuchMethodException reaches the
            // outer catch and the hit is dropped.
            Object attacker = invokeNoArgAny(damageSource, "func_76346_g", "getEntity");
            // Self-hits are excluded by reference identity, as is a source with no attacker.
            if (attacker == null || attacker == victim) {
                return;
            }
            Object direct = invokeNoArgAny(damageSource, "func_76364_f", "getDirectEntity");
            // Reference comparison: the hit counts only when the attacker is also the direct
            // entity, so hits where the two differ, such as projectiles, are dropped.
            if (direct != attacker) {
                return;
            }
            // String.valueOf turns a null id into "null", so a missing id fails the equality test
            // instead of throwing.
            String msgId = String.valueOf(invokeNoArgAny(damageSource, "func_76355_l", "getMsgId"));
            if (!"player".equals(msgId)) {
                return;
            }
            // The cheap client check runs first, so fruit detection only runs on the server side.
            if (isClient(attacker) || !isRagnirRobust(attacker)) {
                return;
            }

            // Each effect helper catches and logs its own failure and returns false, so one failed
            // effect never prevents the next from being tried.
            boolean cartaddonApplied = applyStaticEffectWithFallback(
                    victim,
                    "net.mrmagicalcart.cartaddon.init.CartEffects",
                    "FLASH_FREEZE",
                    "cartaddon:flash_freeze",
                    100, 1,
                    "flash_freeze");

            boolean frostApplied = applyStaticEffectWithFallback(
                    victim,
                    "xyz.pixelatedw.mineminenomi.init.ModEffects",
                    "FROSTBITE",
                    "mineminenomi:frostbite",
                    100, 1,
                    "frostbite");

            boolean slowApplied = applyEffectByIdSafe(
                    victim,
                    "minecraft:slowness",
                    80, 1,
                    "slowness");

            // Re-checked after all three are applied, so the log reflects the final state; null
            // means the check itself could not run.
            Boolean freezeFinal = hasEffectById(victim, "cartaddon:flash_freeze", "flash_freeze_final");
            Boolean frostFinal = hasEffectById(victim, "mineminenomi:frostbite", "frostbite_final");
            Boolean slowFinal = hasEffectById(victim, "minecraft:slowness", "slowness_final");
            logHitOutcome(cartaddonApplied, freezeFinal, frostApplied, frostFinal, slowApplied, slowFinal);
        } catch (Throwable t) {
            logOnce("hit_outer", "physical-hit dispatcher", t);
        }
    }

    private static boolean isLivePositiveHurtEvent(Object hurtEvent) throws Exception {
        // Only an explicit TRUE counts as canceled; a null or non-Boolean result lets the hit
        // continue to the amount check.
        Object canceled = invokeNoArgAny(hurtEvent, "isCanceled");
        if (Boolean.TRUE.equals(canceled)) {
            return false;
        }
        Object amount = invokeNoArgAny(hurtEvent, "getAmount");
        if (!(amount instanceof Number)) {
            throw new IllegalStateException("LivingHurtEvent#getAmount returned " + amount);
        }
        float value = ((Number) amount).floatValue();
        // For example 4.0 passes, while 0, negatives, NaN and either infinity make the hit be
        // ignored.
        return value > 0.0F && !Float.isNaN(value) && !Float.isInfinite(value);
    }

    private static void logHitOutcome(boolean freeze, Boolean freezeFinal,
                                      boolean ice, Boolean iceFinal,
                                      boolean slow, Boolean slowFinal) {
        // Complete only when all three checks returned TRUE; a null (unverifiable) result counts
        // as partial.
        boolean complete = Boolean.TRUE.equals(freezeFinal)
                && Boolean.TRUE.equals(iceFinal)
                && Boolean.TRUE.equals(slowFinal);
        String details = "Flash Freeze=" + effectStatus(freeze, freezeFinal)
                + ", Frostbite=" + effectStatus(ice, iceFinal)
                + ", Slowness=" + effectStatus(slow, slowFinal);
        // The keys are fixed, so only the first complete hit and the first partial hit are ever
        // printed; later outcomes are silent.
        if (complete) {
            logOnceText("hit_success_complete",
                    "[MinelioRagnirServerPatch] complete dedicated-server melee frost path confirmed (" + details + ").");
        } else {
            logOnceWarning("hit_success_partial",
                    "[MinelioRagnirServerPatch] WARNING: partial or unverified Midnight Ratatoskr melee frost result (" + details + ").");
        }
    }

    /**
     * Example: application returned true but the check returned FALSE gives "missing-after-apply";
     * returned false with a null check gives "not-applied-unverified".
     */
    private static String effectStatus(boolean applicationReturned, Boolean verifiedAfter) {
        if (Boolean.TRUE.equals(verifiedAfter)) {
            return "confirmed";
        }
        if (Boolean.FALSE.equals(verifiedAfter)) {
            return applicationReturned ? "missing-after-apply" : "not-applied";
        }
        return applicationReturned ? "applied-unverified" : "not-applied-unverified";
    }

    // -- server-only fruit detection ---------------------------------------

    private static boolean isRagnirRobust(Object entity) {
        if (entity == null) {
            return false;
        }

        // Fast path: the original detector; the capability lookup below is the fallback.
        try {
            if (RagnirHooks.isRagnir(entity)) {
                return true;
            }
        } catch (Throwable t) {
            logOnce("fruit_original", "original fruit check", t);
        }

        try {
            // Classes are resolved through the entity's own loader without initializing them, so
            // this works where this class's loader cannot see the mod.
            ClassLoader cl = entity.getClass().getClassLoader();
            Class<?> capClass = Class.forName(
                    "xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability",
                    false, cl);
            // Any public static get taking one argument the entity fits is tried; a null
            // capability means no fruit.
            Object cap = invokeStaticOneArg(capClass, "get", entity);
            if (cap == null) {
                return false;
            }

            // Accepts either a plain fruit object or an Optional, which is emptied to null.
            Object fruit = unwrapOptional(invokeNoArgAny(cap, "getDevilFruit"));
            String id = registryId(fruit, cl);
            boolean ragnir = RAGNIR_ID.equals(id);
            // Printed only the first time this path matches; later matches return silently.
            if (ragnir && !fallbackFruitLogged) {
                fallbackFruitLogged = true;
                System.out.println("[MinelioRagnirServerPatch] used dedicated-server fallback fruit detection: "
                        + id);
            }
            return ragnir;
        } catch (Throwable t) {
            logOnce("fruit_fallback", "dedicated-server fallback fruit check", t);
            // Any reflective failure counts as "not this fruit" rather than propagating.
            return false;
        }
    }

    private static Object unwrapOptional(Object value) {
        if (value instanceof Optional) {
            Optional<?> optional = (Optional<?>) value;
            return optional.isPresent() ? optional.get() : null;
        }
        return value;
    }

    /**
     * Returns the first form of the fruit's ID that can be found; callers only compare it against
     * RAGNIR_ID.
     */
    private static String registryId(Object fruit, ClassLoader cl) {
        if (fruit == null) {
            return null;
        }

        // Step one: a toString that is exactly the ID is accepted as is.
        String display = String.valueOf(fruit);
        if (RAGNIR_ID.equals(display)) {
            return display;
        }

        try {
            // Step two: a registry name is used only if it equals RAGNIR_ID; any other name falls
            // through to the item registry lookup.
            Object registryName = invokeNoArgAny(fruit, "getRegistryName");
            if (registryName != null) {
                String value = String.valueOf(registryName);
                if (RAGNIR_ID.equals(value)) {
                    return value;
                }
            }
        } catch (Throwable ignored) {
        }

        try {
            Class<?> forgeRegistries = Class.forName(
                    "net.minecraftforge.registries.ForgeRegistries", false, cl);
            Object items = forgeRegistries.getField("ITEMS").get(null);
            // Step three: whatever key the item registry returns is used, even one that is not
            // RAGNIR_ID.
            Object key = invokeCompatible(items, "getKey", new Object[] { fruit });
            if (key != null) {
                return String.valueOf(key);
            }
        } catch (Throwable ignored) {
        }

        // Last step: a toString containing the ID anywhere maps to RAGNIR_ID; otherwise the raw
        // toString comes back and will not match.
        return display.contains(RAGNIR_ID) ? RAGNIR_ID : display;
    }

    // -- effect application with registry fallback -------------------------

    private static boolean applyStaticEffectWithFallback(Object target, String className,
                                                         String fieldName, String expectedId,
                                                         int duration, int amplifier,
                                                         String key) {
        Throwable staticFailure = null;
        try {
            invokeRagnirHelper("addEffect",
                    new Class<?>[] { Object.class, String.class, String.class, int.class, int.class },
                    new Object[] { target, className, fieldName, duration, amplifier });
            // Only an explicit FALSE counts as failure; a null (unverifiable) result is trusted,
            // and the registry-ID fallback is skipped.
            Boolean verified = hasEffectById(target, expectedId, key);
            if (!Boolean.FALSE.equals(verified)) {
                return true;
            }
            // Kept so the final log can report why the first path was abandoned alongside the
            // fallback's error.
            staticFailure = new IllegalStateException(
                    expectedId + " was absent after the static-holder helper returned");
        } catch (Throwable t) {
            staticFailure = t;
        }

        try {
            // Second attempt resolves the effect by its registry ID instead of the class and field
            // names.
            invokeRagnirHelper("addEffectById",
                    new Class<?>[] { Object.class, String.class, int.class, int.class },
                    new Object[] { target, expectedId, duration, amplifier });
            Boolean verified = hasEffectById(target, expectedId, key);
            if (Boolean.FALSE.equals(verified)) {
                throw new IllegalStateException(expectedId + " was absent after the registry-id fallback returned");
            }
            // Printed once per effect key, the first time the fallback is needed and succeeds.
            logOnceText(key + "_fallback",
                    "[MinelioRagnirServerPatch] " + key + " used verified registry-id fallback (" + expectedId + ").");
            return true;
        } catch (Throwable fallbackFailure) {
            // Both causes are merged so one log line shows the first path's and the fallback's
            // root errors.
            logOnce(key, key + " effect", combine(staticFailure, fallbackFailure));
            return false;
        }
    }

    /**
     * Same pattern as the fallback step above, without a class-and-field attempt: a FALSE check is
     * turned into an exception, so failures share one log key.
     */
    private static boolean applyEffectByIdSafe(Object target, String expectedId,
                                               int duration, int amplifier, String key) {
        try {
            invokeRagnirHelper("addEffectById",
                    new Class<?>[] { Object.class, String.class, int.class, int.class },
                    new Object[] { target, expectedId, duration, amplifier });
            Boolean verified = hasEffectById(target, expectedId, key);
            if (Boolean.FALSE.equals(verified)) {
                throw new IllegalStateException(expectedId + " was absent after the registry-id helper returned");
            }
            return true;
        } catch (Throwable t) {
            logOnce(key, key + " effect", t);
            return false;
        }
    }

    /**
     * Returns TRUE or FALSE from the target's own check, FALSE when the ID is not registered, and
     * null when the check cannot be made; a null target ends up as null through the catch.
     */
    private static Boolean hasEffectById(Object target, String expectedId, String key) {
        try {
            ClassLoader cl = target.getClass().getClassLoader();
            Object effect = EFFECT_CACHE.get(expectedId);
            // Lookup builds a ResourceLocation from the ID and queries the Forge potion registry;
            // a null result is returned as FALSE without caching.
            if (effect == null) {
                Class<?> rl = Class.forName("net.minecraft.util.ResourceLocation", false, cl);
                Object location = rl.getConstructor(String.class).newInstance(expectedId);
                Class<?> forgeRegistries = Class.forName(
                        "net.minecraftforge.registries.ForgeRegistries", false, cl);
                Object potions = forgeRegistries.getField("POTIONS").get(null);
                effect = invokeCompatible(potions, "getValue", new Object[] { location });
                if (effect == null) {
                    return Boolean.FALSE;
                }
                // putIfAbsent keeps whichever instance was stored first when two threads resolve
                // the same ID at once.
                Object existing = EFFECT_CACHE.putIfAbsent(expectedId, effect);
                if (existing != null) {
                    effect = existing;
                }
            }
            Object present = invokeOneArgAny(target, effect, "func_70644_a", "hasEffect");
            // A non-Boolean return is reported as unknown (null), not as absent.
            return present instanceof Boolean ? (Boolean) present : null;
        } catch (Throwable t) {
            logOnce(key + "_verify", key + " post-application verification (application remains enabled)", t);
            return null;
        }
    }

    private static Object invokeRagnirHelper(String methodName, Class<?>[] parameters,
                                             Object[] args) throws Exception {
        // Exact parameter types are required, so int.class must match the helper's primitive
        // parameters; the boxed Integer arguments are unboxed by invoke.
        Method method = RagnirHooks.class.getDeclaredMethod(methodName, parameters);
        method.setAccessible(true);
        try {
            return method.invoke(null, args);
        } catch (InvocationTargetException e) {
            // Unwrapping rethrows the helper's own exception, so callers and logs see its real
            // cause instead of the reflection wrapper.
            Throwable cause = e.getCause();
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw e;
        }
    }

    // -- reflection helpers shared by this isolated patch ------------------

    private static boolean isClient(Object entity) {
        try {
            Object world = findFieldValue(entity, "field_70170_p");
            if (world == null) {
                world = findFieldValue(entity, "level");
            }
            if (world == null) {
                return false;
            }
            Object client = findFieldValue(world, "field_72995_K");
            // The second field name is read only when the first did not yield a Boolean.
            if (!(client instanceof Boolean)) {
                client = findFieldValue(world, "isClientSide");
            }
            return Boolean.TRUE.equals(client);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Walks from the runtime class up through superclasses; returns null both when the field is
     * absent and when its value is null.
     */
    private static Object findFieldValue(Object owner, String name) throws Exception {
        Class<?> cls = owner.getClass();
        while (cls != null) {
            try {
                Field field = cls.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException ignored) {
                cls = cls.getSuperclass();
            }
        }
        return null;
    }

    /**
     * A null target yields null rather than throwing; a name with no method is skipped, and an
     * invoke failure is kept while the next name is tried.
     */
    private static Object invokeNoArgAny(Object target, String... names) throws Exception {
        if (target == null) {
            return null;
        }
        Throwable last = null;
        for (String name : names) {
            try {
                Method method = findMethod(target.getClass(), name, 0);
                if (method == null) {
                    continue;
                }
                method.setAccessible(true);
                return method.invoke(target);
            } catch (Throwable t) {
                last = t;
            }
        }
        // Invoke failures are rethrown still wrapped in InvocationTargetException; root unwraps
        // them only when logging.
        if (last instanceof Exception) {
            throw (Exception) last;
        }
        throw new NoSuchMethodException(target.getClass().getName());
    }

    /**
     * Same name-list scheme as invokeNoArgAny, but the single argument must fit the parameter
     * type.
     */
    private static Object invokeOneArgAny(Object target, Object arg, String... names) throws Exception {
        if (target == null) {
            return null;
        }
        Throwable last = null;
        for (String name : names) {
            try {
                Method method = findCompatibleMethod(target.getClass(), name, new Object[] { arg });
                if (method == null) {
                    continue;
                }
                method.setAccessible(true);
                return method.invoke(target, arg);
            } catch (Throwable t) {
                last = t;
            }
        }
        if (last instanceof Exception) {
            throw (Exception) last;
        }
        throw new NoSuchMethodException(target.getClass().getName());
    }

    /**
     * Declared methods, private included, are searched up the superclass chain first; the
     * public-method pass then adds interface methods. The first name-and-count match in reflection
     * order wins.
     */
    private static Method findMethod(Class<?> cls, String name, int parameters) {
        Class<?> cursor = cls;
        while (cursor != null) {
            for (Method method : cursor.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == parameters) {
                    return method;
                }
            }
            cursor = cursor.getSuperclass();
        }
        for (Method method : cls.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == parameters) {
                return method;
            }
        }
        return null;
    }

    /**
     * Same search order as findMethod, matching on argument compatibility instead of parameter
     * count.
     */
    private static Method findCompatibleMethod(Class<?> cls, String name, Object[] args) {
        Class<?> cursor = cls;
        while (cursor != null) {
            for (Method method : cursor.getDeclaredMethods()) {
                if (method.getName().equals(name)
                        && parametersCompatible(method.getParameterTypes(), args)) {
                    return method;
                }
            }
            cursor = cursor.getSuperclass();
        }
        for (Method method : cls.getMethods()) {
            if (method.getName().equals(name) && parametersCompatible(method.getParameterTypes(), args)) {
                return method;
            }
        }
        return null;
    }

    private static boolean parametersCompatible(Class<?>[] parameters, Object[] args) {
        if (parameters.length != args.length) {
            return false;
        }
        for (int i = 0; i < parameters.length; i++) {
            if (!isCompatible(parameters[i], args[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only public static methods are considered; each compatible overload is tried until one
     * returns without throwing.
     */
    private static Object invokeStaticOneArg(Class<?> owner, String name, Object arg) throws Exception {
        Throwable last = null;
        for (Method method : owner.getMethods()) {
            if (!Modifier.isStatic(method.getModifiers()) || !method.getName().equals(name)) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length == 1 && isCompatible(params[0], arg)) {
                try {
                    return method.invoke(null, arg);
                } catch (Throwable t) {
                    last = t;
                }
            }
        }
        if (last instanceof Exception) {
            throw (Exception) last;
        }
        throw new NoSuchMethodException(owner.getName() + "." + name);
    }

    /**
     * Public methods of the runtime class only; every compatible overload is tried in turn, and
     * the last failure is rethrown if none succeeds.
     */
    private static Object invokeCompatible(Object target, String name, Object[] args) throws Exception {
        Throwable last = null;
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(name)) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != args.length) {
                continue;
            }
            boolean ok = true;
            for (int i = 0; i < params.length; i++) {
                if (!isCompatible(params[i], args[i])) {
                    ok = false;
                    break;
                }
            }
            if (!ok) {
                continue;
            }
            try {
                return method.invoke(target, args);
            } catch (Throwable t) {
                last = t;
            }
        }
        if (last instanceof Exception) {
            throw (Exception) last;
        }
        throw new NoSuchMethodException(target.getClass().getName() + "." + name);
    }

    /**
     * Null matches any reference parameter but no primitive; otherwise a primitive accepts only
     * its exact wrapper with no widening, so an Integer fits int but not long.
     */
    private static boolean isCompatible(Class<?> parameter, Object arg) {
        if (arg == null) {
            return !parameter.isPrimitive();
        }
        if (parameter.isInstance(arg)) {
            return true;
        }
        if (!parameter.isPrimitive()) {
            return false;
        }
        return (parameter == boolean.class && arg instanceof Boolean)
                || (parameter == byte.class && arg instanceof Byte)
                || (parameter == short.class && arg instanceof Short)
                || (parameter == int.class && arg instanceof Integer)
                || (parameter == long.class && arg instanceof Long)
                || (parameter == float.class && arg instanceof Float)
                || (parameter == double.class && arg instanceof Double)
                || (parameter == char.class && arg instanceof Character);
    }

    private static Throwable combine(Throwable first, Throwable second) {
        RuntimeException combined = new RuntimeException(
                "primary=" + root(first) + "; fallback=" + root(second));
        // addSuppressed rejects null or self-suppression with an exception, so each add is guarded
        // on its own.
        try {
            combined.addSuppressed(first);
        } catch (Throwable ignored) {
        }
        try {
            combined.addSuppressed(second);
        } catch (Throwable ignored) {
        }
        return combined;
    }

    /**
     * Unwraps one level only, and only when a cause exists.
     */
    private static Throwable root(Throwable t) {
        if (t instanceof InvocationTargetException && ((InvocationTargetException) t).getCause() != null) {
            return ((InvocationTargetException) t).getCause();
        }
        return t;
    }

    private static void logOnce(String key, String description, Throwable t) {
        // Prefixes keep the error, info and warning namespaces apart, so the same key can appear
        // once in each.
        if (!LOGGED.add("err:" + key)) {
            return;
        }
        System.err.println("[MinelioRagnirServerPatch] " + description + " failed safely: " + root(t));
    }

    private static void logOnceText(String key, String message) {
        if (LOGGED.add("info:" + key)) {
            System.out.println(message);
        }
    }

    private static void logOnceWarning(String key, String message) {
        if (LOGGED.add("warn:" + key)) {
            System.err.println(message);
        }
    }
}
