/*
 * Reflective server hooks for an immortality ability: one decrements an entity's invulnerability
 * counter toward zero, and a paired heal and charge sequence calls the ability's addEnergy only
 * when a heal really raised health. healTracked must run before chargeAfterSuccessfulHeal on the
 * same thread. It pushes a HealResult onto a per-thread deque, and the charge call pops that
 * result and matches it by identity. Methods are looked up under two alternative names, and each
 * failure is logged once per key instead of propagating.
 */
package minelio.serverpatch;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ImmortalityServerHooks
{
    /**
     * Decrements the invulnerability counter by one per call and clamps it at zero, e.g. 5 becomes
     * 4, while 0 or a negative -3 both become 0. A missing field or an access error is swallowed
     * and logged once.
     */
    public static void tickInvulnerability(Object entity)
    {
        if (entity == null) {
            return;
        }

        try {
            Field field = counterField(entity.getClass());
            int time = field.getInt(entity);
            field.setInt(entity, time > 0 ? time - 1 : 0);
        } catch (Throwable throwable) {
            logOnce("invulnerability_counter", "invulnerability counter clamp", throwable);
        }
    }

    /**
     * Calls the entity's heal method and records whether health actually rose. The finally block
     * pushes a result even when the entity is null or the heal throws, so every call leaves
     * exactly one entry for chargeAfterSuccessfulHeal to consume.
     */
    public static void healTracked(Object entity, float amount, Object ability)
    {
        boolean healed = false;
        try {
            if (entity == null) {
                throw new NullPointerException("entity");
            }

            double before = health(entity);
            invokeAny(entity, new Object[] { amount }, "func_70691_i", "heal");
            double after = health(entity);
            // A heal counts only for a positive amount and a rise beyond 0.0001. For example, at a
            // full health of 20, healing 4 leaves 20 and records false.
            healed = amount > 0.0F && after > before + 0.0001D;
        } catch (Throwable throwable) {
            logOnce("tracked_heal", "tracked immortality heal", throwable);
        } finally {
            HEAL_RESULTS.get().push(new HealResult(ability, entity, healed));
        }
    }

    /**
     * Pops the newest result pushed by healTracked on this thread and calls addEnergy only if that
     * result belongs to the same ability and entity objects and recorded a real heal. Otherwise
     * the ability is left uncharged.
     */
    public static void chargeAfterSuccessfulHeal(Object ability, Object entity, double energyPerHealth)
    {
        Deque<HealResult> pending = HEAL_RESULTS.get();
        // push adds at the head, so pollFirst takes the most recent result. Removing the
        // thread-local once it is empty means the next access starts from a fresh deque.
        HealResult result = pending.pollFirst();
        if (pending.isEmpty()) {
            HEAL_RESULTS.remove();
        }

        // This is an identity comparison, not equals, so the result must come from this exact
        // ability and entity pair.
        if (result == null || result.ability != ability || result.entity != entity) {
            if (result == null) {
                logOnceText("missing_heal_result", "[MinelioRagnirServerPatch] preserved immortality reserve because no matching heal result was available.");
            } else {
                logOnceText("mismatched_heal_result", "[MinelioRagnirServerPatch] preserved immortality reserve because a heal result did not match its ability/entity pair.");
            }
            return;
        }

        if (!result.healed) {
            return;
        }

        try {
            invokeAny(ability, new Object[] { entity, energyPerHealth }, "addEnergy");
        } catch (Throwable throwable) {
            logOnce("heal_energy", "successful-heal reserve charge", throwable);
        }
    }

    /**
     * NaN already fails the > test, and the infinity check rejects +Infinity, which would
     * otherwise pass it.
     */
    public static boolean isPositiveDamage(float amount)
    {
        return amount > 0.0F && !Float.isNaN(amount) && !Float.isInfinite(amount);
    }

    /**
     * Caches the field per concrete class. With putIfAbsent, a concurrent lookup that loses the
     * race returns the Field stored first.
     */
    private static Field counterField(Class<?> type) throws NoSuchFieldException
    {
        Field field = COUNTER_FIELDS.get(type);
        if (field != null) {
            return field;
        }

        field = findField(type, "invulnerableTime");
        Field previous = COUNTER_FIELDS.putIfAbsent(type, field);
        return previous != null ? previous : field;
    }

    /**
     * Throws if the getter returns a non-Number; healTracked catches this and records the heal as
     * not successful.
     */
    private static double health(Object entity) throws Exception
    {
        Object value = invokeAny(entity, new Object[0], "func_110143_aJ", "getHealth");
        if (!(value instanceof Number)) {
            throw new IllegalStateException("health getter returned " + value);
        }
        return ((Number) value).doubleValue();
    }

    /**
     * Tries each name in order against a matching signature. A name with no match is skipped, and
     * a method that throws is remembered while the next name is tried. If none succeeds, the last
     * failure is rethrown with its cause unwrapped, or NoSuchMethodException if no name matched at
     * all.
     */
    private static Object invokeAny(Object target, Object[] args, String... names) throws Exception
    {
        if (target == null) {
            throw new NullPointerException("target");
        }

        Throwable last = null;
        for (String name : names) {
            Method method = findCompatibleMethod(target.getClass(), name, args);
            if (method == null) {
                continue;
            }
            try {
                method.setAccessible(true);
                return method.invoke(target, args);
            } catch (InvocationTargetException invocationTargetException) {
                last = invocationTargetException.getCause() != null ? invocationTargetException.getCause() : invocationTargetException;
            } catch (Throwable throwable) {
                last = throwable;
            }
        }
        if (last instanceof Exception) {
            throw (Exception) last;
        }
        if (last instanceof Error) {
            throw (Error) last;
        }
        throw new NoSuchMethodException(target.getClass().getName());
    }

    private static Field findField(Class<?> type, String name) throws NoSuchFieldException
    {
        Class<?> current = type;
        while (current != null) {
            try {
                Field field = current.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }
        throw new NoSuchFieldException(type.getName() + "." + name);
    }

    /**
     * Searches declared methods up the superclass chain first, which reaches private and protected
     * ones. It then searches the public methods from getMethods, which also include interface
     * methods.
     */
    private static Method findCompatibleMethod(Class<?> type, String name, Object[] args)
    {
        Class<?> current = type;
        while (current != null) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getName().equals(name) && parametersCompatible(method.getParameterTypes(), args)) {
                    return method;
                }
            }
            current = current.getSuperclass();
        }
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && parametersCompatible(method.getParameterTypes(), args)) {
                return method;
            }
        }
        return null;
    }

    private static boolean parametersCompatible(Class<?>[] parameterTypes, Object[] args)
    {
        if (parameterTypes.length != args.length) {
            return false;
        }
        for (int i = 0; i < parameterTypes.length; ++i) {
            if (!isCompatible(parameterTypes[i], args[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * A primitive parameter accepts only its own wrapper, with no widening, so a boxed Float fits
     * a float parameter but not a double one. Null fits only reference types.
     */
    private static boolean isCompatible(Class<?> type, Object value)
    {
        if (value == null) {
            return !type.isPrimitive();
        }
        if (type.isInstance(value)) {
            return true;
        }
        if (!type.isPrimitive()) {
            return false;
        }
        return type == Boolean.TYPE && value instanceof Boolean
            || type == Byte.TYPE && value instanceof Byte
            || type == Short.TYPE && value instanceof Short
            || type == Integer.TYPE && value instanceof Integer
            || type == Long.TYPE && value instanceof Long
            || type == Float.TYPE && value instanceof Float
            || type == Double.TYPE && value instanceof Double
            || type == Character.TYPE && value instanceof Character;
    }

    /**
     * Unwraps one level of InvocationTargetException so the log shows the underlying failure.
     */
    private static Throwable root(Throwable throwable)
    {
        if (throwable instanceof InvocationTargetException && ((InvocationTargetException) throwable).getCause() != null) {
            return ((InvocationTargetException) throwable).getCause();
        }
        return throwable;
    }

    /**
     * Prints at most once per key for the life of the process. LOGGED is shared with logOnceText,
     * but the prefixes keep the two key spaces apart.
     */
    private static void logOnce(String key, String what, Throwable throwable)
    {
        if (LOGGED.add("err:" + key)) {
            System.err.println("[MinelioRagnirServerPatch] " + what + " failed safely: " + root(throwable));
        }
    }

    private static void logOnceText(String key, String message)
    {
        if (LOGGED.add("info:" + key)) {
            System.out.println(message);
        }
    }

    private ImmortalityServerHooks() {}

    /**
     * Per-thread stack of heal results, so concurrent threads cannot consume each other's entries.
     */
    private static final ThreadLocal<Deque<HealResult>> HEAL_RESULTS = new ThreadLocal<Deque<HealResult>>() {
        protected Deque<HealResult> initialValue()
        {
            return new ArrayDeque<HealResult>();
        }
    };

    /**
     * Keyed by the entity's runtime class, because the field search starts from that class.
     */
    private static final Map<Class<?>, Field> COUNTER_FIELDS = new ConcurrentHashMap<Class<?>, Field>();

    private static final Set<String> LOGGED = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Snapshot of one healTracked call, compared by reference in chargeAfterSuccessfulHeal.
     */
    private static final class HealResult
    {
        private final Object ability;

        private final Object entity;

        private final boolean healed;

        private HealResult(Object ability, Object entity, boolean healed)
        {
            this.ability = ability;
            this.entity = entity;
            this.healed = healed;
        }
    }
}
