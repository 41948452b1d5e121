/*
 * Adds server-side gameplay for players that RagnirHooks.isRagnir accepts. It drives timed effects
 * each tick (Cryostasis healing, awakened regeneration, restoring temporary ice) and intercepts
 * Ice Age, Freeze Over and Frost Walker calls to change targets, range, placement and cooldowns.
 * Every game object is handled as a plain Object through the reflection helpers at the end, which
 * try several method or field names in turn. State lives in static concurrent maps keyed by the
 * entity's UUID string or by the world object. Ice Age calls run in a set order: use clears a
 * per-caster flag, the charge tick sets it once, and finish removes it and starts the cooldown.
 */
package minelio.serverpatch;

import minelio.ragnir.MidnightAwakenedHooks;
import minelio.ragnir.RagnirHooks;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Static-only holder. Every failure inside a hook is caught and reported through logOnce, so a
 * broken lookup stops that feature without throwing into the caller.
 */
public final class MidnightGameplayHooks {
    /**
     * Length of the Cryostasis heal window, counted down once per tickPlayer call. The activation
     * message calls it 10 seconds.
     */
    private static final int CRYOSTASIS_TICKS = 200;
    private static final float CRYOSTASIS_HEAL_FRACTION = 0.75F;
    /**
     * Passed unchanged as the float argument of the ability's cooldown component startCooldown
     * call.
     */
    private static final float CRYOSTASIS_COOLDOWN = 1200.0F;

    /**
     * Duration of the FROZEN and MOVEMENT_BLOCKED effects put on Ice Age targets.
     */
    private static final int ICE_AGE_FREEZE_TICKS = 600;
    /**
     * Used twice: as the half-width of the entity search box, and as the true radius of the
     * spherical distance check on the candidates.
     */
    private static final double ICE_AGE_RADIUS = 64.0D;
    private static final int ICE_AGE_BLOCK_TICKS = 600;
    private static final float ICE_AGE_COOLDOWN = 2400.0F;

    /**
     * The frozen patch is a rough disc. Cells with x*x + z*z above 2*2 + 1 are skipped.
     */
    private static final int FROST_WALKER_RADIUS = 2;
    /**
     * Frosted ice lasts between these bounds, inclusive. The exact value comes from a position
     * hash in freezeWaterAroundFeet.
     */
    private static final int FROST_MIN_MELT_TICKS = 40;
    private static final int FROST_MAX_MELT_TICKS = 70;

    /**
     * Fraction of max health healed on each game tick that is a multiple of 20, while the awakened
     * form is detected.
     */
    private static final float AWAKENED_REGEN_FRACTION = 0.01F;
    private static final String AWAKENED_ABILITY_CLASS = "minelio.ragnir.MidnightAwakenedRatatoskrHybridAbility";
    /**
     * Each operation string must exactly match an AttributeModifier.Operation constant name, or
     * Enum.valueOf throws. The UUID strings are parsed when the class loads, and removal finds
     * each modifier by its fixed UUID.
     */
    private static final AttributeDef[] AWAKENED_ATTRIBUTES = new AttributeDef[] {
            new AttributeDef("minecraft:generic.movement_speed", "b7f84335-d61a-492b-b4be-8d64ee1f5dd1", "Midnight Awakened speed", 0.20D, "MULTIPLY_TOTAL"),
            new AttributeDef("minecraft:generic.attack_damage", "0f0c0d54-c8d8-47f4-9196-ab62872411cb", "Midnight Awakened attack damage", 3.0D, "ADDITION"),
            new AttributeDef("minecraft:generic.armor", "97fc268f-f567-4e39-af86-ed8f0152fbc1", "Midnight Awakened armor", 4.0D, "ADDITION"),
            new AttributeDef("minecraft:generic.armor_toughness", "99416b85-44f1-4ad1-9a0d-e1499f098e5f", "Midnight Awakened armor toughness", 2.0D, "ADDITION"),
            new AttributeDef("minecraft:generic.knockback_resistance", "8c22b4a7-93f3-4baa-9d0b-e8ecb1fc2d2f", "Midnight Awakened knockback resistance", 0.35D, "ADDITION"),
            new AttributeDef("mineminenomi:generic.fall_resistance", "c47c33fc-3af4-4402-8f12-4593d7b93e93", "Midnight Awakened fall resistance", 4.0D, "ADDITION"),
            new AttributeDef("mineminenomi:generic.step_height", "5da5a44c-4f8c-4530-a29a-22f1c4607985", "Midnight Awakened step height", 0.5D, "ADDITION")
    };

    /**
     * Active Cryostasis windows, keyed by entityKey. Entries are removed when the window ends or
     * the player is no longer alive.
     */
    private static final Map<String, CryostasisState> CRYOSTASIS = new ConcurrentHashMap<String, CryostasisState>();
    /**
     * Holds TRUE for a caster whose current Ice Age charge has already frozen entities. Cleared by
     * handleIceAgeUse and finishIceAgeCharge.
     */
    private static final Map<String, Boolean> ICE_AGE_FREEZE_CAST = new ConcurrentHashMap<String, Boolean>();
    /**
     * Temporary Midnight-owned block restores. We record the original state before placing ice and restore it when its timer runs out.
     */
    private static final Map<Object, Map<Long, TempBlockState>> TEMP_BLOCKS = new ConcurrentHashMap<Object, Map<Long, TempBlockState>>();
    /** Per-world guard so repeated player ticks in the same game tick don't double-drive timed state. */
    private static final Map<Object, Long> TEMP_BLOCK_LAST_TICK = new ConcurrentHashMap<Object, Long>();
    /**
     * Keys already reported by logOnce. Each key prints at most one warning per class load.
     */
    private static final Set<String> LOGGED = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * Weak keys let an entity drop out of the set once it is garbage collected, so the set does
     * not keep entities alive.
     */
    private static final Set<Object> ACTIVE_AWAKENED_FORMS = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Object, Boolean>()));
    /**
     * Marks players that carry the awakened modifiers. removeAwakenedAttributes uses the removal
     * from this set as its gate, so modifiers are stripped once per mark.
     */
    private static final Set<Object> AWAKENED_ATTRIBUTES_APPLIED = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Object, Boolean>()));

    private MidnightGameplayHooks() {}

    /**
     * Per-player tick entry. The order is: legacy bridge, morph-jump suppression (both sides),
     * then server-only work: the shared awakened tick, temporary-block restore for any player, and
     * Cryostasis plus regen only for Ratatoskr users.
     */
    public static void tickPlayer(Object player) {
        try {
            // Runs before the null check, so the bridge also receives a null player.
            Ragnir120ServerHooks.tickTemporaryIce(player);
        } catch (Throwable t) {
            logOnce("legacy_tick", "legacy Midnight tick bridge", t);
        }

        if (player == null) return;
        boolean ragnir = isRagnir(player);

        // Runs before the client check, so the jump modifier is stripped on both logical sides.
        if (ragnir) {
            try {
                suppressMidnightMorphJump(player);
            } catch (Throwable t) {
                logOnce("midnight_jump", "Midnight morph jump suppression", t);
            }
        }
        // Keep timed world changes server-only.
        if (isClient(player)) return;

        // Shared passive tick runs before the Ratatoskr-only guard.
        MidnightAwakenedHooks.tick(player);
        // Runs for every server player, not just casters. Ice placed by one player is still
        // restored while anyone in that world is ticking.
        try {
            tickTemporaryBlocks(player);
        } catch (Throwable t) {
            logOnce("temp_block_tick", "temporary Midnight ice restore tick", t);
        }

        // Ratatoskr-specific timers below. Temporary-block cleanup intentionally runs before this guard.
        if (!ragnir) return;

        // Cryostasis and awakened failures are caught separately, so one failing does not stop the
        // other.
        try {
            tickCryostasis(player);
        } catch (Throwable t) {
            logOnce("cryo_tick", "Cryostasis healing tick", t);
        }

        try {
            tickAwakened(player);
        } catch (Throwable t) {
            logOnce("awakened_tick", "Midnight Ratatoskr awakened passive tick", t);
        }
    }

    /**
     * Entry point for both Ice Age and Cryostasis.
     *
     * Returning true means the use was handled here (Cryostasis while sneaking). Returning false lets the stock Ice Age path run.
     */
    public static boolean handleIceAgeUse(Object ability, Object user, Object target) {
        // For null, non-Ratatoskr or client-side users, returns false at once so the stock Ice Age
        // logic runs.
        if (user == null || !isRagnir(user) || isClient(user)) return false;
        try {
            String key = entityKey(user);
            // Clear the per-caster guard so tickIceAgeCharge can cast the entity freeze again.
            ICE_AGE_FREEZE_CAST.remove(key);
            // Only sneaking is taken over here. A normal use falls through to the stock charge,
            // which later reaches tickIceAgeCharge.
            if (isSneaking(user)) {
                startCryostasis(ability, user);
                return true;
            }
            return false;
        } catch (Throwable t) {
            logOnce("ice_age_use", "Midnight Ice Age/Cryostasis dispatcher", t);
            return false;
        }
    }

    /**
     * Toggles Freeze Over's continuous component for Midnight users; sneaking starts Cryostasis instead.
     *
     * @return true when Midnight handled this use and the default logic should be skipped.
     */
    public static boolean handleFreezeOverUse(Object ability, Object user, Object context) {
        // Same gate as handleIceAgeUse: returns false, leaving the default in charge, unless a
        // Ratatoskr user is on the server.
        if (user == null || !isRagnir(user) || isClient(user)) return false;
        try {
            if (isSneaking(user)) {
                // Crouching reuses the Cryostasis path.
                startCryostasis(ability, user);
                return true;
            }

            // findFieldValue searches the ability's class and its superclasses. A missing field
            // throws, so the catch logs it and returns false.
            Object continuousComponent = findFieldValue(ability, "continuousComponent");
            if (continuousComponent == null) throw new IllegalStateException("FreezeOverAbility continuousComponent not found");

            // Only Boolean.TRUE counts as running. Null or any other value takes the start branch.
            Object isContinuous = invokeNoArgAny(continuousComponent, "isContinuous");
            if (Boolean.TRUE.equals(isContinuous)) {
                invokeCompatible(continuousComponent, new String[] { "stopContinuity" }, user);
            } else {
                // Tries triggerContinuity, then startContinuity, each with (user, 1200.0F). The
                // float boxes to Float, which isAssignable accepts for a float parameter.
                invokeCompatible(continuousComponent, new String[] { "triggerContinuity", "startContinuity" }, user, 1200.0F);
            }
            return true;
        } catch (Throwable t) {
            logOnce("freeze_over_dispatch", "Midnight Freeze Over 60s server dispatcher", t);
            // On any failure, returns false so the ability's default handling still runs.
            return false;
        }
    }

    /**
     * For a Ratatoskr user on the server, replaces the requested range with 100 blocks. Anyone
     * else gets their own range passed through. Returns an empty list when the call fails or gives
     * back something other than a List.
     */
    public static List<Object> getFreezeOverTargets(Object ability, Object user, float range) {
        if (ability == null || user == null) return Collections.emptyList();
        try {
            float finalRange = (user != null && isRagnir(user) && !isClient(user)) ? 100.0F : range;
            Object result = invokeCompatible(ability, new String[] { "getTargetsInArea" }, user, finalRange);
            if (result instanceof List) return (List<Object>) result;
        } catch (Throwable t) {
            logOnce("freeze_over_range", "Midnight Freeze Over 100-block server range", t);
        }
        return Collections.emptyList();
    }

    /**
     * Widens the candidate check. A Ratatoskr user on the server always qualifies, and anyone else
     * keeps the original answer.
     */
    public static boolean allowIceAgeCandidate(boolean original, Object user) {
        return original || (user != null && isRagnir(user) && !isClient(user));
    }

    /**
     * Once the Ice Age charge reaches half, freezes nearby entities and places footing ice, once per cast.
     */
    public static void tickIceAgeCharge(Object ability, Object user) {
        // Called on every charge tick. The per-caster flag makes the freeze happen once per cast,
        // no matter how long the charge is held.
        if (ability == null || user == null || !isRagnir(user) || isClient(user)) return;
        try {
            String key = entityKey(user);
            if (Boolean.TRUE.equals(ICE_AGE_FREEZE_CAST.get(key))) return;

            Object chargeComponent = findFieldValue(ability, "chargeComponent");
            if (chargeComponent == null) return;
            // number throws if the charge is not a Number. The catch then logs it, and the cast is
            // tried again next tick because the flag is still unset.
            float charge = number(invokeNoArgAny(chargeComponent, "getChargePercentage")).floatValue();
            // Example: at 0.49 nothing happens. The first tick at 0.5 or above triggers the
            // freeze.
            if (charge < 0.5F) return;

            // Entity freeze timing belongs to the charge tick.
            castLivingEntityIceAgeNoCooldown(user);
            // placeIceUnderFeet catches its own errors, so only a failure in
            // castLivingEntityIceAgeNoCooldown can keep the flag from being set below.
            placeIceUnderFeet(user);
            ICE_AGE_FREEZE_CAST.put(key, Boolean.TRUE);
        } catch (Throwable t) {
            logOnce("ice_age_charge", "Midnight Ice Age charged entity freeze", t);
        }
    }

    /**
     * Starts the Ice Age cooldown when a charged cast has frozen entities.
     */
    public static void finishIceAgeCharge(Object ability, Object user) {
        if (ability == null || user == null || !isRagnir(user) || isClient(user)) return;
        try {
            // remove both reads and clears the flag. A cast released before half charge returns
            // null, and no cooldown starts.
            Boolean cast = ICE_AGE_FREEZE_CAST.remove(entityKey(user));
            if (Boolean.TRUE.equals(cast)) startCooldown(ability, user, ICE_AGE_COOLDOWN);
        } catch (Throwable t) {
            logOnce("ice_age_finish", "Midnight Ice Age cooldown finalizer", t);
        }
    }

    /**
     * Non-Ratatoskr users keep MM's original placement behavior.
     */
    public static boolean placeIceAgeBlock(Object user, Object pos, Object state, int flags, Object extra) {
        // Forwards to the static AbilityHelper.placeBlockIfAllowed. The class loader comes from
        // the user, or from the block state when the user is null.
        if (user == null || !isRagnir(user) || isClient(user)) {
            try {
                Class<?> helper = Class.forName("xyz.pixelatedw.mineminenomi.api.helpers.AbilityHelper", false, user != null ? user.getClass().getClassLoader() : state.getClass().getClassLoader());
                Object placed = invokeStaticCompatible(helper, "placeBlockIfAllowed", user, pos, state, flags, extra);
                // Only an explicit Boolean.TRUE from the helper counts as placed.
                return Boolean.TRUE.equals(placed);
            } catch (Throwable t) {
                logOnce("ice_age_forward", "non-Midnight Ice Age block forwarding", t);
                return false;
            }
        }

        try {
            // The entity's world. Without one, nothing is placed and false is returned.
            Object realWorld = findFieldValue(user, "field_70170_p"); // Entity world
            if (realWorld == null) return false;
            // Reports success without placing anything, so the caster's own two body cells are
            // never filled with ice.
            if (isCasterBodyBlock(user, pos)) return true;

            // Records the block that was there before, so tickTemporaryBlocks can put it back
            // after ICE_AGE_BLOCK_TICKS.
            rememberAndPlaceTemporary(realWorld, pos, state, flags, ICE_AGE_BLOCK_TICKS);
            return true;
        } catch (Throwable t) {
            logOnce("ice_age_temp_block", "Midnight temporary Ice Age block", t);
            return false;
        }
    }

    /**
     * True when pos is in the caster's block column, at feet level or one above. Example: a caster
     * at (10.7, 64.0, -3.2) occupies (10, 64, -4) and (10, 65, -4). Any lookup failure counts as
     * false.
     */
    private static boolean isCasterBodyBlock(Object user, Object pos) {
        try {
            int x = number(invokeNoArgAny(pos, "func_177958_n", "getX")).intValue();
            int y = number(invokeNoArgAny(pos, "func_177956_o", "getY")).intValue();
            int z = number(invokeNoArgAny(pos, "func_177952_p", "getZ")).intValue();
            if (x != floor(getX(user)) || z != floor(getZ(user))) return false;
            int feetY = floor(getY(user));
            return y == feetY || y == feetY + 1;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Places a temporary ice footing block directly under the caster.
     */
    private static void placeIceUnderFeet(Object user) {
        // Puts ice at floored (x, y - 1, z) with flags 3. It goes through the same temporary-block
        // tracking as Ice Age terrain, so it is restored on the same timer.
        try {
            Object world = findFieldValue(user, "field_70170_p");
            if (world == null) return;
            ClassLoader cl = user.getClass().getClassLoader();
            Class<?> blocks = Class.forName("net.minecraft.block.Blocks", false, cl);
            // getStaticField throws when the field is missing. The packed-ice line runs only when
            // the blue-ice field resolves to null.
            Object ice = getStaticField(blocks, "field_205164_gk", "BLUE_ICE");
            if (ice == null) ice = getStaticField(blocks, "field_150403_cj", "PACKED_ICE");
            if (ice == null) return;
            // Tries each block-state accessor name in turn to get the default state.
            Object iceState = invokeNoArgAny(ice, "func_176223_P", "defaultBlockState", "getDefaultState");
            Class<?> blockPosClass = Class.forName("net.minecraft.util.math.BlockPos", false, cl);
            rememberAndPlaceTemporary(world, newBlockPos(blockPosClass, floor(getX(user)), floor(getY(user)) - 1, floor(getZ(user))), iceState, 3, ICE_AGE_BLOCK_TICKS);
            System.out.println("[MinelioRagnirServerPatch] Midnight Ice Age placed its footing block under the caster.");
        } catch (Throwable t) {
            logOnce("ice_age_footing", "Midnight Ice Age footing block", t);
        }
    }

    /**
     * Looks up targets through MM's API, then removes the caster for Midnight users.
     */
    public static List<Object> getIceAgeTargets(Object ability, Object user, Object world, float range) {
        // Starts with an empty list, so a failed lookup gives no targets instead of null.
        List<Object> targets = Collections.emptyList();
        try {
            Object result = invokeCompatible(ability, new String[] { "getTargetsInArea" }, user, world, range);
            if (result instanceof List) targets = (List<Object>) result;
        } catch (Throwable t) {
            logOnce("ice_age_targets", "Midnight Ice Age target lookup", t);
            return targets;
        }

        try {
            // Non-Ratatoskr and client-side users get MM's list unchanged.
            if (user == null || !isRagnir(user) || isClient(user)) return targets;
            List<Object> filtered = new ArrayList<Object>(targets.size());
            // Identity comparison. It drops only the caster object itself and keeps every other
            // entity, including other players.
            for (Object target : targets) if (target != user) filtered.add(target);
            return filtered;
        } catch (Throwable t) {
            logOnce("ice_age_self_filter", "Midnight Ice Age self-freeze filter", t);
            return targets;
        }
    }

    /**
     * For a Ratatoskr user on the server, always returns true, including on failure, so the caller
     * treats Frost Walker as handled. Freezing is skipped while sneaking, in water, riding or
     * flying.
     */
    public static boolean handleFrostWalker(Object player) {
        if (player == null || !isRagnir(player) || isClient(player)) return false;
        try {
            if (isSneaking(player) || isInWater(player) || getVehicle(player) != null || isFlying(player)) return true;
            Number currentHealth = number(invokeNoArgAny(player, "func_110143_aJ", "getHealth"));
            Number maxHealth = number(invokeNoArgAny(player, "func_110138_aP", "getMaxHealth"));
            // Below one fifth of max health, no ice is made. Example: with max 20, health 3.9 is
            // under 4 and skips. A max of zero or less disables this check.
            if (maxHealth.floatValue() > 0.0F && currentHealth.floatValue() < maxHealth.floatValue() / 5.0F) return true;

            freezeWaterAroundFeet(player);
            return true;
        } catch (Throwable t) {
            logOnce("frost_walker", "Midnight Frost Walker bypass", t);
            return true;
        }
    }

    /**
     * Stores a fresh window, applies both movement effects, stops motion and starts the cooldown.
     * Example: max health 20 gives a total of 15, healed at 0.075 per tick.
     */
    private static void startCryostasis(Object ability, Object user) throws Exception {
        String key = entityKey(user);
        Number maxHealth = number(invokeNoArgAny(user, "func_110138_aP", "getMaxHealth"));
        float totalHeal = maxHealth.floatValue() * CRYOSTASIS_HEAL_FRACTION;
        // Zero, negative, NaN or infinite totals throw before any state is stored. Callers catch
        // this, log it, and then report the use as not handled.
        if (totalHeal <= 0.0F || Float.isNaN(totalHeal) || Float.isInfinite(totalHeal))
            throw new IllegalStateException("invalid max health for Cryostasis: " + maxHealth.floatValue());

        // put replaces any running window for the same key, so using it again restarts the full
        // 200 ticks.
        CRYOSTASIS.put(key, new CryostasisState(CRYOSTASIS_TICKS, totalHeal));

        // Two extra ticks of headroom so the effects outlast the 200-tick heal window.
        addMmEffect(user, "FROZEN", CRYOSTASIS_TICKS + 2, 0);
        // The second argument is the effect amplifier, 1 here against 0 for FROZEN.
        addMmEffect(user, "MOVEMENT_BLOCKED", CRYOSTASIS_TICKS + 2, 1);
        zeroMotion(user);
        // The cooldown starts at activation, not when the window ends.
        startCooldown(ability, user, CRYOSTASIS_COOLDOWN);

        System.out.println("[MinelioRagnirServerPatch] Cryostasis activated: 10s self-freeze, healing up to 75% max HP over the window.");
    }

    /**
     * One heal step per call. tickPlayer calls this once per player tick on the server.
     */
    private static void tickCryostasis(Object player) throws Exception {
        String key = entityKey(player);
        CryostasisState state = CRYOSTASIS.get(key);
        if (state == null) return;
        // isAlive treats an unknown result as alive, so only an explicit false ends the window
        // early.
        if (state.remainingTicks <= 0 || !isAlive(player)) {
            CRYOSTASIS.remove(key);
            return;
        }
        // Motion is cleared every tick, in addition to the effects, so the player stays in place
        // during the window.
        zeroMotion(player);
        // The per-tick amount always divides by the full window length, not by the ticks left. A
        // full window therefore heals exactly totalHeal.
        float eachTick = state.totalHeal / CRYOSTASIS_TICKS;
        if (eachTick > 0.0F) invokeCompatible(player, new String[] { "func_70691_i", "heal" }, eachTick);
        state.remainingTicks--;
        // The entry is removed on the tick that reaches zero, so a finished window does not cost
        // another lookup.
        if (state.remainingTicks <= 0) CRYOSTASIS.remove(key);
    }

    /**
     * Heals 1% of max health on game ticks that are multiples of 20 while the awakened form is
     * detected. Example: max 40 heals 0.4 once per 20 ticks.
     */
    private static void tickAwakened(Object player) throws Exception {
        if (!isAwakenedMidnightForm(player)) {
            removeAwakenedAttributes(player);
            return;
        }
        removeAwakenedAttributes(player);
        Object world = findFieldValue(player, "field_70170_p");
        if (world == null) return;
        // Timing comes from the world clock, not a counter per player, so every awakened player
        // heals on the same ticks.
        long gameTime = gameTime(world);
        // One percent of max health every 20 ticks.
        if (gameTime % 20L != 0L) return;
        Number maxHealth = number(invokeNoArgAny(player, "func_110138_aP", "getMaxHealth"));
        float heal = maxHealth.floatValue() * AWAKENED_REGEN_FRACTION;
        // A max health of zero or less skips the heal call.
        if (maxHealth.floatValue() > 0.0F)
            invokeCompatible(player, new String[] { "func_70691_i", "heal" }, heal);
    }

    /**
     * The key check is the devil fruit's current zoan point.
     */
    private static boolean isAwakenedMidnightForm(Object player) {
        // Requires three things together: a Ratatoskr user, an active form in
        // MidnightAwakenedHooks, and a zoan point that reads as ratatoskr_heavy.
        if (player == null || !isRagnir(player) || !isAwakenedFormActive(player)) return false;
        try {
            Object cap = getDevilFruitCapability(player);
            if (cap == null) return false;
            Object point = invokeNoArgAny(cap, "getZoanPoint");
            if (point == null) return false;
            // Trimmed and lowercased with Locale.ROOT, so "Ratatoskr_Heavy" or a namespaced
            // "mod:ratatoskr_heavy" also match.
            String id = String.valueOf(point).trim().toLowerCase(Locale.ROOT);
            return id.equals("ratatoskr_heavy") || id.endsWith(":ratatoskr_heavy");
        } catch (Throwable t) {
            logOnce("awakened_state", "Midnight awakening/form detection", t);
            return false;
        }
    }

    public static boolean canUseAwakenedForm(Object player) {
        return MidnightAwakenedHooks.canUse(player);
    }

    /**
     * Tracks start and stop of the Midnight awakened hybrid morph component.
     */
    public static void onMorphComponentStart(Object component, Object user, Object context) {
        // The morph component counts as the awakened one when any of its instance fields holds an
        // object of the awakened ability class.
        try {
            if (componentBelongsTo(component, AWAKENED_ABILITY_CLASS)) setAwakenedForm(user, true);
        } catch (Throwable t) {
            logOnce("awakened_form_start", "Midnight awakened hybrid start state", t);
        }
    }

    public static void onMorphComponentStop(Object component, Object user, Object context) {
        try {
            if (componentBelongsTo(component, AWAKENED_ABILITY_CLASS)) setAwakenedForm(user, false);
        } catch (Throwable t) {
            logOnce("awakened_form_stop", "Midnight awakened hybrid stop state", t);
        }
    }

    public static boolean isAwakenedFormActive(Object user) {
        return MidnightAwakenedHooks.isActive(user);
    }

    /**
     * Stopping the form on the server also strips any awakened modifiers at once, without waiting
     * for the next tick.
     */
    private static void setAwakenedForm(Object user, boolean active) throws Exception {
        if (user == null) return;
        if (active) {
            ACTIVE_AWAKENED_FORMS.add(user);
            return;
        }
        ACTIVE_AWAKENED_FORMS.remove(user);
        if (!isClient(user)) removeAwakenedAttributes(user);
    }

    /**
     * Returns true on the first non-static field whose runtime class name equals abilityClassName
     * exactly. An instance of a subclass of that ability does not match.
     */
    private static boolean componentBelongsTo(Object component, String abilityClassName) throws Exception {
        if (component == null) return false;
        // Fields may be declared in subclasses, so walk the whole hierarchy.
        for (Class<?> c = component.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields())
                if (!Modifier.isStatic(field.getModifiers())) {
                    // setAccessible lets the check read private fields. A field that refuses
                    // access throws out to the caller's catch.
                    field.setAccessible(true);
                    Object value = field.get(component);
                    if (value != null && abilityClassName.equals(value.getClass().getName())) return true;
                }
        }
        return false;
    }

    private static Object getDevilFruitCapability(Object player) throws Exception {
        // Loaded through the player's class loader without initialising the class. The static
        // get(player) call returns the capability object or null.
        Class<?> cap = Class.forName("xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability", false, player.getClass().getClassLoader());
        return invokeStaticCompatible(cap, "get", player);
    }

    /**
     * Each attribute is handled on its own, and failures are logged under a key that includes the
     * registry id. The player is marked as applied if at least one modifier was added.
     */
    private static void applyAwakenedAttributes(Object player) throws Exception {
        if (AWAKENED_ATTRIBUTES_APPLIED.contains(player)) return;
        boolean applied = false;
        for (AttributeDef def : AWAKENED_ATTRIBUTES) {
            try {
                Object instance = getAttributeInstance(player, def.registryId);
                if (instance == null) throw new IllegalStateException("attribute not found: " + def.registryId);
                // Remove first so re-applying does not collide on the modifier UUID.
                invokeCompatible(instance, new String[] { "func_188479_b", "removeModifier" }, def.uuid);
                Object modifier = newAttributeModifier(player.getClass().getClassLoader(), def);
                // Transient modifiers are the kind added through addTransientModifier.
                invokeCompatible(instance, new String[] { "func_233767_b_", "addTransientModifier" }, modifier);
                applied = true;
            } catch (Throwable t) {
                logOnce("awakened_attribute_" + def.registryId, "Midnight awakened attribute " + def.registryId, t);
            }
        }
        if (applied) AWAKENED_ATTRIBUTES_APPLIED.add(player);
    }

    private static void removeAwakenedAttributes(Object player) throws Exception {
        // Set.remove both checks and clears the mark, so modifiers are removed once per apply. A
        // second call returns at once.
        if (player == null || !AWAKENED_ATTRIBUTES_APPLIED.remove(player)) return;
        for (AttributeDef def : AWAKENED_ATTRIBUTES) {
            Object instance = getAttributeInstance(player, def.registryId);
            if (instance != null)
                invokeCompatible(instance, new String[] { "func_188479_b", "removeModifier" }, def.uuid);
        }
    }

    /**
     * Every tick, removes the modifier with the helper's MORPH_JUMP_BOOST_UUID from the
     * jump_height attribute. This cancels the morph's jump boost for Ratatoskr players.
     */
    private static void suppressMidnightMorphJump(Object player) throws Exception {
        Class<?> helperClass = Class.forName("xyz.pixelatedw.mineminenomi.api.helpers.AttributeHelper", false, player.getClass().getClassLoader());
        Object uuid = helperClass.getField("MORPH_JUMP_BOOST_UUID").get(null);
        Object jumpHeight = getAttributeInstance(player, "mineminenomi:generic.jump_height");
        // Returns quietly when the attribute does not resolve or the static field is not a UUID.
        if (jumpHeight == null || !(uuid instanceof UUID)) return;
        invokeCompatible(jumpHeight, new String[] { "func_188479_b", "removeModifier" }, uuid);
    }

    /**
     * Resolves the id through the Forge ATTRIBUTES registry using a ResourceLocation built from
     * the string. Returns null when the registry gives no attribute.
     */
    private static Object getAttributeInstance(Object player, String registryId) throws Exception {
        ClassLoader cl = player.getClass().getClassLoader();
        Class<?> forge = Class.forName("net.minecraftforge.registries.ForgeRegistries", false, cl);
        Object attributesRegistry = forge.getField("ATTRIBUTES").get(null);
        Class<?> rl = Class.forName("net.minecraft.util.ResourceLocation", false, cl);
        Object location = rl.getConstructor(String.class).newInstance(registryId);
        Object attribute = invokeCompatible(attributesRegistry, new String[] { "getValue", "func_82594_a" }, location);
        // Tries each attribute-getter name on the player, which gives that player's own attribute
        // instance.
        return attribute == null ? null : invokeCompatible(player, new String[] { "func_110148_a", "getAttribute" }, attribute);
    }

    private static Object newAttributeModifier(ClassLoader cl, AttributeDef def) throws Exception {
        Class<?> operationClass = Class.forName("net.minecraft.entity.ai.attributes.AttributeModifier$Operation", false, cl);
        @SuppressWarnings({ "unchecked", "rawtypes" })
        Object operation = Enum.valueOf((Class<? extends Enum>) operationClass.asSubclass(Enum.class), def.operation);
        Class<?> modifierClass = Class.forName("net.minecraft.entity.ai.attributes.AttributeModifier", false, cl);
        return modifierClass.getConstructor(UUID.class, String.class, double.class, operationClass).newInstance(def.uuid, def.label, def.amount, operation);
    }

    /**
     * Sends the devil fruit capability to the player and everyone tracking them, on game ticks
     * that are multiples of 20, for Ratatoskr users on the server.
     */
    private static void syncMidnightDevilFruitState(Object player) throws Exception {
        if (player == null || !isRagnir(player) || isClient(player)) return;
        Object world = findFieldValue(player, "field_70170_p");
        if (world == null || gameTime(world) % 20L != 0L) return;

        ClassLoader cl = player.getClass().getClassLoader();
        Class<?> capClass = Class.forName("xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability", false, cl);
        Object props = invokeStaticCompatible(capClass, "get", player);
        if (props == null) return;
        int entityId = number(invokeNoArgAny(player, "func_145782_y", "getId", "getEntityId")).intValue();
        Class<?> packetClass = Class.forName("xyz.pixelatedw.mineminenomi.packets.server.SSyncDevilFruitPacket", false, cl);
        Object packet = null;
        // Picks the first public two-argument constructor whose parameters accept the boxed
        // Integer id and the capability object.
        for (Constructor<?> c : packetClass.getConstructors())
            if (c.getParameterTypes().length == 2 && isAssignable(c.getParameterTypes()[0], entityId) && isAssignable(c.getParameterTypes()[1], props)) {
                packet = c.newInstance(entityId, props);
                break;
            }
        if (packet == null) throw new NoSuchMethodException("SSyncDevilFruitPacket(int, IDevilFruit)");
        Class<?> network = Class.forName("xyz.pixelatedw.mineminenomi.wypi.WyNetwork", false, cl);
        invokeStaticCompatible(network, "sendToAllTrackingAndSelf", packet, player);
    }

    /**
     * Loose boolean reading. Example: Boolean.TRUE and 2 give true, 0.5 truncates to 0 and gives
     * false, and " Yes " or "awakened" give true ignoring case.
     */
    private static boolean truthy(Object value) {
        if (value == null) return false;
        if (value instanceof Boolean) return ((Boolean) value).booleanValue();
        if (value instanceof Number) return ((Number) value).intValue() != 0;
        String s = String.valueOf(value).trim();
        return "true".equalsIgnoreCase(s) || "1".equals(s) || "yes".equalsIgnoreCase(s) || "awakened".equalsIgnoreCase(s);
    }

    /** Freezes every living entity within the Ice Age radius of the caster without starting a cooldown. */
    private static void castLivingEntityIceAgeNoCooldown(Object user) throws Exception {
        // Candidates come from a cube 128 blocks wide around the caster. The loop below cuts them
        // down to a true sphere.
        List<Object> targets = getNearbyEntities(user, ICE_AGE_RADIUS);
        ClassLoader cl = user.getClass().getClassLoader();
        Class<?> livingClass = Class.forName("net.minecraft.entity.LivingEntity", false, cl);
        Class<?> playerClass = Class.forName("net.minecraft.entity.player.PlayerEntity", false, cl);
        double x = getX(user), y = getY(user), z = getZ(user), radiusSq = ICE_AGE_RADIUS * ICE_AGE_RADIUS;
        int frozenPlayers = 0, frozenMobEntities = 0;

        for (Object target : targets) {
            // Skips null entries, the caster itself, and anything that is not a LivingEntity.
            if (target == null || target == user || !livingClass.isInstance(target)) continue;
            double dx = getX(target) - x, dy = getY(target) - y, dz = getZ(target) - z;
            // Compares squared distance with 4096. Example: a target 40 blocks out on each axis is
            // at 4800, so it sits inside the box but is skipped.
            if (dx * dx + dy * dy + dz * dz > radiusSq) continue;

            // 30-second freeze through MM's FROZEN and MOVEMENT_BLOCKED effects.
            addMmEffect(target, "FROZEN", ICE_AGE_FREEZE_TICKS, 0);
            addMmEffect(target, "MOVEMENT_BLOCKED", ICE_AGE_FREEZE_TICKS, 1);
            // The counts exist only for the summary line printed below.
            if (playerClass.isInstance(target)) frozenPlayers++;
            else frozenMobEntities++;
        }

        System.out.println("[MinelioRagnirServerPatch] Midnight Ice Age froze " + frozenPlayers + " player(s) and " + frozenMobEntities + " mob/living entit(ies) for 30s in a 64-block radius; Ice Age terrain is handled separately and restored after 30s.");
    }

    /**
     * Turns plain water around and under the player's feet into frosted ice. Every placed block is
     * tracked and melts back to water after 40 to 70 ticks.
     */
    private static void freezeWaterAroundFeet(Object player) throws Exception {
        Object world = findFieldValue(player, "field_70170_p");
        if (world == null) return;
        ClassLoader cl = player.getClass().getClassLoader();
        Class<?> blocks = Class.forName("net.minecraft.block.Blocks", false, cl);
        Object water = getStaticField(blocks, "field_150355_j", "WATER");
        Object frosted = getStaticField(blocks, "field_185778_de", "FROSTED_ICE");
        // Unlike placeIceUnderFeet, a null value for either block throws here, and
        // handleFrostWalker logs it.
        if (water == null || frosted == null) throw new IllegalStateException("could not resolve WATER/FROSTED_ICE");
        Object frostedState = invokeNoArgAny(frosted, "func_176223_P", "defaultBlockState", "getDefaultState");

        // y1 reads just below the feet and y2 one block lower. Example: standing at y 63.5 gives
        // 63 and 62, while y 63.0 gives 62 for both, so that layer is visited twice.
        int cx = floor(getX(player)), cz = floor(getZ(player)), y1 = floor(getY(player) - 0.20D), y2 = floor(getY(player) - 1.0D);
        Class<?> blockPosClass = Class.forName("net.minecraft.util.math.BlockPos", false, cl);
        for (int y : new int[] { y1, y2 }) {
            for (int x = -FROST_WALKER_RADIUS; x <= FROST_WALKER_RADIUS; x++) {
                for (int z = -FROST_WALKER_RADIUS; z <= FROST_WALKER_RADIUS; z++) {
                    // Of the 5 by 5 square, the four corners (x*x + z*z = 8) are dropped, leaving
                    // 21 cells per layer.
                    if (x * x + z * z > FROST_WALKER_RADIUS * FROST_WALKER_RADIUS + 1) continue;
                    Object pos = newBlockPos(blockPosClass, cx + x, y, cz + z);
                    Object current = invokeCompatible(world, new String[] { "func_180495_p", "getBlockState" }, pos);
                    // Only the water block itself matches, compared by identity. Cells already
                    // turned to frosted ice are not placed again, so their timers are not
                    // extended.
                    if (current != null && invokeNoArgAny(current, "func_177230_c", "getBlock") == water)
                        rememberAndPlaceTemporary(world, pos, frostedState, 3, FROST_MIN_MELT_TICKS + Math.abs(cx * 31 + cz * 17 + x * 13 + z * 7) % (FROST_MAX_MELT_TICKS - FROST_MIN_MELT_TICKS + 1));
                }
            }
        }
    }

    /**
     * Records what was there and when to restore it, then places the new state. A position already
     * tracked keeps its first original, so overlapping placements still restore the pre-ice block.
     */
    private static void rememberAndPlaceTemporary(Object world, Object pos, Object state, int flags, int duration) throws Exception {
        // The copy keeps the stored key position independent of the caller's object.
        Object immutablePos = copyBlockPos(pos);
        Object original = invokeCompatible(world, new String[] { "func_180495_p", "getBlockState" }, immutablePos);
        // No readable state means nothing is recorded and nothing is placed.
        if (original == null) return;
        long key = blockPosKey(immutablePos);
        // Duration is at least one tick, so an entry never expires on the tick it was made.
        long expiry = gameTime(world) + Math.max(1, duration);
        Map<Long, TempBlockState> worldMap = TEMP_BLOCKS.get(world);
        if (worldMap == null) {
            worldMap = new ConcurrentHashMap<Long, TempBlockState>();
            TEMP_BLOCKS.put(world, worldMap);
        }
        TempBlockState existing = worldMap.get(key);
        Object preserveOriginal = existing == null ? original : existing.originalState;
        worldMap.put(key, new TempBlockState(immutablePos, preserveOriginal, state, expiry));
        // Tries setBlockState, then setBlock, each with (pos, state, flags). Flags 3 is what every
        // internal caller passes.
        invokeCompatible(world, new String[] { "func_180501_a", "setBlockState", "setBlock" }, immutablePos, state, flags);
    }

    /**
     * Restores expired blocks for the player's world, at most once per game tick per world.
     */
    private static void tickTemporaryBlocks(Object player) throws Exception {
        Object world = findFieldValue(player, "field_70170_p");
        if (world == null) return;
        long gameTime = gameTime(world);
        // put returns the tick handled before. If it equals the current tick, another player
        // already drove this world on this tick.
        Long lastHandledTick = TEMP_BLOCK_LAST_TICK.put(world, Long.valueOf(gameTime));
        if (lastHandledTick != null && lastHandledTick.longValue() == gameTime) return;
        Map<Long, TempBlockState> worldMap = TEMP_BLOCKS.get(world);
        if (worldMap == null || worldMap.isEmpty()) return;

        // Cap the number of entries handled per tick.
        int budget = 512;
        // Iterates over a copy of the entries, so removals inside the loop do not disturb the
        // iteration.
        for (Map.Entry<Long, TempBlockState> entry : new ArrayList<Map.Entry<Long, TempBlockState>>(worldMap.entrySet())) {
            if (budget-- <= 0) break;
            TempBlockState state = entry.getValue();
            // Entries not yet due are skipped, but they still use up budget.
            if (state == null || state.restoreAt > gameTime) continue;
            // Only restore if the block we placed is still there; otherwise leave the position alone.
            Object current = invokeCompatible(world, new String[] { "func_180495_p", "getBlockState" }, state.pos);
            // Compares block types, not full states, so frosted ice that has changed its age
            // property still counts as ours.
            if (sameBlock(current, state.placedState))
                invokeCompatible(world, new String[] { "func_180501_a", "setBlockState", "setBlock" }, state.pos, state.originalState, 3);
            // The two-argument remove drops the entry only if it still holds this same state
            // object. A placement that replaced it meanwhile survives.
            worldMap.remove(entry.getKey(), state);
        }
        // Both per-world entries are dropped once a world has nothing pending, so the maps do not
        // keep idle worlds.
        if (worldMap.isEmpty()) {
            TEMP_BLOCKS.remove(world);
            TEMP_BLOCK_LAST_TICK.remove(world);
        }
    }

    /**
     * Two states match when their getBlock results are identical or equal. A null argument or any
     * lookup failure gives false.
     */
    private static boolean sameBlock(Object a, Object b) {
        if (a == null || b == null) return false;
        try {
            Object blockA = invokeNoArgAny(a, "func_177230_c", "getBlock");
            Object blockB = invokeNoArgAny(b, "func_177230_c", "getBlock");
            return blockA == blockB || (blockA != null && blockA.equals(blockB));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Tries each clock accessor in turn. If only getDayTime answers, that value is used as the
     * clock.
     */
    private static long gameTime(Object world) throws Exception {
        return number(invokeNoArgAny(world, "func_82737_E", "getGameTime", "getDayTime")).longValue();
    }

    /**
     * Builds a new BlockPos from the x, y and z read off pos, loading the class through pos's own
     * class loader.
     */
    private static Object copyBlockPos(Object pos) throws Exception {
        return newBlockPos(pos.getClass().getClassLoader().loadClass("net.minecraft.util.math.BlockPos"), number(invokeNoArgAny(pos, "func_177958_n", "getX")).intValue(), number(invokeNoArgAny(pos, "func_177956_o", "getY")).intValue(), number(invokeNoArgAny(pos, "func_177952_p", "getZ")).intValue());
    }

    /** Vanilla-style packed coordinate key (26 bits x, 26 bits z, 12 bits y). */
    private static long blockPosKey(Object pos) throws Exception {
        long x = number(invokeNoArgAny(pos, "func_177958_n", "getX")).longValue();
        long y = number(invokeNoArgAny(pos, "func_177956_o", "getY")).longValue();
        long z = number(invokeNoArgAny(pos, "func_177952_p", "getZ")).longValue();
        return ((x & 0x3ffffffL) << 38) | ((z & 0x3ffffffL) << 12) | (y & 0xfffL);
    }

    /**
     * Reads the ability's cooldownComponent field and calls startCooldown(user, cooldown). A
     * missing component throws to the caller.
     */
    private static void startCooldown(Object ability, Object user, float cooldown) throws Exception {
        Object component = findFieldValue(ability, "cooldownComponent");
        if (component == null) throw new IllegalStateException("IceAgeAbility cooldownComponent not found");
        invokeCompatible(component, new String[] { "startCooldown" }, user, Float.valueOf(cooldown));
    }

    /**
     * effectName must be a public static field on ModEffects. That field's get() result is the
     * effect passed to addEffectInstance.
     */
    private static void addMmEffect(Object entity, String effectName, int duration, int amplifier) throws Exception {
        Class<?> effects = Class.forName("xyz.pixelatedw.mineminenomi.init.ModEffects", false, entity.getClass().getClassLoader());
        Object regObj = effects.getField(effectName).get(null);
        Object effect = invokeNoArgAny(regObj, "get");
        addEffectInstance(entity, effect, duration, amplifier);
    }

    private static void addEffectInstance(Object entity, Object effect, int duration, int amplifier) throws Exception {
        Class<?> effectInstanceClass = Class.forName("net.minecraft.potion.EffectInstance", false, entity.getClass().getClassLoader());
        Object instance = null;
        // Picks the first public constructor that takes the effect plus two exact int parameters
        // (duration, amplifier).
        for (Constructor<?> c : effectInstanceClass.getConstructors()) {
            Class<?>[] p = c.getParameterTypes();
            if (p.length == 3 && isAssignable(p[0], effect) && p[1] == int.class && p[2] == int.class) {
                instance = c.newInstance(effect, Integer.valueOf(duration), Integer.valueOf(amplifier));
                break;
            }
        }
        if (instance == null) throw new NoSuchMethodException("EffectInstance(Effect,int,int)");
        invokeCompatible(entity, new String[] { "func_195064_c", "addEffect", "addPotionEffect" }, instance);
    }

    /**
     * Tries three lookups in turn: entities in the box near this entity, then LivingEntity
     * instances in the box, then a list field on the world that holds only players.
     */
    private static List<Object> getNearbyEntities(Object entity, double radius) throws Exception {
        Object world = findFieldValue(entity, "field_70170_p");
        if (world == null) return Collections.emptyList();
        ClassLoader cl = entity.getClass().getClassLoader();
        Class<?> aabb = Class.forName("net.minecraft.util.math.AxisAlignedBB", false, cl);
        Constructor<?> aabbConstructor = null;
        for (Constructor<?> c : aabb.getConstructors())
            if (c.getParameterTypes().length == 6) {
                aabbConstructor = c;
                break;
            }
        if (aabbConstructor == null) throw new NoSuchMethodException("AxisAlignedBB(double x6)");
        Object area = aabbConstructor.newInstance(getX(entity) - radius, getY(entity) - radius, getZ(entity) - radius, getX(entity) + radius, getY(entity) + radius, getZ(entity) + radius);

        try {
            Object result = invokeCompatible(world, new String[] { "func_72839_b", "getEntities" }, entity, area);
            // The result is copied, so callers never hold the world's own list.
            if (result instanceof List) return new ArrayList<Object>((List<Object>) result);
        } catch (Throwable ignored) {
            /* try a less restrictive world API */ }

        Class<?> livingClass = Class.forName("net.minecraft.entity.LivingEntity", false, cl);
        Class<?> playerClass = Class.forName("net.minecraft.entity.player.PlayerEntity", false, cl);
        try {
            // Accepts every entity, so the class argument alone narrows the result to living
            // entities.
            Predicate<Object> any = new Predicate<Object>() {
                @Override public boolean test(Object o) {
                    return true;
                }
            };
            Object result = invokeCompatible(world, new String[] { "func_217357_a", "getEntitiesOfClass" }, livingClass, area, any);
            if (result instanceof List) return new ArrayList<Object>((List<Object>) result);
        } catch (Throwable ignored) {
            /* field scan fallback below */ }

        // Fall back to a world list field that holds only players, preferring one that contains the entity.
        List<Object> fallback = null;
        for (Class<?> c = world.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!List.class.isAssignableFrom(f.getType())) continue;
                f.setAccessible(true);
                Object raw = f.get(world);
                if (!(raw instanceof List)) continue;
                List<Object> list = (List<Object>) raw;
                if (list.isEmpty()) continue;
                boolean allPlayers = true, containsEntity = false;
                for (Object item : list) {
                    if (item == entity) containsEntity = true;
                    // Null items are allowed, and the first non-player item rules the field out.
                    if (item != null && !playerClass.isInstance(item)) {
                        allPlayers = false;
                        break;
                    }
                }
                if (allPlayers) {
                    // A players-only list that contains this entity wins at once. Otherwise the
                    // first players-only list found is kept as the fallback.
                    if (containsEntity) return new ArrayList<Object>(list);
                    if (fallback == null) fallback = new ArrayList<Object>(list);
                }
            }
        }
        return fallback == null ? Collections.<Object>emptyList() : fallback;
    }

    /**
     * Any failure in the fruit check is logged once and counts as not Ratatoskr.
     */
    private static boolean isRagnir(Object player) {
        try {
            return RagnirHooks.isRagnir(player);
        } catch (Throwable t) {
            logOnce("fruit_check", "Midnight Ratatoskr fruit check", t);
            return false;
        }
    }

    /**
     * Reads the world's remote-side boolean field. A missing world, missing field or failure
     * counts as server side.
     */
    private static boolean isClient(Object entity) {
        try {
            Object world = findFieldValue(entity, "field_70170_p");
            if (world == null) return false;
            Object remote = findFieldValue(world, "field_72995_K");
            return Boolean.TRUE.equals(remote);
        } catch (Throwable ignored) {
            return false;
        }
    }
    /**
     * Tries each sneak accessor name in turn. Only an explicit Boolean.TRUE counts as sneaking.
     */
    private static boolean isSneaking(Object player) throws Exception {
        Object value = invokeNoArgAny(player, "func_213453_ef", "isShiftKeyDown", "isCrouching", "isSneaking");
        return Boolean.TRUE.equals(value);
    }

    private static boolean isInWater(Object player) throws Exception {
        return Boolean.TRUE.equals(invokeNoArgAny(player, "func_70090_H", "isInWater"));
    }

    private static Object getVehicle(Object player) throws Exception {
        return invokeNoArgAny(player, "func_184187_bx", "getVehicle", "getRidingEntity");
    }

    /**
     * Reads the flying flag from the player's abilities object. Any missing piece counts as not
     * flying.
     */
    private static boolean isFlying(Object player) {
        try {
            Object abilities = findFieldValue(player, "field_71075_bZ");
            if (abilities == null) return false;
            Object value = findFieldValue(abilities, "field_75100_b");
            return Boolean.TRUE.equals(value);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Only an explicit Boolean.FALSE counts as dead. An unknown answer keeps the player treated as
     * alive.
     */
    private static boolean isAlive(Object entity) {
        try {
            Object value = invokeNoArgAny(entity, "func_70089_S", "isAlive");
            return !Boolean.FALSE.equals(value);
        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * Uses the static zero vector when it resolves, otherwise constructs (0, 0, 0), then sets it
     * as the entity's movement.
     */
    private static void zeroMotion(Object entity) {
        try {
            Class<?> vec = Class.forName("net.minecraft.util.math.vector.Vector3d", false, entity.getClass().getClassLoader());
            Object zero = null;
            try {
                zero = vec.getField("field_186680_a").get(null);
            } catch (Throwable ignored) {
                /* construct below */ }
            if (zero == null) zero = vec.getConstructor(double.class, double.class, double.class).newInstance(0.0D, 0.0D, 0.0D);
            invokeCompatible(entity, new String[] { "func_213317_d", "setDeltaMovement", "setMotion" }, zero);
        } catch (Throwable t) {
            logOnce("zero_motion", "Cryostasis motion lock", t);
        }
    }

    private static Object newBlockPos(Class<?> blockPos, int x, int y, int z) throws Exception {
        // Fall back to the double constructor when no int constructor exists.
        try {
            return blockPos.getConstructor(int.class, int.class, int.class).newInstance(Integer.valueOf(x), Integer.valueOf(y), Integer.valueOf(z));
        } catch (NoSuchMethodException ignored) {
            return blockPos.getConstructor(double.class, double.class, double.class).newInstance(Double.valueOf(x), Double.valueOf(y), Double.valueOf(z));
        }
    }

    /**
     * Returns the first public static field found under any of the names. It throws
     * NoSuchFieldException when none resolves, and it never returns null for a missing field.
     */
    private static Object getStaticField(Class<?> owner, String... names) throws Exception {
        for (String name : names) {
            try {
                Field f = owner.getField(name);
                if (Modifier.isStatic(f.getModifiers())) return f.get(null);
            } catch (NoSuchFieldException ignored) {
                /* try next */ }
        }
        throw new NoSuchFieldException(owner.getName() + " " + Arrays.toString(names));
    }

    private static double getX(Object entity) throws Exception {
        return number(invokeNoArgAny(entity, "func_226277_ct_", "getX")).doubleValue();
    }

    private static double getY(Object entity) throws Exception {
        return number(invokeNoArgAny(entity, "func_226278_cu_", "getY")).doubleValue();
    }

    private static double getZ(Object entity) throws Exception {
        return number(invokeNoArgAny(entity, "func_226281_cx_", "getZ")).doubleValue();
    }

    /**
     * The cast truncates toward zero, so negatives are corrected. Example: -0.5 casts to 0 and
     * becomes -1, while -2.0 stays -2.
     */
    private static int floor(double v) {
        int i = (int) v;
        return v < i ? i - 1 : i;
    }

    /**
     * The UUID string when one is available. Otherwise an identity hash, which is tied to that
     * object instance only.
     */
    private static String entityKey(Object entity) {
        try {
            Object uuid = invokeNoArgAny(entity, "func_110124_au", "getUUID", "getUniqueID");
            if (uuid instanceof UUID) return uuid.toString();
            if (uuid != null) return String.valueOf(uuid);
        } catch (Throwable ignored) {
            /* identity hash below */ }
        return Integer.toHexString(System.identityHashCode(entity));
    }

    /**
     * Throws for null or non-numeric results, so callers never unbox a missing value.
     */
    private static Number number(Object value) {
        if (!(value instanceof Number)) throw new IllegalArgumentException("expected Number, got " + value);
        return (Number) value;
    }

    /**
     * Tries each name in order. Any exception, including one thrown by the invoked method, moves
     * on to the next name, and the last one is rethrown.
     */
    private static Object invokeNoArgAny(Object target, String... names) throws Exception {
        Exception last = null;
        for (String name : names) {
            try {
                Method m = findMethod(target.getClass(), name, new Object[0]);
                m.setAccessible(true);
                return m.invoke(target);
            } catch (Exception e) {
                last = e;
            }
        }
        if (last != null) throw last;
        throw new NoSuchMethodException(Arrays.toString(names));
    }

    /**
     * Same fallback as invokeNoArgAny, but matches each name against the runtime types of args
     * through findMethod.
     */
    private static Object invokeCompatible(Object target, String[] names, Object... args) throws Exception {
        Exception last = null;
        for (String name : names) {
            try {
                Method m = findMethod(target.getClass(), name, args);
                m.setAccessible(true);
                return m.invoke(target, args);
            } catch (Exception e) {
                last = e;
            }
        }
        if (last != null) throw last;
        throw new NoSuchMethodException(Arrays.toString(names));
    }

    private static Object invokeStaticCompatible(Class<?> c, String name, Object... args) throws Exception {
        Method m = findMethod(c, name, args);
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    /**
     * Walks the class and its superclasses using declared methods, so private members match and
     * the most derived class is searched first. Methods declared only on interfaces are not
     * searched.
     */
    private static Method findMethod(Class<?> c, String name, Object[] args) throws NoSuchMethodException {
        for (Class<?> cur = c; cur != null; cur = cur.getSuperclass())
            for (Method m : cur.getDeclaredMethods()) {
                if (!m.getName().equals(name)) continue;
                Class<?>[] p = m.getParameterTypes();
                if (p.length != args.length) continue;
                boolean ok = true;
                for (int i = 0; i < p.length; i++)
                    if (!isAssignable(p[i], args[i])) {
                        ok = false;
                        break;
                    }
                if (ok) return m;
            }
        throw new NoSuchMethodException(c.getName() + "#" + name + "/" + args.length);
    }

    /**
     * A null value matches any reference parameter. A primitive int accepts Integer, Short or Byte
     * boxes, and long, float or double accept any Number box.
     */
    private static boolean isAssignable(Class<?> type, Object value) {
        if (value == null) return !type.isPrimitive();
        Class<?> vc = value.getClass();
        if (!type.isPrimitive()) return type.isAssignableFrom(vc);
        if (type == boolean.class) return vc == Boolean.class;
        if (type == byte.class) return vc == Byte.class;
        if (type == short.class) return vc == Short.class || vc == Byte.class;
        if (type == int.class) return vc == Integer.class || vc == Short.class || vc == Byte.class;
        if (type == long.class) return Number.class.isAssignableFrom(vc);
        if (type == float.class) return Number.class.isAssignableFrom(vc);
        if (type == double.class) return Number.class.isAssignableFrom(vc);
        if (type == char.class) return vc == Character.class;
        return false;
    }

    /**
     * Searches declared fields up the hierarchy. Returns null for a null target or a missing field
     * instead of throwing.
     */
    private static Object findFieldValue(Object target, String name) throws Exception {
        if (target == null) return null;
        Class<?> c = target.getClass();
        while (c != null) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException ignored) {
                c = c.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Prints only the first failure for each key, with the exception class and message but no
     * stack trace.
     */
    private static void logOnce(String key, String what, Throwable t) {
        if (!LOGGED.add(key)) return;
        System.err.println("[MinelioRagnirServerPatch] WARNING: " + what + " failed: " + t.getClass().getName() + ": " + String.valueOf(t.getMessage()));
    }

    /**
     * Mutable counter for one Cryostasis window. tickCryostasis decrements remainingTicks, and
     * totalHeal stays fixed.
     */
    private static final class CryostasisState {
        int remainingTicks;
        final float totalHeal;

        CryostasisState(int remainingTicks, float totalHeal) {
            this.remainingTicks = remainingTicks;
            this.totalHeal = totalHeal;
        }
    }

    /**
     * One awakened modifier: the attribute registry id, the fixed modifier UUID, its label, the
     * amount and the operation constant name.
     */
    private static final class AttributeDef {
        final String registryId;
        final UUID uuid;
        final String label;
        final double amount;
        final String operation;

        AttributeDef(String registryId, String uuid, String label, double amount, String operation) {
            this.registryId = registryId;
            this.uuid = UUID.fromString(uuid);
            this.label = label;
            this.amount = amount;
            this.operation = operation;
        }
    }

    /**
     * One tracked temporary block. originalState is the block before the first tracked placement,
     * placedState is what must still be there for the restore to happen, and restoreAt is the game
     * tick it becomes due.
     */
    private static final class TempBlockState {
        final Object pos;
        final Object originalState;
        final Object placedState;
        final long restoreAt;

        TempBlockState(Object pos, Object originalState, Object placedState, long restoreAt) {
            this.pos = pos;
            this.originalState = originalState;
            this.placedState = placedState;
            this.restoreAt = restoreAt;
        }
    }
}
