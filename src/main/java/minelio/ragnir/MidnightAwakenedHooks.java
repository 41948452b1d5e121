/*
 * Reflection glue between the awakened Midnight ability and the devil-fruit, ability and damage
 * systems loaded alongside it. Every class and member it needs is resolved once into a shared Api
 * holder, which is built from the class loader of whichever object first reaches api(). Setup
 * writes the localization key into the core and replaces the morph's stat modifiers with the STATS
 * table, each one gated on the morph being active. At run time, allowStart and tick keep the
 * awakened and heavy point abilities from running together, isActive decides whether the awakened
 * form is up, and onHurt scales damage to and from such entities; run-time errors are logged once
 * per key, while setup errors are rethrown.
 */
package minelio.ragnir;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public final class MidnightAwakenedHooks {
    /**
     * These are compared against getClass().getName(), so only these exact classes match and
     * subclasses of either do not.
     */
    public static final String ABILITY =
            "minelio.ragnir.MidnightAwakenedRatatoskrHybridAbility";
    public static final String HEAVY =
            "net.mrmagicalcart.cartaddon.abilities.risuratatoskr.RatatoskrHeavyPointAbility";

    /**
     * Registry id compared with the toString of the fruit id Optional in canUse and midnight.
     */
    public static final String FRUIT =
            "cartaddon:risu_risu_no_mi_model_ragnir";

    public static final String NAME_KEY =
            "ability.grandlineragnir.midnight_ratatoskr_awakened_hybrid";

    private static final String MM = "xyz.pixelatedw.mineminenomi.";
    /**
     * Keys already reported by log; it is a concurrent set, so hooks running on several threads
     * print each key at most once.
     */
    private static final Set<String> LOGGED =
            Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * Attribute id, amount and AttributeModifier.Operation constant name for each modifier that
     * configureAbility adds. Each id must resolve in the attribute registry and each operation
     * name must be an enum constant, or configureAbility throws.
     */
    private static final Spec[] STATS = {
            new Spec("minecraft:generic.movement_speed", 1.6D, "MULTIPLY_BASE"),
            new Spec("minecraft:generic.max_health", 850.0D, "ADDITION"),
            new Spec("minecraft:generic.armor", 30.0D, "ADDITION"),
            new Spec("mineminenomi:generic.punch_damage", 160.0D, "ADDITION"),
            new Spec("minecraft:generic.attack_speed", 14.00000011920929D, "ADDITION"),
            new Spec("mineminenomi:generic.attack_range", 45.0D, "ADDITION"),
            new Spec("forge:reach_distance", 70.0D, "ADDITION"),
            new Spec("mineminenomi:generic.toughness", 20.0D, "ADDITION"),
            new Spec("minecraft:generic.armor_toughness", 2.0D, "ADDITION"),
            new Spec("minecraft:generic.knockback_resistance", 0.35D, "ADDITION"),
            new Spec("mineminenomi:generic.fall_resistance", 4.0D, "ADDITION"),
            new Spec("mineminenomi:generic.step_height", 0.5D, "ADDITION"),
            new Spec("mineminenomi:generic.jump_height", 4.0D, "ADDITION")
    };

    /**
     * Built lazily by api(); volatile so a thread that sees it non-null also sees the fully
     * constructed final fields.
     */
    private static volatile Api api;

    private MidnightAwakenedHooks() {
    }

    /**
     * Stores NAME_KEY in the i18nId field, found on the argument's class or any superclass. Any
     * reflective failure becomes IllegalStateException, so a caller in a static initializer fails
     * class setup instead of continuing with the default key.
     */
    public static void configureCore(Object builder) {
        try {
            field(builder.getClass(), "i18nId").set(builder, NAME_KEY);
        } catch (Throwable throwable) {
            throw new IllegalStateException("Cannot set Midnight awakened localization", throwable);
        }
    }

    /**
     * Reads the morph, stats component and core from the ability, then rebuilds its stat modifiers
     * from STATS. Any missing attribute, bad operation name or reflective failure aborts the whole
     * call as IllegalStateException, possibly after some modifiers were already added.
     */
    public static void configureAbility(Object ability) {
        try {
            Api api = api(ability);
            Object morph = api.morphField.get(ability);
            Object stats = api.statsField.get(ability);
            Object core = api.getCore.invoke(ability);

            // Cleared first so that calling this again on the same ability replaces the set
            // instead of adding a second copy of every modifier.
            api.clearStats.invoke(stats);

            // Captures this ability's morph component and ignores its entity argument, so every
            // modifier applies only while that morph reports isMorphed. A failure counts as not
            // morphed and is logged once under stat_predicate.
            Predicate<?> active = entity -> {
                try {
                    return (boolean) api.isMorphed.invoke(morph);
                } catch (Throwable throwable) {
                    log("stat_predicate", throwable);
                    return false;
                }
            };

            for (Spec spec : STATS) {
                // Turns e.g. minecraft:generic.armor into a resource id and looks it up in the
                // attribute registry; a null result stops the whole configuration through the
                // exception below.
                Object id = api.resourceCtor.newInstance(spec.id);
                Object attribute = api.registryGet.invoke(api.attributeRegistry, id);

                if (attribute == null) {
                    throw new IllegalStateException("Missing attribute: " + spec.id);
                }

                // Enum.valueOf throws IllegalArgumentException for a name that is not a constant
                // of the operation enum, which the outer catch wraps.
                Enum operation = Enum.valueOf(
                        (Class) api.operationClass,
                        spec.operation
                );
                // Each modifier takes the Spec's name-based UUID and the ability's core, so every
                // instance produces identical modifier ids for the same attribute.
                Object modifier = api.modifierCtor.newInstance(
                        spec.uuid,
                        core,
                        "Midnight Awakened " + spec.id,
                        spec.value,
                        operation
                );

                api.addStats.invoke(stats, attribute, modifier, active);
            }
        } catch (Throwable throwable) {
            throw new IllegalStateException("Cannot configure Midnight awakened attributes", throwable);
        }
    }

    /**
     * True only for a living entity whose fruit id equals FRUIT and whose fruit reports awakened.
     * Null, non-living entities and any reflective failure (logged once under unlock) all give
     * false.
     */
    public static boolean canUse(Object entity) {
        if (entity == null) {
            return false;
        }

        try {
            Api api = api(entity);

            if (!api.livingClass.isInstance(entity)) {
                return false;
            }

            Object fruit = api.fruitGet.invoke(entity);
            // An empty Optional means no fruit id and fails the check before get() is called.
            Optional<?> id = (Optional<?>) api.fruitId.invoke(fruit);

            return id.isPresent()
                    && FRUIT.equals(id.get().toString())
                    && (boolean) api.awakened.invoke(fruit);
        } catch (Throwable throwable) {
            log("unlock", throwable);
            return false;
        }
    }

    /**
     * Active means the entity passes canUse, its zoan point string is ratatoskr_heavy, and at
     * least one equipped ability of the exact ABILITY class is both continuous and morphed.
     */
    public static boolean isActive(Object entity) {
        if (!canUse(entity)) {
            return false;
        }

        try {
            Api api = api(entity);
            Object fruit = api.fruitGet.invoke(entity);

            // The literal is on the left of equals, so a null zoan point simply gives false.
            if (!"ratatoskr_heavy".equals(api.zoanPoint.invoke(fruit))) {
                return false;
            }

            for (Object ability : equipped(api, entity)) {
                if (isAwakened(ability)
                        && continuous(api, ability)
                        && (boolean) api.isMorphed.invoke(api.morphField.get(ability))) {
                    return true;
                }
            }

            return false;
        } catch (Throwable throwable) {
            log("active_state", throwable);
            return false;
        }
    }

    /**
     * Start gate for an ability held in self's field named ability; false blocks the start.
     * Abilities outside the awakened/heavy pair always return true, including when reading that
     * field fails.
     */
    public static boolean allowStart(Object self, Object entity) {
        boolean paired = false;

        try {
            Object source = field(self.getClass(), "ability").get(self);

            if (!isPair(source)) {
                return true;
            }

            paired = true;

            Api api = api(self);

            // Client-side calls are always allowed, and so is a null entity, since client() treats
            // it as client side.
            if (client(api, entity)) {
                return true;
            }

            // The awakened form needs the full unlock. The heavy point only enters the exclusion
            // logic for a Midnight fruit user, so users of other fruits start it freely.
            if (isAwakened(source) && !canUse(entity)) {
                return false;
            }

            if (!isAwakened(source) && !midnight(api, entity)) {
                return true;
            }

            // Stops the other pair member if it is running, and refuses the start if it is still
            // continuous after stopContinuity. Example: the heavy point is running and the
            // awakened ability starts, so the heavy point is stopped and the start is allowed.
            for (Object ability : equipped(api, entity)) {
                if (ability != source
                        && isPair(ability)
                        && continuous(api, ability)) {
                    Object continuousComponent =
                            api.continuousField.get(ability);

                    api.stop.invoke(continuousComponent, entity);

                    if (continuous(api, ability)) {
                        return false;
                    }
                }
            }

            return true;
        } catch (Throwable throwable) {
            log("exclusive_start", throwable);
            // Only block the start once the ability is known to belong to the exclusive pair.
            return !paired;
        }
    }

    /**
     * Routes a morph's stat change by ability: the awakened ability calls RagnirHooks.onMorphStop
     * and any other ability calls onMorphStart, both with the same entity and stats. Failures are
     * rethrown, not logged.
     */
    public static void applyMorphExtras(
            Object morph,
            Object entity,
            Object stats
    ) {
        try {
            Api api = api(morph);
            Object ability = api.componentAbility.invoke(morph);

            if (isAwakened(ability)) {
                RagnirHooks.onMorphStop(entity, stats);
            } else {
                RagnirHooks.onMorphStart(entity, stats);
            }
        } catch (Throwable throwable) {
            throw new IllegalStateException("Midnight morph stat routing failed", throwable);
        }
    }

    /**
     * Server-side repair of the pair rule: once the awakened ability is continuous, every
     * continuous pair ability is stopped if the rule or the unlock no longer holds. Errors are
     * logged once under state_repair.
     */
    public static void tick(Object entity) {
        if (entity == null) {
            return;
        }

        try {
            Api api = api(entity);

            if (client(api, entity)) {
                return;
            }

            // Collects every continuous pair ability; activeFound records whether the awakened one
            // is among them.
            List<Object> holders = new ArrayList<>();
            boolean activeFound = false;

            for (Object ability : equipped(api, entity)) {
                if (isPair(ability) && continuous(api, ability)) {
                    holders.add(ability);
                    activeFound |= isAwakened(ability);
                }
            }

            // If only the heavy point is running, nothing is enforced here.
            if (!activeFound) {
                return;
            }

            // Stops all holders, the awakened one included, when both pair abilities are
            // continuous, when the entity no longer passes canUse, or when the alive handle
            // reports false. Example: the awakened form runs alone on a qualifying living entity,
            // so holders has size 1, all three tests are false and nothing is stopped.
            if (holders.size() > 1
                    || !canUse(entity)
                    || !(boolean) api.alive.invoke(entity)) {
                for (Object ability : holders) {
                    Object continuousComponent =
                            api.continuousField.get(ability);

                    api.stop.invoke(continuousComponent, entity);
                }
            }
        } catch (Throwable throwable) {
            log("state_repair", throwable);
        }
    }

    /**
     * Scales the hurt amount: by 10 when an active entity hits someone else, and by 0.1 when the
     * victim is active. Cancelled events, client-side victims and outOfWorld damage are left
     * alone, and any failure is logged once under damage.
     */
    public static void onHurt(Object event) {
        try {
            Api api = api(event);

            if ((boolean) api.cancelled.invoke(event)) {
                return;
            }

            Object victim = api.hurtVictim.invoke(event);

            if (client(api, victim)) {
                return;
            }

            float amount = (float) api.hurtAmount.invoke(event);

            // !(amount > 0) also rejects NaN, which fails every comparison; infinite amounts are
            // left unchanged too.
            if (!(amount > 0.0f) || !Float.isFinite(amount)) {
                return;
            }

            Object source = api.hurtSource.invoke(event);
            Object type = api.damageType.get(source);

            // Damage whose type string is outOfWorld is never scaled.
            if ("outOfWorld".equals(type)) {
                return;
            }

            Object attacker = api.trueSource.invoke(source);
            double multiplier = 1.0D;

            // The identity test keeps self-inflicted damage from getting the attacker bonus.
            // Example: 4.0 from an active attacker to a plain victim becomes 40.0; from a plain
            // attacker to an active victim it becomes 0.4; with both active, 10.0 * 0.1 gives
            // exactly 1.0 and the event is not touched.
            if (attacker != victim && isActive(attacker)) {
                multiplier *= 10.0D;
            }

            if (isActive(victim)) {
                multiplier *= 0.1D;
            }

            // The product is computed in double and clamped to Float.MAX_VALUE, so the cast back
            // to float cannot produce infinity.
            if (multiplier != 1.0D) {
                float adjusted = (float) Math.min(
                        Float.MAX_VALUE,
                        amount * multiplier
                );
                api.setHurtAmount.invoke(event, adjusted);
            }
        } catch (Throwable throwable) {
            log("damage", throwable);
        }
    }

    /**
     * Exact class-name match with no subclasses; null is never awakened.
     */
    private static boolean isAwakened(Object ability) {
        return ability != null
                && ABILITY.equals(ability.getClass().getName());
    }

    private static boolean isPair(Object ability) {
        return isAwakened(ability)
                || (ability != null
                && HEAVY.equals(ability.getClass().getName()));
    }

    /**
     * Field.get throws IllegalArgumentException when the object is not an instance of the class
     * that declares continuousComponent, which is why callers test isPair or isAwakened first.
     */
    private static boolean continuous(
            Api api,
            Object ability
    ) throws Throwable {
        return (boolean) api.isContinuous.invoke(
                api.continuousField.get(ability)
        );
    }

    /**
     * Same fruit-id test as canUse, but without the awakened flag or the living-entity check.
     */
    private static boolean midnight(
            Api api,
            Object entity
    ) throws Throwable {
        Object fruit = api.fruitGet.invoke(entity);
        Optional<?> id = (Optional<?>) api.fruitId.invoke(fruit);

        return id.isPresent() && FRUIT.equals(id.get().toString());
    }

    /**
     * A null entity counts as client side, so every caller skips it. Otherwise the entity's world
     * field is read and that world's boolean field is returned.
     */
    private static boolean client(
            Api api,
            Object entity
    ) throws Throwable {
        if (entity == null) {
            return true;
        }

        Object world = api.entityWorld.get(entity);

        return (Boolean) api.worldClient.get(world);
    }

    /**
     * Returns a copy, so abilities stopped while a caller iterates cannot change the list being
     * walked. A null raw list makes the ArrayList constructor throw NullPointerException, which
     * each caller's catch absorbs.
     */
    private static List<?> equipped(
            Api api,
            Object entity
    ) throws Throwable {
        Object abilityData = api.abilityGet.invoke(entity);
        Object rawList = api.rawAbilities.invoke(abilityData);

        return new ArrayList<>((List<?>) rawList);
    }

    /**
     * Double-checked locking: the first caller's class loader is used for every lookup, and later
     * owners are ignored. If the Api constructor throws, api stays null and the next call tries
     * again.
     */
    private static Api api(Object owner) throws Throwable {
        Api current = api;

        if (current == null) {
            synchronized (MidnightAwakenedHooks.class) {
                current = api;

                if (current == null) {
                    api = current = new Api(owner.getClass().getClassLoader());
                }
            }
        }

        return current;
    }

    /**
     * Searches the class and then each superclass for a declared field and makes the first match
     * accessible. Throws NoSuchFieldException naming the starting class when none of them has it.
     */
    private static Field field(
            Class<?> owner,
            String name
    ) throws Exception {
        Class<?> current = owner;

        while (current != null) {
            try {
                Field field = current.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }

        throw new NoSuchFieldException(owner.getName() + "." + name);
    }

    private static void log(
            String key,
            Throwable throwable
    ) {
        // Set.add returns false for a key seen before, so each key prints once per run, showing
        // only the first throwable's toString.
        if (LOGGED.add(key)) {
            System.err.println(
                    "[MinelioRagnir] Awakened "
                            + key
                            + ": "
                            + throwable
            );
        }
    }

    private static final class Spec {
        final String id;
        final double value;
        final String operation;
        final UUID uuid;

        /**
         * nameUUIDFromBytes derives a name-based UUID from the prefixed id, so the same attribute
         * id yields the same modifier UUID on every run and in every ability instance.
         */
        Spec(String id, double value, String operation) {
            this.id = id;
            this.value = value;
            this.operation = operation;
            this.uuid = UUID.nameUUIDFromBytes(
                    (
                            "grandlineragnir:awakened:"
                                    + id
                    ).getBytes(StandardCharsets.UTF_8)
            );
        }
    }

    /**
     * Holds every class, field, constructor and method handle the hooks use. All of them are
     * resolved in the constructor, so a missing member fails construction outright instead of
     * failing later inside a hook.
     */
    private static final class Api {
        final Class<?> livingClass;
        final Class<?> operationClass;
        final Field statsField;
        final Field morphField;
        final Field continuousField;
        final Field entityWorld;
        final Field worldClient;
        final Field damageType;
        final Object attributeRegistry;
        final Constructor<?> resourceCtor;
        final Constructor<?> modifierCtor;
        final MethodHandle getCore;
        final MethodHandle clearStats;
        final MethodHandle addStats;
        final MethodHandle registryGet;
        final MethodHandle componentAbility;
        final MethodHandle fruitGet;
        final MethodHandle fruitId;
        final MethodHandle awakened;
        final MethodHandle zoanPoint;
        final MethodHandle abilityGet;
        final MethodHandle rawAbilities;
        final MethodHandle isContinuous;
        final MethodHandle isMorphed;
        final MethodHandle stop;
        final MethodHandle alive;
        final MethodHandle hurtVictim;
        final MethodHandle hurtSource;
        final MethodHandle hurtAmount;
        final MethodHandle setHurtAmount;
        final MethodHandle trueSource;
        final MethodHandle cancelled;

        Api(ClassLoader loader) throws Throwable {
            // publicLookup only finds public members of public classes; fields are reached
            // separately through field(), which makes them accessible.
            MethodHandles.Lookup lookup = MethodHandles.publicLookup();

            Class<?> ability = type(loader, MM + "api.abilities.IAbility");
            Class<?> entity = type(loader, "net.minecraft.entity.Entity");

            livingClass = type(loader, "net.minecraft.entity.LivingEntity");

            Class<?> core = type(loader, MM + "api.abilities.AbilityCore");
            Class<?> morph = type(loader, MM + "api.abilities.MorphAbility2");
            Class<?> abilityComponent = type(
                    loader,
                    MM + "api.abilities.components.AbilityComponent"
            );
            Class<?> changeStats = type(
                    loader,
                    MM + "api.abilities.components.ChangeStatsComponent"
            );
            Class<?> morphComponent = type(
                    loader,
                    MM + "api.abilities.components.MorphComponent"
            );
            Class<?> continuousComponent = type(
                    loader,
                    MM + "api.abilities.components.ContinuousComponent"
            );
            Class<?> attribute = type(
                    loader,
                    "net.minecraft.entity.ai.attributes.Attribute"
            );
            Class<?> attributeModifier = type(
                    loader,
                    "net.minecraft.entity.ai.attributes.AttributeModifier"
            );
            Class<?> resourceLocation = type(
                    loader,
                    "net.minecraft.util.ResourceLocation"
            );
            Class<?> registryEntry = type(
                    loader,
                    "net.minecraftforge.registries.IForgeRegistryEntry"
            );
            Class<?> registry = type(
                    loader,
                    "net.minecraftforge.registries.IForgeRegistry"
            );

            Class<?> fruit = type(
                    loader,
                    MM + "data.entity.devilfruit.IDevilFruit"
            );
            Class<?> capability = type(
                    loader,
                    MM + "data.entity.devilfruit.DevilFruitCapability"
            );

            Class<?> abilityData = type(
                    loader,
                    MM + "data.entity.ability.IAbilityData"
            );
            Class<?> abilityDataCapability = type(
                    loader,
                    MM + "data.entity.ability.AbilityDataCapability"
            );

            Class<?> world = type(loader, "net.minecraft.world.World");

            Class<?> damageSource = type(
                    loader,
                    "net.minecraft.util.DamageSource"
            );

            Class<?> hurtEvent = type(
                    loader,
                    "net.minecraftforge.event.entity.living.LivingHurtEvent"
            );

            // These three fields are resolved on the morph ability class, so objects read through
            // them must be instances of that class or a subclass.
            statsField = field(morph, "statsComponent");
            morphField = field(morph, "morphComponent");
            continuousField = field(morph, "continuousComponent");
            entityWorld = field(entity, "field_70170_p");
            worldClient = field(world, "field_72995_K");
            damageType = field(damageSource, "field_76373_n");

            operationClass = type(
                    loader,
                    "net.minecraft.entity.ai.attributes.AttributeModifier$Operation"
            );

            resourceCtor = resourceLocation.getConstructor(String.class);

            Class<?> modifier = type(
                    loader,
                    MM + "api.abilities.AbilityAttributeModifier"
            );

            // The parameter order (UUID, core, name, double amount, operation) must match the
            // argument order used in configureAbility.
            modifierCtor = modifier.getConstructor(
                    UUID.class,
                    core,
                    String.class,
                    double.class,
                    operationClass
            );

            // ATTRIBUTES is a static field, hence get(null).
            attributeRegistry = type(
                    loader,
                    "net.minecraftforge.registries.ForgeRegistries"
            ).getField("ATTRIBUTES").get(null);

            getCore = lookup.findVirtual(
                    ability,
                    "getCore",
                    MethodType.methodType(core)
            );

            clearStats = lookup.findVirtual(
                    changeStats,
                    "clearAttributeModifiers",
                    MethodType.methodType(void.class)
            );

            addStats = lookup.findVirtual(
                    changeStats,
                    "addAttributeModifier",
                    MethodType.methodType(
                            changeStats,
                            attribute,
                            attributeModifier,
                            Predicate.class
                    )
            );

            registryGet = lookup.findVirtual(
                    registry,
                    "getValue",
                    MethodType.methodType(registryEntry, resourceLocation)
            );

            componentAbility = lookup.findVirtual(
                    abilityComponent,
                    "getAbility",
                    MethodType.methodType(ability)
            );

            // invoke casts its argument to LivingEntity, so a non-living argument throws
            // ClassCastException; canUse rules that out before calling it.
            fruitGet = lookup.findStatic(
                    capability,
                    "get",
                    MethodType.methodType(fruit, livingClass)
            );

            fruitId = lookup.findVirtual(
                    fruit,
                    "getDevilFruit",
                    MethodType.methodType(Optional.class)
            );

            awakened = lookup.findVirtual(
                    fruit,
                    "hasAwakenedFruit",
                    MethodType.methodType(boolean.class)
            );

            zoanPoint = lookup.findVirtual(
                    fruit,
                    "getZoanPoint",
                    MethodType.methodType(String.class)
            );

            abilityGet = lookup.findStatic(
                    abilityDataCapability,
                    "get",
                    MethodType.methodType(abilityData, livingClass)
            );

            rawAbilities = lookup.findVirtual(
                    abilityData,
                    "getRawEquippedAbilities",
                    MethodType.methodType(List.class)
            );

            isContinuous = lookup.findVirtual(
                    continuousComponent,
                    "isContinuous",
                    MethodType.methodType(boolean.class)
            );

            isMorphed = lookup.findVirtual(
                    morphComponent,
                    "isMorphed",
                    MethodType.methodType(boolean.class)
            );

            stop = lookup.findVirtual(
                    continuousComponent,
                    "stopContinuity",
                    MethodType.methodType(void.class, livingClass)
            );

            alive = lookup.findVirtual(
                    entity,
                    "func_70089_S",
                    MethodType.methodType(boolean.class)
            );

            hurtVictim = lookup.findVirtual(
                    hurtEvent,
                    "getEntityLiving",
                    MethodType.methodType(livingClass)
            );

            hurtSource = lookup.findVirtual(
                    hurtEvent,
                    "getSource",
                    MethodType.methodType(damageSource)
            );

            hurtAmount = lookup.findVirtual(
                    hurtEvent,
                    "getAmount",
                    MethodType.methodType(float.class)
            );

            setHurtAmount = lookup.findVirtual(
                    hurtEvent,
                    "setAmount",
                    MethodType.methodType(void.class, float.class)
            );

            trueSource = lookup.findVirtual(
                    damageSource,
                    "func_76346_g",
                    MethodType.methodType(entity)
            );

            // Resolved on the Event base class, so the handle also accepts the hurt event.
            cancelled = lookup.findVirtual(
                    type(loader, "net.minecraftforge.eventbus.api.Event"),
                    "isCanceled",
                    MethodType.methodType(boolean.class)
            );
        }

        /**
         * The second argument false loads the class without initializing it, so a lookup here runs
         * none of its static initializers.
         */
        private static Class<?> type(
                ClassLoader loader,
                String name
        ) throws ClassNotFoundException {
            return Class.forName(name, false, loader);
        }
    }
}
