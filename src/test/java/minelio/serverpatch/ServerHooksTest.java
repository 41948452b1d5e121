/*
 * Drives the server-side patch hooks for immortality, the Oni awakening and the Ragnir frost
 * abilities, then reads their effects back from players, mobs, blocks, cooldowns and continuity.
 * Each test calls the hooks directly, in the order the patched classes would call them.
 * FrostAbility records the range it is asked for and Reserve adds up the energy it is paid, so the
 * tests can see what a hook passed on. The helper ragnir joins a player who has eaten the Ragnir
 * fruit, mob spawns a living entity, and later jumps game time and runs one player tick so that
 * timed restorations fire. The cooldown helper reaches the private cooldown component of any
 * ability.
 */
package minelio.serverpatch;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.potion.Effects;
import net.minecraft.util.DamageSource;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.fml.loading.GameHost;
import net.mrmagicalcart.cartaddon.abilities.oni.OniAwakeningAbility;
import net.mrmagicalcart.cartaddon.init.CartAbilities;
import net.mrmagicalcart.cartaddon.init.CartEffects;
import minelio.ragnir.RagnirHooks;
import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCategory;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.components.ChargeComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.ContinuousComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.CooldownComponent;
import xyz.pixelatedw.mineminenomi.init.ModEffects;

class ServerHooksTest {
    /** A Mine Mine no Mi frost ability as the patched Ice Age and Freeze Over classes hand it over: charge, continuity, cooldown, area targets. */
    static final class FrostAbility extends Ability {
        /**
         * The factory builds a FrostAbility from the core, so each createAbility call in the tests
         * gets fresh charge and continuous components.
         */
        static final AbilityCore<FrostAbility> CORE = new AbilityCore.Builder<FrostAbility>("Test Frost", AbilityCategory.DEVIL_FRUITS, c -> new FrostAbility(c)).build();
        /**
         * The hooks drive Ice Age charging through this component, and the tests tick it by hand
         * to reach a given fraction of the charge.
         */
        final ChargeComponent chargeComponent = new ChargeComponent(this);
        final ContinuousComponent continuousComponent = new ContinuousComponent(this);
        /**
         * Set only by the two-argument lookup, so a test can read back the radius a hook actually
         * requested.
         */
        float lastRange;

        FrostAbility(AbilityCore<FrostAbility> core) { super(core); }

        public List<Entity> getTargetsInArea(LivingEntity user, World world, float range) {
            List<Entity> out = new ArrayList<>();
            // Keeps every entity in the world whose func_70092_e value at the user's coordinates
            // is at most range * range, so a range of 10 admits values up to 100.
            for (Entity e : world.entities()) if (e.func_70092_e(user.func_226277_ct_(), user.func_226278_cu_(), user.func_226281_cx_()) <= range * range) out.add(e);
            return out;
        }

        public List<Entity> getTargetsInArea(LivingEntity user, float range) {
            // The range is recorded before delegating, so it holds what the hook passed in, for
            // example 100 when the Ragnir widening applies.
            lastRange = range;
            return getTargetsInArea(user, user.field_70170_p, range);
        }
    }

    /** The immortality ability's reserve, as the patched heal path charges it. */
    static final class Reserve {
        double energy;

        /**
         * The entity is ignored and amounts are simply summed, so the total is exactly what the
         * heal path charged.
         */
        public void addEnergy(LivingEntity entity, double amount) { energy += amount; }
    }

    /**
     * Reads the field declared on Ability, so it works for any subclass. A missing field or denied
     * access is turned into an AssertionError, which fails the test instead of forcing a checked
     * exception on every caller.
     */
    static CooldownComponent cooldown(Ability ability) {
        try {
            Field f = Ability.class.getDeclaredField("cooldownComponent");
            f.setAccessible(true);
            return (CooldownComponent) f.get(ability);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Drains the player after eating and placing, at height 64 with zero yaw and pitch. Tests
     * choose x and z far apart so that one test's ice, targets and footing never reach another's.
     */
    static ServerPlayerEntity ragnir(String name, double x, double z) {
        ServerPlayerEntity p = GameHost.join(name);
        CartAbilities.RISU_RISU_NO_MI_MODEL_RAGNIR.eat(p);
        p.func_70012_b(x, 64, z, 0F, 0F);
        GameHost.drain(p);
        return p;
    }

    /**
     * Uses the same height 64 as ragnir, so the distances between a caster and its mobs are purely
     * horizontal.
     */
    static LivingEntity mob(World world, double x, double z) {
        LivingEntity e = new LivingEntity(world);
        e.func_70012_b(x, 64, z, 0F, 0F);
        world.func_217376_c(e);
        return e;
    }

    /**
     * A single tickPlayer call after the time jump is enough for hooks that compare stored expiry
     * times with the game time, so no tick loop is needed.
     */
    static void later(World world, long ticks, Object player) {
        world.setGameTime(world.func_82737_E() + ticks);
        MidnightGameplayHooks.tickPlayer(player);
    }

    /**
     * Checks three things: the invulnerability countdown, charging that depends on a heal which
     * really raised health and is paid only to the tracked reserve, and the filter on damage
     * amounts.
     */
    @Test
    void immortalityCountsDownAndChargesOnlyAfterARealHeal() {
        GameHost.start();
        ServerPlayerEntity p = GameHost.join("Immortal");
        // Starting at 1 shows the floor: two ticks must leave 0 rather than going below it.
        p.invulnerableTime = 1;
        ImmortalityServerHooks.tickInvulnerability(p);
        ImmortalityServerHooks.tickInvulnerability(p);
        assertEquals(0, p.invulnerableTime);

        Reserve reserve = new Reserve(), other = new Reserve();
        p.func_70606_j(10F);
        // healTracked ties the heal to this reserve, and chargeAfterSuccessfulHeal pays it
        // afterwards: 10 + 4 = 14 health, so 2.5 energy is added.
        ImmortalityServerHooks.healTracked(p, 4F, reserve);
        ImmortalityServerHooks.chargeAfterSuccessfulHeal(reserve, p, 2.5D);
        assertEquals(14F, p.func_110143_aJ());
        assertEquals(2.5D, reserve.energy);

        // At 20 health the tracked heal does not count, so the following charge adds nothing. The
        // next real heal is tracked for reserve but charged to other, and other gets nothing
        // because it was not the tracked reserve.
        p.func_70606_j(20F);
        ImmortalityServerHooks.healTracked(p, 4F, reserve);
        ImmortalityServerHooks.chargeAfterSuccessfulHeal(reserve, p, 2.5D);
        p.func_70606_j(10F);
        ImmortalityServerHooks.healTracked(p, 4F, reserve);
        ImmortalityServerHooks.chargeAfterSuccessfulHeal(other, p, 2.5D);
        assertEquals(2.5D, reserve.energy);
        assertEquals(0D, other.energy);

        // Only finite amounts above zero pass: 0.5 does, while zero, NaN and positive infinity do
        // not.
        assertTrue(ImmortalityServerHooks.isPositiveDamage(0.5F));
        assertFalse(ImmortalityServerHooks.isPositiveDamage(0F));
        assertFalse(ImmortalityServerHooks.isPositiveDamage(Float.NaN));
        assertFalse(ImmortalityServerHooks.isPositiveDamage(Float.POSITIVE_INFINITY));
    }

    /**
     * Both players trigger with 20, but after 20 ticks only the owner's ability is still
     * continuous, and automaticStop leaves it on while still stopping the non-owner's. A requested
     * cooldown of 2000 becomes 750 for the owner only.
     */
    @Test
    void oniAwakeningRunsWithoutLimitOrStopForItsOwnerOnly() throws Exception {
        GameHost.start();
        ServerPlayerEntity owner = GameHost.join("Stormvale"), other = GameHost.join("OniOther");
        OniAwakeningAbility mine = OniAwakeningAbility.INSTANCE.createAbility(), theirs = OniAwakeningAbility.INSTANCE.createAbility();
        // The component is private in OniAwakeningAbility, so it is read by reflection from each
        // of the two separate instances.
        Field f = OniAwakeningAbility.class.getDeclaredField("continuousComponent");
        f.setAccessible(true);
        ContinuousComponent ownerOn = (ContinuousComponent) f.get(mine), otherOn = (ContinuousComponent) f.get(theirs);
        OniAwakeningServerHooks.trigger(ownerOn, owner, 20F);
        OniAwakeningServerHooks.trigger(otherOn, other, 20F);
        for (int i = 0; i < 20; i++) {
            ownerOn.tick(owner);
            otherOn.tick(other);
        }
        assertTrue(ownerOn.isContinuous());
        assertFalse(otherOn.isContinuous());
        // The non-owner's ability is triggered again here so that automaticStop is shown to stop a
        // running non-owner ability.
        OniAwakeningServerHooks.trigger(otherOn, other, 20F);
        OniAwakeningServerHooks.automaticStop(ownerOn, owner);
        OniAwakeningServerHooks.automaticStop(otherOn, other);
        assertTrue(ownerOn.isContinuous());
        assertFalse(otherOn.isContinuous());

        OniAwakeningServerHooks.startCooldown(cooldown(mine), owner, 2000F);
        OniAwakeningServerHooks.startCooldown(cooldown(theirs), other, 2000F);
        assertEquals(750F, cooldown(mine).getCooldown());
        assertEquals(2000F, cooldown(theirs).getCooldown());
    }

    @Test
    void ragnirMeleeFrostSkipsCancelledEmptyAndSelfHits() {
        ServerPlayerEntity attacker = ragnir("PatchFrost", 0, 0);
        ServerPlayerEntity hit = GameHost.join("PatchHit"), cancelled = GameHost.join("PatchCancelled"), empty = GameHost.join("PatchEmpty");
        // Four cases share one melee source: a plain hit, a cancelled event, an event with zero
        // damage, and the attacker hitting itself.
        DamageSource melee = DamageSource.func_76365_a(attacker);
        Ragnir120ServerHooks.onLivingHurt(melee, hit);
        LivingHurtEvent stopped = new LivingHurtEvent(cancelled, melee, 3F);
        stopped.setCanceled(true);
        Ragnir120ServerHooks.onLivingHurt(melee, cancelled, stopped);
        Ragnir120ServerHooks.onLivingHurt(melee, empty, new LivingHurtEvent(empty, melee, 0F));
        Ragnir120ServerHooks.onLivingHurt(melee, attacker);
        // A counted hit must apply FLASH_FREEZE, FROSTBITE and Effects.field_76421_d together. The
        // cancelled, empty and self-hit cases must get no FLASH_FREEZE.
        assertTrue(hit.func_70644_a(CartEffects.FLASH_FREEZE.get()) && hit.func_70644_a(ModEffects.FROSTBITE.get()) && hit.func_70644_a(Effects.field_76421_d));
        assertFalse(cancelled.func_70644_a(CartEffects.FLASH_FREEZE.get()));
        assertFalse(empty.func_70644_a(CartEffects.FLASH_FREEZE.get()));
        assertFalse(attacker.func_70644_a(CartEffects.FLASH_FREEZE.get()));
    }

    @Test
    void patchedTickRestoresRememberedIce() {
        ServerPlayerEntity p = ragnir("PatchIce", 0, 0);
        World world = p.field_70170_p;
        BlockPos pos = new BlockPos(400, 60, 400);
        // The position is remembered before the block is set. 1200 ticks later the temporary-ice
        // tick has put Blocks.field_150350_a there.
        RagnirHooks.rememberTemporaryIce(p, pos);
        world.func_180501_a(pos, Blocks.field_185778_de.func_176223_P(), 3);
        world.setGameTime(world.func_82737_E() + 1200);
        Ragnir120ServerHooks.tickTemporaryIce(p);
        assertSame(Blocks.field_150350_a, world.func_180495_p(pos).func_177230_c());
    }

    @Test
    void cryostasisFreezesTheSneakingCasterAndHealsThreeQuartersOverTenSeconds() {
        ServerPlayerEntity p = ragnir("Cryo", 500, 500);
        FrostAbility iceAge = FrostAbility.CORE.createAbility();
        // A caster who is not sneaking gets false, which leaves the ability to its normal use.
        assertFalse(MidnightGameplayHooks.handleIceAgeUse(iceAge, p, null));
        p.func_226284_e_(true);
        p.func_70606_j(2F);
        // While sneaking at 2 health, the use is taken over: FROZEN for 202 ticks, movement
        // blocked, and a cooldown of 1200.
        assertTrue(MidnightGameplayHooks.handleIceAgeUse(iceAge, p, null));
        assertEquals(202, p.func_70660_b(ModEffects.FROZEN.get()).func_76459_b());
        assertTrue(p.func_70644_a(ModEffects.MOVEMENT_BLOCKED.get()));
        assertEquals(1200F, cooldown(iceAge).getCooldown());
        // 250 ticks is past the 200 ticks of ten seconds, so the whole heal has landed: 2 + 15 =
        // 17.
        for (int i = 0; i < 250; i++) MidnightGameplayHooks.tickPlayer(p);
        assertEquals(17F, p.func_110143_aJ(), 1e-3);

        FrostAbility freezeOver = FrostAbility.CORE.createAbility();
        // Because the caster is still sneaking, Freeze Over also goes the cryostasis way: it
        // returns true, gets the 1200 cooldown and is left off.
        assertTrue(MidnightGameplayHooks.handleFreezeOverUse(freezeOver, p, null));
        assertEquals(1200F, cooldown(freezeOver).getCooldown());
        assertFalse(freezeOver.continuousComponent.isContinuous());
    }

    @Test
    void iceAgeAtHalfChargeFreezesLivingWithin64BlocksOnceAndSetsTemporaryFooting() {
        ServerPlayerEntity caster = ragnir("IceAgeCaster", 1000, 1000);
        World world = caster.field_70170_p;
        LivingEntity near = mob(world, 1040, 1000), far = mob(world, 1070, 1000);
        FrostAbility iceAge = FrostAbility.CORE.createAbility();
        // The caster is not sneaking, so this use does not freeze the caster and charging proceeds
        // normally.
        MidnightGameplayHooks.handleIceAgeUse(iceAge, caster, null);
        iceAge.chargeComponent.startCharging(10F);
        // Four ticks of a 10-tick charge are still below half, so the first check must freeze
        // nothing. The fifth tick reaches 5 of 10.
        for (int i = 0; i < 4; i++) iceAge.chargeComponent.tick();
        MidnightGameplayHooks.tickIceAgeCharge(iceAge, caster);
        assertFalse(near.func_70644_a(ModEffects.FROZEN.get()));
        iceAge.chargeComponent.tick();
        MidnightGameplayHooks.tickIceAgeCharge(iceAge, caster);
        // The near mob, 40 blocks away, is frozen for 600 ticks. The far mob at 70 blocks lies
        // outside 64, and the caster is spared.
        assertEquals(600, near.func_70660_b(ModEffects.FROZEN.get()).func_76459_b());
        assertTrue(near.func_70644_a(ModEffects.MOVEMENT_BLOCKED.get()));
        assertFalse(far.func_70644_a(ModEffects.FROZEN.get()));
        assertFalse(caster.func_70644_a(ModEffects.FROZEN.get()));
        // The block under the caster's feet, at y 63, becomes Blocks.field_205164_gk.
        BlockPos footing = new BlockPos(1000, 63, 1000);
        assertSame(Blocks.field_205164_gk, world.func_180495_p(footing).func_177230_c());

        // A mob only 10 blocks away that is added after the burst stays unfrozen on the next
        // charge tick, which shows the burst fires once per charge.
        LivingEntity late = mob(world, 1010, 1000);
        MidnightGameplayHooks.tickIceAgeCharge(iceAge, caster);
        assertFalse(late.func_70644_a(ModEffects.FROZEN.get()));
        MidnightGameplayHooks.finishIceAgeCharge(iceAge, caster);
        // Finishing the charge sets a cooldown of 2400, twice the 1200 of cryostasis.
        assertEquals(2400F, cooldown(iceAge).getCooldown());

        later(world, 600, caster);
        assertSame(Blocks.field_150350_a, world.func_180495_p(footing).func_177230_c());
    }

    @Test
    void iceAgeBlocksAreTemporaryAndSpareTheCaster() {
        ServerPlayerEntity caster = ragnir("IceAgeBlocks", 2000, 2000);
        World world = caster.field_70170_p;
        BlockState ice = Blocks.field_150403_cj.func_176223_P();
        BlockPos beside = new BlockPos(2003, 64, 2000), head = new BlockPos(2000, 65, 2000);
        // Placement reports true in both places, but the block at the caster's head height (y 65
        // above the caster at 64) stays Blocks.field_150350_a. The block 3 blocks east is placed.
        assertTrue(MidnightGameplayHooks.placeIceAgeBlock(caster, beside, ice, 3, null));
        assertTrue(MidnightGameplayHooks.placeIceAgeBlock(caster, head, ice, 3, null));
        assertSame(ice, world.func_180495_p(beside));
        assertSame(Blocks.field_150350_a, world.func_180495_p(head).func_177230_c());
        // The ice lasts exactly 600 ticks: it is still there after 599 and gone after one more.
        later(world, 599, caster);
        assertSame(ice, world.func_180495_p(beside));
        later(world, 1, caster);
        assertSame(Blocks.field_150350_a, world.func_180495_p(beside).func_177230_c());

        ServerPlayerEntity plain = GameHost.join("IceAgeBlocksPlain");
        BlockPos byPlain = new BlockPos(2010, 64, 2000);
        // A plain player's placement is not cleared by the Ragnir caster's tick, even after 600
        // ticks.
        assertTrue(MidnightGameplayHooks.placeIceAgeBlock(plain, byPlain, ice, 3, null));
        later(world, 600, caster);
        assertSame(ice, world.func_180495_p(byPlain));

        // A true flag passes straight through. A false flag is turned into true only for the
        // Ragnir caster.
        assertTrue(MidnightGameplayHooks.allowIceAgeCandidate(false, caster));
        assertFalse(MidnightGameplayHooks.allowIceAgeCandidate(false, GameHost.join("IceAgeCandidate")));
        assertTrue(MidnightGameplayHooks.allowIceAgeCandidate(true, GameHost.join("IceAgeCandidate")));
    }

    @Test
    void iceAgeAndFreezeOverTargetsLeaveOutTheRagnirCasterAndWidenFreezeOver() {
        ServerPlayerEntity caster = ragnir("TargetCaster", 2500, 2500);
        ServerPlayerEntity plain = GameHost.join("TargetPlain");
        plain.func_70012_b(2500, 64, 2600, 0F, 0F);
        LivingEntity near = mob(caster.field_70170_p, 2505, 2500);
        FrostAbility ability = FrostAbility.CORE.createAbility();
        // Ice Age targets leave out the Ragnir caster but keep a plain user in its own list.
        List<Object> iceAge = MidnightGameplayHooks.getIceAgeTargets(ability, caster, caster.field_70170_p, 10F);
        assertTrue(iceAge.contains(near));
        assertFalse(iceAge.contains(caster));
        assertTrue(MidnightGameplayHooks.getIceAgeTargets(ability, plain, plain.field_70170_p, 10F).contains(plain));

        // For the Ragnir caster, Freeze Over's range of 10 becomes 100, so the plain player
        // exactly 100 blocks away is included. The plain user's call keeps 10.
        assertTrue(MidnightGameplayHooks.getFreezeOverTargets(ability, caster, 10F).contains(plain));
        assertEquals(100F, ability.lastRange);
        MidnightGameplayHooks.getFreezeOverTargets(ability, plain, 10F);
        assertEquals(10F, ability.lastRange);
    }

    @Test
    void freezeOverTogglesForSixtySecondsForRagnirOnly() {
        ServerPlayerEntity p = ragnir("FreezeOver", 2700, 2700);
        FrostAbility ability = FrostAbility.CORE.createAbility();
        // The first use switches Freeze Over on. It is still on after 1199 ticks and off at tick
        // 1200, sixty seconds at 20 ticks each.
        assertTrue(MidnightGameplayHooks.handleFreezeOverUse(ability, p, null));
        assertTrue(ability.continuousComponent.isContinuous());
        for (int i = 0; i < 1199; i++) ability.continuousComponent.tick(p);
        assertTrue(ability.continuousComponent.isContinuous());
        ability.continuousComponent.tick(p);
        assertFalse(ability.continuousComponent.isContinuous());
        // This use switches it back on, so the next use tests switching off, which still returns
        // true.
        MidnightGameplayHooks.handleFreezeOverUse(ability, p, null);
        assertTrue(MidnightGameplayHooks.handleFreezeOverUse(ability, p, null));
        assertFalse(ability.continuousComponent.isContinuous());
        // A plain player's use returns false and leaves the ability as it was.
        assertFalse(MidnightGameplayHooks.handleFreezeOverUse(ability, GameHost.join("FreezeOverPlain"), null));
        assertFalse(ability.continuousComponent.isContinuous());
    }

    @Test
    void frostWalkerFreezesTheWaterAroundARagnirForAFewSeconds() {
        // The .5 puts the player at the centre of block (3000, 3000), with a 7 by 7 pool of water
        // under them at y 63 and an identical pool under the plain player 100 blocks east.
        ServerPlayerEntity p = ragnir("FrostWalker", 3000.5, 3000.5);
        ServerPlayerEntity plain = GameHost.join("FrostWalkerPlain");
        plain.func_70012_b(3100.5, 64, 3000.5, 0F, 0F);
        World world = p.field_70170_p;
        BlockState water = Blocks.field_150355_j.func_176223_P();
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) {
            world.func_180501_a(new BlockPos(3000 + x, 63, 3000 + z), water, 3);
            world.func_180501_a(new BlockPos(3100 + x, 63, 3000 + z), water, 3);
        }
        p.field_71075_bZ.field_75100_b = true;
        // With this flag set the call still returns true, but the water under the player stays
        // unfrozen.
        assertTrue(MidnightGameplayHooks.handleFrostWalker(p));
        assertSame(water, world.func_180495_p(new BlockPos(3000, 63, 3000)));
        p.field_71075_bZ.field_75100_b = false;
        assertTrue(MidnightGameplayHooks.handleFrostWalker(p));
        assertFalse(MidnightGameplayHooks.handleFrostWalker(plain));
        int frosted = 0;
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) {
            if (world.func_180495_p(new BlockPos(3000 + x, 63, 3000 + z)).func_177230_c() == Blocks.field_185778_de) frosted++;
            assertSame(water, world.func_180495_p(new BlockPos(3100 + x, 63, 3000 + z)));
        }
        // 21 of the 49 cells freeze. The cell two blocks off on both axes stays water, so the
        // frozen patch is not a full square. The plain player's pool is untouched.
        assertEquals(21, frosted);
        assertSame(water, world.func_180495_p(new BlockPos(3002, 63, 3002)));
        // 70 ticks later every cell within two blocks is water again.
        later(world, 70, p);
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) assertSame(water, world.func_180495_p(new BlockPos(3000 + x, 63, 3000 + z)));
    }
}
