/*
 * Decides, by reflection, whether a Ragnir entity in its awakened form is drawn at a different
 * scale and whether it gets an extra hagoromo model drawn over it. Game, mod and model classes are
 * found through the entity's own class loader and called by trying each listed method name in
 * turn, so one code path serves more than one naming of the same method. The hagoromo model, its
 * four textures and the no-overlay value are built or read on first use and then kept in static
 * fields. Every public entry point catches all failures, logs each failure kind once, and falls
 * back to normal or no rendering.
 */
package minelio.ragnir;

import minelio.serverpatch.MidnightGameplayHooks;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static-only holder; the private constructor keeps it from being instantiated.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AwakenVisualHooks {
    // Concurrent set of failure keys already printed, so each key is logged at most once for the
    // process lifetime.
    private static final Set<String> LOGGED = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    // Filled lazily by ensureHagoromoObjects; volatile so the unlocked fast-path check sees a
    // fully built object.
    private static volatile Object HAGOROMO_MODEL;
    private static volatile Object[] HAGOROMO_TEXTURES;
    // Null until getNoOverlay first reads the game constant, then reused.
    private static volatile Integer NO_OVERLAY;

    private AwakenVisualHooks() {}

    // Returns awakened only when the entity is a Ragnir and its awakened form is active. A null
    // entity, any other entity, an inactive form or any thrown error yields normal.
    public static float scale(Object entity, float normal, float awakened) {
        try {
            if (entity == null || !RagnirHooks.isRagnir(entity)) return normal;
            return isAwakened(entity) ? awakened : normal;
        } catch (Throwable t) {
            logOnce("scale", t);
            return normal;
        }
    }

    /**
     * Renders the hagoromo model for an awakened Ragnir whose Zoan point is
     * Heavy. Every other case returns without drawing anything.
     */
    @SuppressWarnings("deprecation")
    public static void renderMidnightHagoromo(Object matrixStack, Object buffers, int packedLight, Object entity) {
        // Returns before anything is pushed, so the finally block has nothing to pop on these
        // paths.
        if (matrixStack == null || buffers == null || entity == null) return;
        boolean pushed = false;
        try {
            if (!RagnirHooks.isRagnir(entity)) return;
            String point = awakenedMidnightPoint(entity);

            // A null point means not awakened, no capability, or a Zoan point other than Heavy.
            if (point == null) return;

            ensureHagoromoObjects(entity.getClass().getClassLoader());
            Object model = HAGOROMO_MODEL;
            Object[] textures = HAGOROMO_TEXTURES;
            // Four textures are required because frame below indexes 0 to 3.
            if (model == null || textures == null || textures.length != 4) return;

            // Always balance the matrix stack: once pushed, the pose is popped
            // again in the finally block, even if rendering fails.
            invokeCompatible(matrixStack, new String[]{"func_227860_a_", "pushPose", "push"});
            pushed = true;
            // Cycles through four frames each second, each lasting 250 ms; for example a time
            // ending in 567 ms gives 567 / 250 = 2.
            int frame = (int) ((System.currentTimeMillis() % 1000L) / 250L);
            // Clamped so an unexpected value can never index outside the texture array.
            if (frame < 0) frame = 0;
            if (frame > 3) frame = 3;
            ClassLoader loader = entity.getClass().getClassLoader();
            // Loaded without static initialization; only used to reach the static render-type
            // factory.
            Class<?> renderTypeClass = Class.forName("net.minecraft.client.renderer.RenderType", false, loader);
            Object type = invokeStaticCompatibleAny(
                    renderTypeClass,
                    new String[]{"func_228640_c_", "getEntityCutoutNoCull"},
                    textures[frame]
            );
            Object consumer = invokeCompatible(buffers, new String[]{"getBuffer"}, type);
            // Use neutral limb values so the entity's current pose does not
            // move the hood.
            invokeCompatible(model, new String[]{"func_225597_a_", "setupAnim"}, entity, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
            int overlay = getNoOverlay(loader);
            // Four 1.0F colour factors draw the texture at full red, green, blue and alpha.
            invokeCompatible(model, new String[]{"func_225598_a_", "renderToBuffer"},
                    matrixStack, consumer, packedLight, overlay, 1.0F, 1.0F, 1.0F, 1.0F);
        } catch (Throwable t) {
            // Only the first hagoromo failure is printed; later failures of any kind here stay
            // silent.
            logOnce("hagoromo", t);
        } finally {
            if (pushed) {
                try { invokeCompatible(matrixStack, new String[]{"func_227865_b_", "popPose", "pop"}); }
                catch (Throwable t) { logOnce("hagoromo_pop", t); }
            }
        }
    }

    // Double-checked lazy setup: the unlocked check skips the lock once both fields are set. Each
    // field is built separately under the lock, so if texture creation throws, the model stays
    // cached and only the textures are retried on the next call.
    private static void ensureHagoromoObjects(ClassLoader loader) throws Exception {
        if (HAGOROMO_MODEL != null && HAGOROMO_TEXTURES != null) return;
        synchronized (AwakenVisualHooks.class) {
            if (HAGOROMO_MODEL == null) {
                Class<?> modelClass = Class.forName("minelio.ragnir.MidnightHagoromoModel", false, loader);
                Constructor<?> ctor = modelClass.getDeclaredConstructor();
                ctor.setAccessible(true);
                HAGOROMO_MODEL = ctor.newInstance();
            }
            if (HAGOROMO_TEXTURES == null) {
                Class<?> resClass = Class.forName("net.minecraft.util.ResourceLocation", false, loader);
                Constructor<?> ctor = resClass.getConstructor(String.class, String.class);
                Object[] textures = new Object[4];
                for (int i = 0; i < textures.length; i++) {
                    // Each of the four entries is built from the same namespace and path.
                    textures[i] = ctor.newInstance("grandlineragnir", "textures/models/zoanmorph/awaken/midnight_hagoromo.png");
                }
                HAGOROMO_TEXTURES = textures;
            }
        }
    }

    // Reads the static overlay constant under either of its two field names and caches it in
    // NO_OVERLAY for later calls.
    private static int getNoOverlay(ClassLoader loader) throws Exception {
        Integer cached = NO_OVERLAY;
        if (cached != null) return cached;
        Class<?> overlay = Class.forName("net.minecraft.client.renderer.texture.OverlayTexture", false, loader);
        Field field;
        try {
            field = overlay.getField("field_229196_a_");
        } catch (NoSuchFieldException ignored) {
            field = overlay.getField("NO_OVERLAY");
        }
        int result = ((Number) field.get(null)).intValue();
        NO_OVERLAY = result;
        return result;
    }

    // Returns the canonical id only for the Heavy point. The id is trimmed and lower-cased first,
    // so " Mod:Ratatoskr_Heavy " becomes "mod:ratatoskr_heavy" and matches the namespaced suffix
    // test.
    private static String awakenedMidnightPoint(Object entity) throws Exception {
        if (!isAwakened(entity)) return null;
        Object cap = getDevilFruitCapability(entity);
        if (cap == null) return null;
        Object point = invokeNoArgAny(cap, "getZoanPoint");
        if (point == null) return null;
        String id = String.valueOf(point).trim().toLowerCase(Locale.ROOT);
        if (id.equals("ratatoskr_heavy") || id.endsWith(":ratatoskr_heavy")) return "ratatoskr_heavy";

        return null;
    }

    private static boolean isAwakened(Object entity) throws Exception {
        return MidnightGameplayHooks.isAwakenedFormActive(entity);
    }

    // Calls the capability class's static get(entity), resolved through the entity's class loader.
    private static Object getDevilFruitCapability(Object entity) throws Exception {
        Class<?> type = Class.forName("xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability",
                false, entity.getClass().getClassLoader());
        return invokeStaticCompatibleAny(type, new String[]{"get"}, entity);
    }

    private static boolean truthy(Object value) {
        if (value == null) return false;
        if (value instanceof Boolean) return ((Boolean) value).booleanValue();
        if (value instanceof Number) return ((Number) value).intValue() != 0;
        String s = String.valueOf(value).trim();
        return "true".equalsIgnoreCase(s) || "1".equals(s) || "yes".equalsIgnoreCase(s) || "awakened".equalsIgnoreCase(s);
    }

    // Tries each name in order and returns the first successful call; the last failure is
    // rethrown, or NoSuchMethodException when no names were given.
    private static Object invokeNoArgAny(Object target, String... names) throws Exception {
        Exception last = null;
        for (String name : names) {
            try {
                Method method = findMethod(target.getClass(), name, new Object[0], false);
                method.setAccessible(true);
                return method.invoke(target);
            } catch (Exception e) {
                last = e;
            }
        }
        if (last != null) throw last;
        throw new NoSuchMethodException(Arrays.toString(names));
    }

    // An exception from the call itself, not only a missing method, also moves on to the next
    // name. The last error seen is what surfaces to the caller.
    private static Object invokeCompatible(Object target, String[] names, Object... args) throws Exception {
        Exception last = null;
        for (String name : names) {
            try {
                Method method = findMethod(target.getClass(), name, args, false);
                method.setAccessible(true);
                return method.invoke(target, args);
            } catch (Exception e) {
                last = e;
            }
        }
        if (last != null) throw last;
        throw new NoSuchMethodException(target.getClass().getName() + " " + Arrays.toString(names));
    }

    // Same try-each-name loop as invokeCompatible, but only static methods qualify and they are
    // invoked with a null receiver.
    private static Object invokeStaticCompatibleAny(Class<?> type, String[] names, Object... args) throws Exception {
        Exception last = null;
        for (String name : names) {
            try {
                Method method = findMethod(type, name, args, true);
                method.setAccessible(true);
                return method.invoke(null, args);
            } catch (Exception e) {
                last = e;
            }
        }
        if (last != null) throw last;
        throw new NoSuchMethodException(type.getName() + " " + Arrays.toString(names));
    }

    // Searches declared methods, including private ones, of the class and then each superclass,
    // and returns the first whose name, static filter, parameter count and per-argument
    // assignability all match. Interfaces are not searched.
    private static Method findMethod(Class<?> type, String name, Object[] args, boolean staticOnly) throws NoSuchMethodException {
        Class<?> current = type;
        while (current != null) {
            Method[] methods = current.getDeclaredMethods();
            for (Method method : methods) {
                if (!method.getName().equals(name)) continue;
                if (staticOnly && !Modifier.isStatic(method.getModifiers())) continue;
                Class<?>[] parameters = method.getParameterTypes();
                if (parameters.length != args.length) continue;
                boolean ok = true;
                for (int i = 0; i < parameters.length; i++) {
                    if (!isAssignable(parameters[i], args[i])) { ok = false; break; }
                }
                if (ok) return method;
            }
            current = current.getSuperclass();
        }
        throw new NoSuchMethodException(type.getName() + "#" + name + "/" + args.length);
    }

    // Matches a runtime argument against a declared parameter type. Null fits only reference
    // types; boxed values fit primitives as listed, e.g. an Integer packedLight matches int, and
    // any Number box is accepted for int, long, float and double.
    private static boolean isAssignable(Class<?> parameter, Object value) {
        if (value == null) return !parameter.isPrimitive();
        Class<?> actual = value.getClass();
        if (!parameter.isPrimitive()) return parameter.isAssignableFrom(actual);
        if (parameter == boolean.class) return actual == Boolean.class;
        if (parameter == byte.class) return actual == Byte.class;
        if (parameter == short.class) return actual == Short.class || actual == Byte.class;
        if (parameter == int.class) return Number.class.isAssignableFrom(actual);
        if (parameter == long.class) return Number.class.isAssignableFrom(actual);
        if (parameter == float.class) return Number.class.isAssignableFrom(actual);
        if (parameter == double.class) return Number.class.isAssignableFrom(actual);
        if (parameter == char.class) return actual == Character.class;
        return false;
    }

    private static Object findFieldValue(Object target, String name) throws Exception {
        Class<?> current = target.getClass();
        while (current != null) {
            try {
                Field field = current.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    // Set.add returns false for a key already present, which suppresses repeats.
    private static void logOnce(String key, Throwable t) {
        if (LOGGED.add(key)) System.err.println("[MinelioAddon 1.2.6] Awaken visual hook " + key + " failed: " + t);
    }
}
