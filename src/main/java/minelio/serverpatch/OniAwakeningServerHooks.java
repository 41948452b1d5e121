/*
 * Bridges three ability lifecycle calls (continuity trigger, automatic stop and cooldown start) so
 * that one recognised player gets altered behaviour, while every other player's call is forwarded
 * unchanged. Each public method checks the player against fixed names through isMinelioOwner, then
 * dispatches through invokeCompatible. That method tries a typed MethodHandle from invokeExact
 * before falling back to a reflective search in findMethod. Name lookups go through invokeFirst
 * with alternative method names and turn errors into null.
 */
package minelio.serverpatch;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Server-side bridge for Oni Awakening.
 *
 * <p>For the configured owner the ability toggles without upkeep, is never stopped automatically, and its starting
 * cooldown is capped at 750. Other players keep the addon's behavior. Calls go through MethodHandles first and fall
 * back to plain reflection; failures fall back to the addon's original call.
 */
public final class OniAwakeningServerHooks
{
    /**
     * Compared with the runtime class name of the object that getAbility returns, so a subclass
     * does not match.
     */
    private static final String ONI_AWAKENING_CLASS = "net.mrmagicalcart.cartaddon.abilities.oni.OniAwakeningAbility";
    /**
     * Upper bound applied only to the owner's cooldown.
     */
    private static final float ORIGINAL_MAX_COOLDOWN = 750.0F;
    private static final String LIVING_ENTITY = "net.minecraft.entity.LivingEntity";
    private static final String IABILITY = "xyz.pixelatedw.mineminenomi.api.abilities.IAbility";
    /**
     * Concurrent set of keys already logged; when add returns false, the repeat message is
     * suppressed.
     */
    private static final Set<String> LOGGED = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    /** The owner triggers continuity without the upkeep argument; everyone else uses the addon's call. */
    public static void trigger(Object ability, Object player, float cooldownPercUpkeep)
    {
        if (ability == null || player == null) {
            return;
        }
        try {
            if (isMinelioOwner(player)) {
                // Relies on the ability having a triggerContinuity overload that takes only the
                // player. If it does not, the catch below falls back to the call with upkeep.
                invokeCompatible(ability, "triggerContinuity", player);
                System.out.println("[MinelioRagnirServerPatch] Oni Awakening toggled in INFINITE mode for Stormvale/Riven Ashcroft.");
            } else {
                invokeCompatible(ability, "triggerContinuity", player, cooldownPercUpkeep);
            }
        } catch (Throwable throwable) {
            logOnce("trigger", "Oni Awakening trigger bridge", throwable);
            // Retries with the original arguments, so a failure in the owner check or the owner
            // path still toggles the ability.
            try {
                invokeCompatible(ability, "triggerContinuity", player, cooldownPercUpkeep);
            } catch (Throwable fallbackThrowable) {
                logOnce("trigger_fallback", "Oni Awakening trigger fallback", fallbackThrowable);
            }
        }
    }

    /** Stops continuity automatically, except for the owner's Oni Awakening. */
    public static void automaticStop(Object ability, Object player)
    {
        if (ability == null || player == null) {
            return;
        }
        try {
            // Only this specific ability is exempt for the owner; the owner's other abilities
            // still stop.
            if (isMinelioOwner(player) && isOniAwakening(ability)) {
                return;
            }
            invokeCompatible(ability, "stopContinuity", player);
        } catch (Throwable throwable) {
            logOnce("auto_stop", "Oni Awakening automatic-stop bridge", throwable);
        }
    }

    /** Starts the cooldown, capped at 750 for the owner only. */
    public static void startCooldown(Object ability, Object player, float cooldown)
    {
        if (ability == null || player == null) {
            return;
        }
        try {
            // For example, the owner with 900 gets 750, while 500 stays 500. Other players reach
            // the call with the cooldown as given.
            float finalCooldown = cooldown;
            if (isMinelioOwner(player) && finalCooldown > ORIGINAL_MAX_COOLDOWN) {
                finalCooldown = ORIGINAL_MAX_COOLDOWN;
            }
            invokeCompatible(ability, "startCooldown", player, finalCooldown);
        } catch (Throwable throwable) {
            logOnce("cooldown", "Oni Awakening cooldown bridge", throwable);
            // Falls back to the uncapped value the caller passed.
            try {
                invokeCompatible(ability, "startCooldown", player, cooldown);
            } catch (Throwable fallbackThrowable) {
                logOnce("cooldown_fallback", "Oni Awakening cooldown fallback", fallbackThrowable);
            }
        }
    }

    /**
     * Any reflection failure counts as no match, so automaticStop then stops the ability normally.
     */
    private static boolean isOniAwakening(Object ability)
    {
        try {
            Object addonAbility = invokeCompatible(ability, "getAbility");
            return addonAbility != null && ONI_AWAKENING_CLASS.equals(addonAbility.getClass().getName());
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Matches the owner by scoreboard, profile, chat or display name and prints a diagnostic line. */
    private static boolean isMinelioOwner(Object player)
    {
        // Each getter returns null on failure, and normalize turns null into an empty string, so
        // the comparisons below never see null.
        String scoreboardName = getSimpleName(player);
        String profileName = getProfileName(player);
        String chatName = getTextName(player, "func_200200_C_", "getName");
        String displayName = getTextName(player, "func_145748_c_", "getDisplayName");
        String normalizedScoreboardName = normalize(scoreboardName);
        String normalizedProfileName = normalize(profileName);
        String normalizedChatName = normalize(chatName);
        String normalizedDisplayName = normalize(displayName);
        // One fixed name must match exactly after normalizing. The second phrase below matches as
        // a substring of any of the four names, e.g. inside a decorated display name.
        boolean sameProfileOwner = "stormvale".equals(normalizedScoreboardName)
            || "stormvale".equals(normalizedProfileName)
            || "stormvale".equals(normalizedChatName)
            || "stormvale".equals(normalizedDisplayName);
        boolean sameProfileOrFrosti = sameProfileOwner
            || normalizedScoreboardName.contains("riven ashcroft")
            || normalizedProfileName.contains("riven ashcroft")
            || normalizedChatName.contains("riven ashcroft")
            || normalizedDisplayName.contains("riven ashcroft");

        System.out.println("[MinelioRagnirServerPatch] Oni Awakening owner-check diagnostic: "
            + "getScoreboardName/getNameString=" + scoreboardName
            + ", getGameProfile().getName()=" + profileName
            + ", getName()=" + chatName
            + ", getDisplayName()=" + displayName
            + ", matched=" + sameProfileOrFrosti);
        return sameProfileOrFrosti;
    }

    private static String getSimpleName(Object player)
    {
        try {
            // Tries three alternative getter names in order, and the first that can be called
            // wins.
            Object result = invokeFirst(player, new String[] { "func_70005_c_", "getScoreboardName", "getNameString" });
            return result == null ? null : String.valueOf(result);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static String getProfileName(Object player)
    {
        try {
            // Two-step lookup: first the profile object, then its getName. Null at either step
            // yields null.
            Object profile = invokeFirst(player, new String[] { "func_146103_bH", "getGameProfile" });
            if (profile == null) {
                return null;
            }
            Object result = invokeFirst(profile, new String[] { "getName" });
            return result == null ? null : String.valueOf(result);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Names are tried in order. The returned text component is turned into plain text by getString
     * or its alternative, and if that fails or returns null, the component's toString is used
     * instead.
     */
    private static String getTextName(Object player, String... names)
    {
        try {
            Object component = invokeFirst(player, names);
            if (component == null) {
                return null;
            }
            try {
                Object text = invokeFirst(component, new String[] { "getString", "func_150254_d" });
                if (text != null) {
                    return String.valueOf(text);
                }
            } catch (Throwable ignored) {
            }
            return String.valueOf(component);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Strips formatting codes (a section sign followed by 0-9, a-f, k-o or r in either case),
     * collapses whitespace runs, trims and lowercases with the ROOT locale. For example, a
     * coloured "  Foo  Bar " becomes "foo bar".
     */
    private static String normalize(String value)
    {
        if (value == null) {
            return "";
        }
        return value.replaceAll("(?i)\\u00A7[0-9A-FK-OR]", "")
            .replaceAll("\\s+", " ")
            .trim()
            .toLowerCase(Locale.ROOT);
    }

    /**
     * Calls the first name that works with no arguments and rethrows the last exception if all of
     * them fail. An empty name array gives a bare NoSuchMethodException.
     */
    private static Object invokeFirst(Object target, String[] names) throws Exception
    {
        Exception lastException = null;
        for (String name : names) {
            try {
                return invokeCompatible(target, name);
            } catch (Exception exception) {
                lastException = exception;
            }
        }
        if (lastException != null) {
            throw lastException;
        }
        throw new NoSuchMethodException();
    }

    /**
     * Primitive arguments arrive boxed here, so a float becomes a Float, and both paths unbox them
     * for the target method. Any failure of the typed path, including a missing class or
     * signature, drops to the reflective search, whose own exceptions propagate.
     */
    private static Object invokeCompatible(Object target, String name, Object... arguments) throws Exception
    {
        try {
            return invokeExact(target, name, arguments);
        } catch (Throwable ignored) {
            Method method = findMethod(target.getClass(), name, arguments);
            method.setAccessible(true);
            return method.invoke(target, arguments);
        }
    }

    /** Invokes the known IAbility lifecycle signatures through a public MethodHandle lookup. */
    private static Object invokeExact(Object target, String name, Object[] arguments) throws Throwable
    {
        // Both type names are resolved through the ability class's own loader, with initialisation
        // turned off.
        ClassLoader loader = target.getClass().getClassLoader();
        Class<?> living = Class.forName(LIVING_ENTITY, false, loader);
        java.lang.invoke.MethodType type;
        if ("triggerContinuity".equals(name) || "startContinuity".equals(name)
            || "stopContinuity".equals(name) || "startCooldown".equals(name)) {
            // The argument count picks the signature: one argument means (living entity) and two
            // mean (living entity, float), both returning void.
            if (arguments.length == 1) {
                type = java.lang.invoke.MethodType.methodType(Void.TYPE, living);
            } else if (arguments.length == 2) {
                type = java.lang.invoke.MethodType.methodType(Void.TYPE, living, Float.TYPE);
            } else {
                throw new NoSuchMethodException(name + "/" + arguments.length);
            }
        } else if ("getAbility".equals(name) && arguments.length == 0) {
            type = java.lang.invoke.MethodType.methodType(Class.forName(IABILITY, false, loader));
        } else {
            throw new NoSuchMethodException(name + "/" + arguments.length);
        }

        // A public lookup finds only public, accessible methods, and findVirtual also resolves
        // inherited ones.
        java.lang.invoke.MethodHandle handle = java.lang.invoke.MethodHandles.publicLookup()
            .findVirtual(target.getClass(), name, type);
        // A virtual handle takes the receiver as its first argument, ahead of the call's own
        // arguments.
        Object[] receiverAndArguments = new Object[arguments.length + 1];
        receiverAndArguments[0] = target;
        System.arraycopy(arguments, 0, receiverAndArguments, 1, arguments.length);
        return handle.invokeWithArguments(receiverAndArguments);
    }

    /**
     * Prints once per key to standard error, with the exception class and message, saying the
     * ability keeps the addon's default behaviour.
     */
    private static void logOnce(String key, String task, Throwable throwable)
    {
        if (!LOGGED.add(key)) {
            return;
        }
        System.err.println("[MinelioRagnirServerPatch] AVISO: " + task + " falhou: "
            + throwable.getClass().getName() + ": " + throwable.getMessage()
            + " - o Oni Awakening segue no comportamento padrao do CartAddon.");
    }

    /**
     * Walks the superclass chain and takes the first declared method with the given name, argument
     * count and assignable arguments. A class whose declared methods cannot be read is skipped.
     */
    private static Method findMethod(Class<?> type, String name, Object[] arguments) throws NoSuchMethodException
    {
        Class<?> current = type;
        while (current != null) {
            Method[] methods;
            try {
                methods = current.getDeclaredMethods();
            } catch (Throwable ignored) {
                current = current.getSuperclass();
                continue;
            }
            for (Method method : methods) {
                if (!method.getName().equals(name)) {
                    continue;
                }
                Class<?>[] parameters = method.getParameterTypes();
                if (parameters.length != arguments.length) {
                    continue;
                }
                boolean ok = true;
                for (int i = 0; i < parameters.length; ++i) {
                    if (!assignable(parameters[i], arguments[i])) {
                        ok = false;
                        break;
                    }
                }
                if (ok) {
                    return method;
                }
            }
            current = current.getSuperclass();
        }
        throw new NoSuchMethodException(type.getName() + "#" + name + "/" + arguments.length);
    }

    /**
     * Accepts widening conversions: Byte for short, Byte or Short for int, and any Number for
     * long, float or double. Null fits any reference parameter.
     */
    private static boolean assignable(Class<?> parameter, Object argument)
    {
        if (argument == null) {
            return !parameter.isPrimitive();
        }
        Class<?> actual = argument.getClass();
        if (!parameter.isPrimitive()) {
            return parameter.isAssignableFrom(actual);
        }
        if (parameter == Boolean.TYPE) {
            return actual == Boolean.class;
        }
        if (parameter == Byte.TYPE) {
            return actual == Byte.class;
        }
        if (parameter == Short.TYPE) {
            return actual == Short.class || actual == Byte.class;
        }
        if (parameter == Integer.TYPE) {
            return actual == Integer.class || actual == Short.class || actual == Byte.class;
        }
        if (parameter == Long.TYPE) {
            return Number.class.isAssignableFrom(actual);
        }
        if (parameter == Float.TYPE) {
            return Number.class.isAssignableFrom(actual);
        }
        if (parameter == Double.TYPE) {
            return Number.class.isAssignableFrom(actual);
        }
        if (parameter == Character.TYPE) {
            return actual == Character.class;
        }
        return false;
    }

    private OniAwakeningServerHooks() {}
}
