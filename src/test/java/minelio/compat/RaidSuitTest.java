/*
 * Checks CompatHooks' Raid Suit support. It covers unlocking, which is limited to the
 * modified_human race, and the suit mode taken from the sub-race. It also covers a stealth cloak
 * built on the vanish effect, drawing the devil-fruit morph beneath the suit, lifting race layers
 * off during the suit render, and a game-time gate on wanted-poster drops. The static block
 * registers the fruit hybrid and stealth-black morphs once for every test, and suited() gives a
 * player both morph ids on its devil fruit data.
 */
package minelio.compat;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.potion.Effect;
import net.minecraft.potion.EffectInstance;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.loading.GameHost;
import net.mrmagicalcart.cartaddon.abilities.modifiedhuman.RaidSuitAbility;
import net.mrmagicalcart.cartaddon.morphs.StealthBlackMorphInfo2;
import net.mrmagicalcart.cartaddon.renderers.layers.OniFeaturesLayer;
import xyz.pixelatedw.mineminenomi.api.ModRegistries;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitBase;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability;
import xyz.pixelatedw.mineminenomi.data.entity.entitystats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.events.BountyEvents;
import xyz.pixelatedw.mineminenomi.init.ModEffects;

class RaidSuitTest {
    static final ResourceLocation FRUIT = new ResourceLocation("test", "raid_fruit_hybrid");
    static final ResourceLocation SUIT = new ResourceLocation("cartaddon", "stealth_black");
    /**
     * HybridMorph from HybridRenderTest records the players it pre-renders and the age its model
     * saw; the render test reads both.
     */
    static final HybridRenderTest.HybridMorph FRUIT_MORPH = new HybridRenderTest.HybridMorph(true);
    static final StealthBlackMorphInfo2 SUIT_MORPH = new StealthBlackMorphInfo2();

    static {
        ModRegistries.MORPHS.register(FRUIT, FRUIT_MORPH);
        ModRegistries.MORPHS.register(SUIT, SUIT_MORPH);
    }

    /** The Raid Suit's layer on the player renderer, with the layers it draws. */
    public static class SuitLayer {
        /**
         * The list that the before and after hooks edit in place.
         */
        final List<Object> layers = new ArrayList<>();
    }

    private static ServerPlayerEntity suited(String name) {
        ServerPlayerEntity p = GameHost.join(name);
        DevilFruitBase data = (DevilFruitBase) DevilFruitCapability.get(p);
        // Both ids go on the devil fruit data, so sizeAwareMorphInfo has a fruit form to swap in
        // for the suit.
        data.morphs.add(FRUIT);
        data.morphs.add(SUIT);
        return p;
    }

    @Test
    void onlyModifiedHumansUnlockTheSuitWhichDefaultsToStealthBlack() {
        ServerPlayerEntity p = GameHost.join("RaidModified");
        EntityStatsCapability.get(p).setRace("modified_human");
        // Only the modified_human race unlocks the suit; a freshly joined player with no race set
        // cannot.
        assertTrue(CompatHooks.canUnlockRaidSuit(p));
        assertFalse(CompatHooks.canUnlockRaidSuit(GameHost.join("RaidHuman")));

        RaidSuitAbility suit = RaidSuitAbility.INSTANCE.createAbility();
        // With no sub-race stored, using the suit writes stealth_black, selects the STEALTH_BLACK
        // mode and starts continuity.
        CompatHooks.useRaidSuit(suit, p);
        assertEquals("stealth_black", EntityStatsCapability.get(p).getSubRace());
        assertEquals(RaidSuitAbility.Mode.STEALTH_BLACK, suit.altModeComponent.getCurrentMode());
        assertTrue(suit.continuousComponent.isContinuous());

        // A stored winch_green sub-race drives the mode instead, and after this second use the
        // suit is no longer continuous.
        EntityStatsCapability.get(p).setSubRace("winch_green");
        CompatHooks.useRaidSuit(suit, p);
        assertEquals(RaidSuitAbility.Mode.WINCH_GREEN, suit.altModeComponent.getCurrentMode());
        assertFalse(suit.continuousComponent.isContinuous());
    }

    @Test
    void stealthCloakTogglesVanishAndOnlyRemovesItsOwn() {
        Effect vanish = ModEffects.VANISH.get();
        ServerPlayerEntity p = GameHost.join("RaidCloak");
        // Each toggle flips the cloak, giving on, off, on; disableStealthCloak then clears the one
        // left on.
        CompatHooks.toggleStealthCloak(p);
        assertTrue(p.func_70644_a(vanish));
        CompatHooks.toggleStealthCloak(p);
        assertFalse(p.func_70644_a(vanish));
        CompatHooks.toggleStealthCloak(p);
        CompatHooks.disableStealthCloak(p);
        assertFalse(p.func_70644_a(vanish));

        ServerPlayerEntity other = GameHost.join("RaidVanished");
        // Vanish applied directly, 200 ticks at amplifier 0 with ambient and particles off, is not
        // the cloak's own, so disable must leave it in place.
        other.func_195064_c(new EffectInstance(vanish, 200, 0, false, false));
        CompatHooks.disableStealthCloak(other);
        assertTrue(other.func_70644_a(vanish));
    }

    @Test
    void theSuitRendersWithTheFruitBeneathIt() {
        ServerPlayerEntity p = suited("RaidRender");
        // The suit morph is swapped for the fruit morph when the player also has the fruit form.
        // The fruit morph passes through unchanged, and a player without morphs keeps the suit.
        assertSame(FRUIT_MORPH, CompatHooks.sizeAwareMorphInfo(SUIT_MORPH, p));
        assertSame(FRUIT_MORPH, CompatHooks.sizeAwareMorphInfo(FRUIT_MORPH, p));
        assertSame(SUIT_MORPH, CompatHooks.sizeAwareMorphInfo(SUIT_MORPH, GameHost.join("RaidBare")));

        SuitLayer layer = new SuitLayer();
        MatrixStack stack = new MatrixStack();
        // Afterwards the current matrix's m00 holds 2, the value of the last argument, and the
        // fruit morph has recorded exactly one pre-render, for p.
        CompatHooks.raidSuitPreRender(p, stack, 0.5F, 2F);
        assertEquals(2F, stack.func_227866_c_().func_227870_a_().m.m00());
        assertEquals(java.util.Arrays.asList(p), FRUIT_MORPH.preRendered);

        BufferBuilder buffer = new BufferBuilder();
        // The tick count 40 and the ageInTicks argument 40F agree, and the fruit model must report
        // seeing 40.
        p.field_70173_aa = 40;
        // The buffer source returns one builder for every render type, so all fruit features land
        // in it; two vertices are expected and the stack must end at depth 1.
        CompatHooks.renderUnderlyingFruitFeatures(layer, stack, (net.minecraft.client.renderer.IRenderTypeBuffer) t -> buffer, 15, p, 0F, 0F, 0.5F, 40F, 0F, 0F);
        assertEquals(40F, FRUIT_MORPH.model.ageSeen);
        assertEquals(2, buffer.vertices.size());
        assertEquals(1, stack.depth());
    }

    @Test
    void raceLayersAreHiddenUnderTheSuitAndPutBack() throws Exception {
        ServerPlayerEntity p = HybridRenderTest.hidden("RaidHidden");
        SuitLayer layer = new SuitLayer();
        OniFeaturesLayer horns = new OniFeaturesLayer(null, false);
        layer.layers.add(horns);
        // The hidden player's OniFeaturesLayer is taken out before the suit draws, and the same
        // instance is put back afterwards.
        CompatHooks.beforeRaidSuitRender(layer, p, 0F, new MatrixStack(), null, 15);
        assertTrue(layer.layers.isEmpty());
        CompatHooks.afterRaidSuitRender(layer, p, 0F, new MatrixStack(), null, 15);
        assertEquals(java.util.Arrays.asList(horns), layer.layers);
    }

    @Test
    void wantedPostersDropAtMostOnceEveryTwoHours() {
        net.minecraft.world.server.ServerWorld world = GameHost.server().func_241755_D_();
        // DROPS is static and shared, so only entries added after this size are compared.
        int before = BountyEvents.DROPS.size();
        world.setGameTime(300000);
        CompatHooks.dropWantedPostersEveryTwoHours(world);
        // 431999 is one tick short of 432000, which is three times 144000 ticks (two hours at 20
        // ticks a second); neither it nor 300000 drops anything.
        world.setGameTime(431999);
        CompatHooks.dropWantedPostersEveryTwoHours(world);
        assertEquals(before, BountyEvents.DROPS.size());
        world.setGameTime(432000);
        CompatHooks.dropWantedPostersEveryTwoHours(world);
        // 500000 is only 68000 ticks past the drop at 432000, under two hours, so it adds nothing
        // and the sole recorded time is 432000.
        world.setGameTime(500000);
        CompatHooks.dropWantedPostersEveryTwoHours(world);
        assertEquals(java.util.Arrays.asList(432000L), BountyEvents.DROPS.subList(before, BountyEvents.DROPS.size()));
    }
}
