/*
 * Lets accessory and armor rendering follow the pose of a hybrid entity renderer, reaching every
 * game class through reflection with several candidate member names each. `beginHybridLayers` and
 * `endHybridLayers` bracket a layer pass by pushing and popping a per-thread `RenderContext`
 * stack. On a partial renderer, begin also adds an armor layer once per renderer, and temporarily
 * copies the head and hat pose onto the default renderer's model; end puts back the values saved
 * before that copy. While a pass is open, `followHeadRotations` and `followBodyRotations` take
 * their source model from the matching context, and otherwise from the default renderer. Failures
 * never propagate out of the public hooks; each kind is printed once.
 */
package minelio.compat;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class HybridAccessoryHooks {

    /**
     * Renderers already handled by `ensureCosmeticArmorLayer`, compared by identity so distinct
     * but equal renderers are tracked separately; `IdentityHashMap` is not thread-safe, so every
     * access synchronizes on this set.
     */
    private static final Set<Object> ARMOR_LAYER_PREPARED = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    /**
     * Keys already reported by `logOnce`; the concurrent backing map makes `add` atomic, so
     * exactly one caller per key gets true and prints.
     */
    private static final Set<String> LOGGED = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    // Per-thread stack of renderer/entity pairs currently inside a hybrid layer pass.
    private static final ThreadLocal<Deque<RenderContext>> CONTEXTS = new ThreadLocal<Deque<RenderContext>>() {
        @Override
        protected Deque<RenderContext> initialValue() {
            return new ArrayDeque<RenderContext>();
        }
    };

    private HybridAccessoryHooks() {
    }

    public static void beginHybridLayers(Object renderer, Object entity) {
        // The push happens before the partial check so every begin leaves exactly one entry for
        // the matching end to pop, even for non-partial renderers.
        RenderContext context = new RenderContext(renderer, entity);
        CONTEXTS.get().push(context);
        if (!isPartial(renderer)) {
            return;
        }
        // The layer repair and the pose sync are in separate try blocks so a failure in one still
        // lets the other run.
        try {
            ensureCosmeticArmorLayer(renderer);
        } catch (Throwable error) {
            logOnce("cosarmor_layer", "restoring Cosmetic Armor's BipedArmorLayer", error);
        }
        try {
            context.fallbackPose = syncFallbackRendererPose(renderer, entity);
        } catch (Throwable error) {
            logOnce("fallback_head_pose", "synchronizing fallback player head pose", error);
        }
    }

    /**
     * Pops the newest context on this thread without comparing the arguments, so begin and end
     * calls must nest in last-in-first-out order; an end with nothing pushed does nothing.
     */
    public static void endHybridLayers(Object renderer, Object entity) {
        Deque<RenderContext> stack = CONTEXTS.get();
        if (stack.isEmpty()) {
            return;
        }
        RenderContext context = stack.pop();
        // Dropping the empty deque releases the thread-local value; the next `get()` creates a
        // fresh one through `initialValue`.
        if (stack.isEmpty()) {
            CONTEXTS.remove();
        }
        // `fallbackPose` is only set when begin saw a partial renderer and at least one head or
        // hat part pair was found.
        if (context.fallbackPose != null) {
            try {
                context.fallbackPose.restore();
            } catch (Throwable error) {
                logOnce("fallback_head_restore", "restoring fallback player head pose", error);
            }
        }
    }

    /**
     * Copies the resolved model's head part onto every non-null element of the `models` array; a
     * null entity, null or non-array `models`, missing model or missing head part all return
     * without effect.
     */
    public static void followHeadRotations(Object entity, Object models) {
        if (entity == null || models == null || !models.getClass().isArray()) {
            return;
        }
        try {
            Object pose = resolvePoseModel(entity);
            if (pose == null) {
                return;
            }
            Object head = getFieldValueAny(pose, "field_78116_c", "head");
            if (head == null) {
                return;
            }
            int length = Array.getLength(models);
            for (int i = 0; i < length; i++) {
                Object model = Array.get(models, i);
                if (model == null) {
                    continue;
                }
                // Target first, source second: each accessory model takes the head's angles.
                copyModelPartPose(model, head);
            }
        } catch (Throwable error) {
            logOnce("curios_head", "Curios hybrid head-pose bridge", error);
        }
    }

    /**
     * Unlike the head variant, the whole pose model is copied by calling a copy method on it with
     * each accessory model as the single argument.
     */
    public static void followBodyRotations(Object entity, Object models) {
        if (entity == null || models == null || !models.getClass().isArray()) {
            return;
        }
        try {
            Object pose = resolvePoseModel(entity);
            if (pose == null) {
                return;
            }
            int length = Array.getLength(models);
            for (int i = 0; i < length; i++) {
                Object model = Array.get(models, i);
                if (model == null) {
                    continue;
                }
                // `invokeCompatible` tries the names in order and needs a one-argument method
                // whose parameter accepts the model's runtime class; if none works, the exception
                // ends the loop and is logged once.
                invokeCompatible(pose,
                        new String[] {"func_217148_a", "copyPropertiesTo", "setModelAttributes"}, model);
            }
        } catch (Throwable error) {
            logOnce("curios_body", "Curios hybrid body-pose bridge", error);
        }
    }

    /**
     * Prefers the model of the open context for this entity when its renderer is partial; if there
     * is no such context, the renderer is not partial, or it yields no model, it uses the default
     * renderer the dispatcher assigns to the entity.
     */
    private static Object resolvePoseModel(Object entity) throws Exception {
        RenderContext context = currentContext(entity);
        if (context != null && isPartial(context.renderer)) {
            Object model = getRendererModel(context.renderer);
            if (model != null) {
                return model;
            }
        }
        Object renderer = getEntityRenderer(entity);
        return renderer == null ? null : getRendererModel(renderer);
    }

    /**
     * `push` adds at the head of the `ArrayDeque` and iteration starts there, so with nested
     * passes for the same entity the newest context wins; entities are matched by identity.
     */
    private static RenderContext currentContext(Object entity) {
        for (RenderContext context : CONTEXTS.get()) {
            if (context.entity == entity) {
                return context;
            }
        }
        return null;
    }

    /**
     * True only when the renderer has an `info` field whose value returns `Boolean.TRUE` from a
     * no-arg `isPartial`; a null renderer, missing field, null info or any reflective failure
     * gives false.
     */
    private static boolean isPartial(Object renderer) {
        if (renderer == null) {
            return false;
        }
        try {
            Object info = getFieldValueAny(renderer, "info");
            if (info == null) {
                return false;
            }
            return Boolean.TRUE.equals(invokeNoArgAny(info, "isPartial"));
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void ensureCosmeticArmorLayer(Object renderer) throws Exception {
        if (renderer == null) {
            return;
        }
        // Each renderer is only processed once, whether or not the layer could be added.
        synchronized (ARMOR_LAYER_PREPARED) {
            if (ARMOR_LAYER_PREPARED.contains(renderer)) {
                return;
            }
            ARMOR_LAYER_PREPARED.add(renderer);
        }

        // The probe uses the renderer's class loader and does not initialize the class; if the
        // class is absent the method quietly returns, and since the renderer is already marked it
        // is never probed again.
        ClassLoader loader = renderer.getClass().getClassLoader();
        try {
            Class.forName("lain.mods.cos.impl.client.PlayerRenderHandler", false, loader);
        } catch (ClassNotFoundException ignored) {
            return;
        }

        List layers = findLayersList(renderer);
        if (layers == null) {
            // Thrown to the caller, which logs it once under the armor-layer key.
            throw new IllegalStateException("Zoan renderer layer list not found");
        }
        // The scan runs over a copy, so changes to the live list during the scan cannot break the
        // iteration; only an exact class-name match counts, so a subclass of the armor layer does
        // not stop a second one being added.
        for (Object layer : new ArrayList(layers)) {
            if (layer != null && "net.minecraft.client.renderer.entity.layers.BipedArmorLayer".equals(layer.getClass().getName())) {
                return;
            }
        }

        Class<?> layerClass = Class.forName(
                "net.minecraft.client.renderer.entity.layers.BipedArmorLayer", false, loader);
        Object layer = instantiateBipedArmorLayer(layerClass, renderer);
        if (layer == null) {
            throw new IllegalStateException("compatible BipedArmorLayer constructor/model constructors not found");
        }
        // Appended at the end of the list, so it runs after every existing layer.
        layers.add(layer);
        System.out.println("[MinelioCompat] Cosmetic Armor BipedArmorLayer restored on partial Zoan renderer.");
    }

    /**
     * Returns an instance from the first declared constructor with three parameters, whose first
     * accepts the renderer and whose second and third model types `instantiateArmorModel` can
     * build, with size 0.5 for the inner model and 1.0 for the outer. Any exception moves on to
     * the next constructor, and null means none fit.
     */
    private static Object instantiateBipedArmorLayer(Class<?> layerClass, Object renderer) {
        for (Constructor<?> constructor : layerClass.getDeclaredConstructors()) {
            try {
                Class<?>[] parameters = constructor.getParameterTypes();
                if (parameters.length != 3 || !parameters[0].isInstance(renderer)) {
                    continue;
                }
                Object inner = instantiateArmorModel(parameters[1], 0.5F);
                Object outer = instantiateArmorModel(parameters[2], 1.0F);
                if (inner == null || outer == null) {
                    continue;
                }
                constructor.setAccessible(true);
                return constructor.newInstance(renderer, inner, outer);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Accepts a constructor taking one float, called with `size`, or one taking float, float, int,
     * int, called as (size, 0.0, 64, 32); other shapes are skipped, and null comes back if none
     * succeeds. With size 0.5 and the four-argument form the call is (0.5, 0.0, 64, 32).
     */
    private static Object instantiateArmorModel(Class<?> modelClass, float size) {
        for (Constructor<?> constructor : modelClass.getDeclaredConstructors()) {
            try {
                Class<?>[] parameters = constructor.getParameterTypes();
                constructor.setAccessible(true);
                if (parameters.length == 1 && (parameters[0] == float.class || parameters[0] == Float.class)) {
                    return constructor.newInstance(size);
                }
                if (parameters.length == 4
                        && (parameters[0] == float.class || parameters[0] == Float.class)
                        && (parameters[1] == float.class || parameters[1] == Float.class)
                        && parameters[2] == int.class
                        && parameters[3] == int.class) {
                    return constructor.newInstance(size, 0.0F, 64, 32);
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    // Copies the hooked model's head/hat pose onto the default renderer's model and returns a snapshot to undo it.
    private static PoseRestore syncFallbackRendererPose(Object hookedRenderer, Object entity) throws Exception {
        // If the dispatcher gives back the hooked renderer itself there is no second model to
        // align, so nothing is saved.
        Object fallbackRenderer = getEntityRenderer(entity);
        if (fallbackRenderer == null || fallbackRenderer == hookedRenderer) {
            return null;
        }
        Object hookedModel = getRendererModel(hookedRenderer);
        Object fallbackModel = getRendererModel(fallbackRenderer);
        if (hookedModel == null || fallbackModel == null) {
            return null;
        }

        Object hookedHead = getFieldValueAny(hookedModel, "field_78116_c", "head");
        Object fallbackHead = getFieldValueAny(fallbackModel, "field_78116_c", "head");
        Object hookedHat = getFieldValueAny(hookedModel, "field_178720_f", "hat", "headwear");
        Object fallbackHat = getFieldValueAny(fallbackModel, "field_178720_f", "hat", "headwear");

        PrimitiveSnapshot headSnapshot = null;
        PrimitiveSnapshot hatSnapshot = null;
        // Each part is snapshotted before it is overwritten, so restoring returns it to its
        // pre-pass values; a part found on only one side is left alone.
        if (hookedHead != null && fallbackHead != null) {
            headSnapshot = PrimitiveSnapshot.capture(fallbackHead);
            copyModelPartPose(fallbackHead, hookedHead);
        }
        if (hookedHat != null && fallbackHat != null) {
            hatSnapshot = PrimitiveSnapshot.capture(fallbackHat);
            copyModelPartPose(fallbackHat, hookedHat);
        }
        // Null here tells `endHybridLayers` there is nothing to undo.
        if (headSnapshot == null && hatSnapshot == null) {
            return null;
        }
        return new PoseRestore(headSnapshot, hatSnapshot);
    }

    /**
     * Fetches the game singleton through a static no-arg getter on the class loaded from the
     * entity's class loader, then its render dispatcher, then the renderer registered for the
     * entity; a failure at any step throws to the caller.
     */
    private static Object getEntityRenderer(Object entity) throws Exception {
        Object minecraft = invokeStaticNoArgAny(
                Class.forName("net.minecraft.client.Minecraft", false, entity.getClass().getClassLoader()),
                "func_71410_x", "getInstance");
        Object renderManager = invokeNoArgAny(minecraft, "func_175598_ae", "getEntityRenderDispatcher", "getRenderManager");
        return invokeCompatible(renderManager,
                new String[] {"func_78713_a", "getRenderer", "getEntityRenderObject"}, entity);
    }

    /**
     * The model field is tried first; if no candidate field exists, or the first one found holds
     * null, a no-arg getter is tried, and a failed getter yields null.
     */
    private static Object getRendererModel(Object renderer) throws Exception {
        Object model = getFieldValueAny(renderer, "field_77045_g", "entityModel", "model");
        if (model != null) {
            return model;
        }
        try {
            return invokeNoArgAny(renderer, "func_217764_d", "getModel", "getEntityModel");
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * A copy method on the target taking the source is tried first; any failure, whether the
     * method is missing or it throws, falls through to the field copy.
     */
    private static void copyModelPartPose(Object target, Object source) throws Exception {
        try {
            invokeCompatible(target, new String[] {"func_217177_a", "copyFrom", "copyModelAngles"}, source);
            return;
        } catch (Throwable ignored) {
        }
        // No copy method found: copy every instance float field directly.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.getType() != Float.TYPE) {
                    continue;
                }
                field.setAccessible(true);
                field.setFloat(target, field.getFloat(source));
            }
        }
    }

    /**
     * First looks in each class up the chain for the field named below and uses it if it holds a
     * `List`; otherwise it takes the first non-static `List`-typed field with a non-null value.
     * Subclass fields come first, then the order reflection reports.
     */
    private static List findLayersList(Object renderer) throws Exception {
        for (Class<?> type = renderer.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField("field_177097_h");
                field.setAccessible(true);
                Object value = field.get(renderer);
                if (value instanceof List) {
                    return (List) value;
                }
            } catch (NoSuchFieldException ignored) {
            }
        }
        for (Class<?> type = renderer.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !List.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(renderer);
                if (value instanceof List) {
                    return (List) value;
                }
            }
        }
        return null;
    }

    /**
     * Takes the names in order and walks the target's class chain for each. The first field found
     * is returned even when its value is null, so later names are not tried after a field holding
     * null; a null target gives null.
     */
    private static Object getFieldValueAny(Object target, String... names) throws Exception {
        if (target == null) {
            return null;
        }
        for (String name : names) {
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
        }
        return null;
    }

    /**
     * Any exception, whether from lookup or from the invoked method itself, moves on to the next
     * name; once all names fail, the last exception is rethrown, and an empty name list gives
     * `NoSuchMethodException`.
     */
    private static Object invokeStaticNoArgAny(Class<?> type, String... names) throws Exception {
        Exception last = null;
        for (String name : names) {
            try {
                Method method = findMethod(type, name, new Object[0]);
                method.setAccessible(true);
                return method.invoke(null);
            } catch (Exception e) {
                last = e;
            }
        }
        if (last != null) {
            throw last;
        }
        throw new NoSuchMethodException(Arrays.toString(names));
    }

    /**
     * The same name-fallback rules as `invokeStaticNoArgAny`, applied to an instance method looked
     * up on the target's runtime class.
     */
    private static Object invokeNoArgAny(Object target, String... names) throws Exception {
        Exception last = null;
        for (String name : names) {
            try {
                Method method = findMethod(target.getClass(), name, new Object[0]);
                method.setAccessible(true);
                return method.invoke(target);
            } catch (Exception e) {
                last = e;
            }
        }
        if (last != null) {
            throw last;
        }
        throw new NoSuchMethodException(Arrays.toString(names));
    }

    /**
     * The same fallback rules, but the chosen method must take exactly `args.length` parameters,
     * each accepting the matching argument under `isAssignable`.
     */
    private static Object invokeCompatible(Object target, String[] names, Object... args) throws Exception {
        Exception last = null;
        for (String name : names) {
            try {
                Method method = findMethod(target.getClass(), name, args);
                method.setAccessible(true);
                return method.invoke(target, args);
            } catch (Exception e) {
                last = e;
            }
        }
        if (last != null) {
            throw last;
        }
        throw new NoSuchMethodException(Arrays.toString(names));
    }

    /**
     * Searches declared methods, including non-public ones, from the given class up through its
     * superclasses, and returns the first with the right name, arity and compatible parameters.
     * For example, looking up a one-argument `copyFrom` with a model part returns the most derived
     * `copyFrom` whose single parameter accepts that part.
     */
    private static Method findMethod(Class<?> type, String name, Object[] args) throws NoSuchMethodException {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                if (!method.getName().equals(name)) {
                    continue;
                }
                Class<?>[] parameters = method.getParameterTypes();
                if (parameters.length != args.length) {
                    continue;
                }
                boolean compatible = true;
                for (int i = 0; i < parameters.length; i++) {
                    if (!isAssignable(parameters[i], args[i])) {
                        compatible = false;
                        break;
                    }
                }
                if (compatible) {
                    return method;
                }
            }
        }
        throw new NoSuchMethodException(type.getName() + "#" + name + "/" + args.length);
    }

    /**
     * A null argument fits any reference parameter but no primitive. A boxed argument fits a
     * primitive when its wrapper widens to it: an `int` parameter accepts `Integer`, `Short` or
     * `Byte`, while `long`, `float` and `double` accept any `Number`.
     */
    private static boolean isAssignable(Class<?> parameter, Object argument) {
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
        if (parameter == Long.TYPE || parameter == Float.TYPE || parameter == Double.TYPE) {
            return Number.class.isAssignableFrom(actual);
        }
        if (parameter == Character.TYPE) {
            return actual == Character.class;
        }
        return false;
    }

    /**
     * Only the first failure per key is printed, with the exception class and message but no stack
     * trace; later failures under the same key are dropped.
     */
    private static void logOnce(String key, String operation, Throwable error) {
        if (!LOGGED.add(key)) {
            return;
        }
        System.err.println("[MinelioCompat] WARNING: " + operation + " failed: "
                + error.getClass().getName() + ": " + error.getMessage());
    }

    /**
     * `renderer` and `entity` are fixed when the pass begins; `fallbackPose` is filled in later by
     * `beginHybridLayers` and stays null when no fallback pose was changed.
     */
    private static final class RenderContext {
        final Object renderer;
        final Object entity;
        PoseRestore fallbackPose;

        RenderContext(Object renderer, Object entity) {
            this.renderer = renderer;
            this.entity = entity;
        }
    }

    /**
     * Either snapshot may be null when that part was not found on both models; `restore` skips the
     * null one.
     */
    private static final class PoseRestore {
        final PrimitiveSnapshot head;
        final PrimitiveSnapshot hat;

        PoseRestore(PrimitiveSnapshot head, PrimitiveSnapshot hat) {
            this.head = head;
            this.hat = hat;
        }

        void restore() throws Exception {
            if (head != null) {
                head.restore();
            }
            if (hat != null) {
                hat.restore();
            }
        }
    }

    /**
     * Holds every non-static primitive field of one object across its whole class chain, boxed by
     * `Field.get`; `restore` writes each value back through `Field.set`, which unboxes it.
     */
    private static final class PrimitiveSnapshot {
        final Object target;
        final List<FieldValue> values;

        PrimitiveSnapshot(Object target, List<FieldValue> values) {
            this.target = target;
            this.values = values;
        }

        static PrimitiveSnapshot capture(Object target) throws Exception {
            List<FieldValue> values = new ArrayList<>();
            for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || !field.getType().isPrimitive()) {
                        continue;
                    }
                    field.setAccessible(true);
                    values.add(new FieldValue(field, field.get(target)));
                }
            }
            return new PrimitiveSnapshot(target, values);
        }

        void restore() throws Exception {
            for (FieldValue value : values) {
                value.field.set(target, value.value);
            }
        }
    }

    /**
     * One saved field paired with its boxed value at capture time.
     */
    private static final class FieldValue {
        final Field field;
        final Object value;

        FieldValue(Field field, Object value) {
            this.field = field;
            this.value = value;
        }
    }
}
