/*
 * Tests the awakened Ragnir hybrid form through MidnightAwakenedRatatoskrHybridAbility together
 * with MidnightAwakenedHooks, AwakenVisualHooks and MidnightGameplayHooks. The tests cover
 * registration and the localisation key, and unlocking only for an awakened Ragnir holder. They
 * also cover stats that apply only while morphed, mutual exclusion with heavy point, shutdown by
 * tick, hurt scaling, render scale with the hagoromo layer, and per-tick regeneration. Helpers
 * build an awakened holder with the hybrid ability equipped, turn it on with use(p), and read
 * private MorphAbility2 components by reflection.
 */
package minelio.ragnir;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.player.AbstractClientPlayerEntity;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.IRenderTypeBuffer;
import net.minecraft.client.renderer.entity.PlayerRenderer;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.DamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.loading.GameHost;
import net.mrmagicalcart.cartaddon.abilities.risuratatoskr.RatatoskrHeavyPointAbility;
import net.mrmagicalcart.cartaddon.cartapi.CartRegistry;
import net.mrmagicalcart.cartaddon.init.CartAbilities;
import minelio.serverpatch.MidnightGameplayHooks;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.abilities.MorphAbility2;
import xyz.pixelatedw.mineminenomi.api.abilities.components.ChangeStatsComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.ContinuousComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.MorphComponent;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityDataCapability;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability;
import xyz.pixelatedw.mineminenomi.init.ModAbilities;

class AwakenedHybridTest {
    /**
     * Reads a field declared on MorphAbility2 itself, so the name must be one of that class's own
     * fields. Reflection failures become AssertionError, so a test fails instead of declaring
     * checked exceptions. The unchecked cast means a wrong type only fails at the caller's
     * assignment.
     */
    static <T> T part(Object ability, String name) {
        try {
            Field f = MorphAbility2.class.getDeclaredField(name);
            f.setAccessible(true);
            @SuppressWarnings("unchecked") T value = (T) f.get(ability);
            return value;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** An awakened Ragnir holder with the hybrid ability on its bar, after its heavy point. */
    static <P extends LivingEntity> P awakened(P p) {
        // Eating the fruit equips its own abilities, heavy point among them, and the hybrid is
        // appended after; the awakened flag is set before the hybrid is added.
        CartAbilities.RISU_RISU_NO_MI_MODEL_RAGNIR.eat(p);
        DevilFruitCapability.get(p).setAwakenedFruit(true);
        AbilityDataCapability.get(p).getEquippedAbilities().add(MidnightAwakenedRatatoskrHybridAbility.INSTANCE.createAbility());
        return p;
    }

    static IAbility equipped(LivingEntity p, Class<?> type) {
        // Matches the exact runtime class, so subclasses are skipped, and returns the first hit;
        // no match fails the test.
        for (IAbility a : AbilityDataCapability.get(p).getEquippedAbilities()) if (a.getClass() == type) return a;
        throw new AssertionError("no " + type);
    }

    static ServerPlayerEntity active(String name) {
        ServerPlayerEntity p = awakened(GameHost.join(name));
        ((MidnightAwakenedRatatoskrHybridAbility) equipped(p, MidnightAwakenedRatatoskrHybridAbility.class)).use(p);
        // Discards the messages produced by activation.
        GameHost.drain(p);
        return p;
    }

    @Test
    void registeredWithItsOwnLocalisationKey() throws Exception {
        GameHost.start();
        assertTrue(CartRegistry.getRegisteredAbilities().contains(MidnightAwakenedRatatoskrHybridAbility.INSTANCE));
        // i18nId is private on AbilityCore, hence reflection; the instance must carry NAME_KEY
        // there.
        Field i18n = AbilityCore.class.getDeclaredField("i18nId");
        i18n.setAccessible(true);
        assertEquals(MidnightAwakenedHooks.NAME_KEY, i18n.get(MidnightAwakenedRatatoskrHybridAbility.INSTANCE));
    }

    @Test
    void unlocksOnlyForAnAwakenedRagnir() {
        GameHost.start();
        ServerPlayerEntity ragnir = RagnirTest.ragnir("UnlockRagnir");
        ServerPlayerEntity goro = GameHost.join("UnlockGoro");
        ModAbilities.GORO_GORO_NO_MI.eat(goro);
        DevilFruitCapability.get(goro).setAwakenedFruit(true);
        MidnightAwakenedRatatoskrHybridAbility ability = MidnightAwakenedRatatoskrHybridAbility.INSTANCE.createAbility();
        // An unawakened Ragnir holder and an awakened Goro holder both fail, so both the fruit and
        // the awakened flag are required.
        assertFalse(MidnightAwakenedRatatoskrHybridAbility.INSTANCE.canUnlock(ragnir));
        assertFalse(ability.AwakenUnlock(goro));
        // Awakening the Ragnir holder is enough for canUnlock, AwakenUnlock and
        // canUseAwakenedForm.
        DevilFruitCapability.get(ragnir).setAwakenedFruit(true);
        assertTrue(MidnightAwakenedRatatoskrHybridAbility.INSTANCE.canUnlock(ragnir));
        assertTrue(ability.AwakenUnlock(ragnir));
        assertTrue(MidnightGameplayHooks.canUseAwakenedForm(ragnir));
    }

    @Test
    void itsThirteenStatsHoldOnlyWhileMorphed() {
        GameHost.start();
        ServerPlayerEntity p = awakened(GameHost.join("HybridStats"));
        MidnightAwakenedRatatoskrHybridAbility hybrid = (MidnightAwakenedRatatoskrHybridAbility) equipped(p, MidnightAwakenedRatatoskrHybridAbility.class);
        ChangeStatsComponent stats = part(hybrid, "statsComponent");
        // Applying the stats component outside the form leaves max health at the base 20, so its
        // modifiers depend on the form being active.
        stats.applyModifiers(p);
        assertEquals(20F, p.func_110138_aP());
        stats.removeModifiers(p);
        // The first use enters the form: max health becomes 870, the attribute field_233826_i_
        // reads 30 and field_233821_d_ reads 0.26. The second use leaves the form, and max health
        // falls back to 20.
        hybrid.use(p);
        assertTrue(MidnightGameplayHooks.isAwakenedFormActive(p));
        assertEquals(870F, p.func_110138_aP());
        assertEquals(30D, p.func_110148_a(Attributes.field_233826_i_).func_111126_e());
        assertEquals(0.26D, p.func_110148_a(Attributes.field_233821_d_).func_111126_e(), 1e-9);
        hybrid.use(p);
        assertFalse(MidnightGameplayHooks.isAwakenedFormActive(p));
        assertEquals(20F, p.func_110138_aP());
    }

    @Test
    void startsAreExclusiveWithHeavyPoint() {
        GameHost.start();
        ServerPlayerEntity p = awakened(GameHost.join("HybridExclusive"));
        MorphAbility2 heavy = (MorphAbility2) equipped(p, RatatoskrHeavyPointAbility.class);
        MorphAbility2 hybrid = (MorphAbility2) equipped(p, MidnightAwakenedRatatoskrHybridAbility.class);
        ContinuousComponent heavyOn = part(heavy, "continuousComponent"), hybridOn = part(hybrid, "continuousComponent");
        // With heavy point started first, allowStart still lets the hybrid start and ends heavy
        // point's continuity; the reverse order ends the hybrid.
        heavyOn.startContinuity(p);
        assertTrue(MidnightAwakenedHooks.allowStart(hybridOn, p));
        assertFalse(heavyOn.isContinuous());
        hybridOn.startContinuity(p);
        assertTrue(MidnightAwakenedHooks.allowStart(heavyOn, p));
        assertFalse(hybridOn.isContinuous());

        // Once the fruit is no longer awakened, the hybrid may not start, while a component from a
        // fresh heavy point instance still passes.
        DevilFruitCapability.get(p).setAwakenedFruit(false);
        assertFalse(MidnightAwakenedHooks.allowStart(hybridOn, p));
        assertTrue(MidnightAwakenedHooks.allowStart(part(RatatoskrHeavyPointAbility.INSTANCE.createAbility(), "statsComponent"), p));
    }

    @Test
    void tickStopsABadState() {
        GameHost.start();
        ServerPlayerEntity dead = active("HybridDead");
        ContinuousComponent deadOn = part(equipped(dead, MidnightAwakenedRatatoskrHybridAbility.class), "continuousComponent");
        // Health 0 makes the next tick stop the form.
        dead.func_70606_j(0F);
        MidnightAwakenedHooks.tick(dead);
        assertFalse(deadOn.isContinuous());

        ServerPlayerEntity lost = active("HybridLost");
        ContinuousComponent lostOn = part(equipped(lost, MidnightAwakenedRatatoskrHybridAbility.class), "continuousComponent");
        // A living, still-awakened holder keeps the form through a tick; clearing the awakened
        // flag ends it on the next one.
        MidnightAwakenedHooks.tick(lost);
        assertTrue(lostOn.isContinuous());
        DevilFruitCapability.get(lost).setAwakenedFruit(false);
        MidnightAwakenedHooks.tick(lost);
        assertFalse(lostOn.isContinuous());
    }

    @Test
    void hurtIsTenfoldFromAndATenthToTheActiveForm() {
        GameHost.start();
        ServerPlayerEntity hybrid = active("HybridHurt");
        ServerPlayerEntity plain = GameHost.join("HybridPlain");
        LivingHurtEvent dealt = new LivingHurtEvent(plain, DamageSource.func_76365_a(hybrid), 4F);
        LivingHurtEvent taken = new LivingHurtEvent(hybrid, DamageSource.func_76365_a(plain), 4F);
        LivingHurtEvent void_ = new LivingHurtEvent(hybrid, new DamageSource("outOfWorld"), 4F);
        // Worked numbers: a hit dealt by the active form goes from 4 to 40, a hit it takes from
        // another player goes from 4 to 0.4, and the outOfWorld source stays at 4.
        MidnightAwakenedHooks.onHurt(dealt);
        MidnightAwakenedHooks.onHurt(taken);
        MidnightAwakenedHooks.onHurt(void_);
        assertEquals(40F, dealt.getAmount());
        assertEquals(0.4F, taken.getAmount(), 1e-6);
        assertEquals(4F, void_.getAmount());
    }

    @Test
    void scaleAndHagoromoFollowTheActiveForm() {
        GameHost.start();
        ServerPlayerEntity hybrid = active("HybridScale");
        // scale returns its second argument while the form is active and its first otherwise.
        assertEquals(2F, AwakenVisualHooks.scale(hybrid, 1F, 2F));
        assertEquals(1F, AwakenVisualHooks.scale(RagnirTest.ragnir("ScaleRagnir"), 1F, 2F));

        // Posting client setup on the grandlineragnir mod bus must add the hagoromo layer to the
        // default player renderer before anything is drawn.
        ModList.get().modBus("grandlineragnir").post(new FMLClientSetupEvent());
        PlayerRenderer renderer = Minecraft.func_71410_x().func_175598_ae().getSkinMap().get("default");
        // A client-side copy of the hybrid player is activated the same way, next to a plain
        // client player with a random id.
        AbstractClientPlayerEntity seen = active(new AbstractClientPlayerEntity(hybrid.field_70170_p, new GameProfile(hybrid.func_110124_au(), "HybridSeen")));
        AbstractClientPlayerEntity plain = new AbstractClientPlayerEntity(hybrid.field_70170_p, new GameProfile(java.util.UUID.randomUUID(), "PlainSeen"));
        MatrixStack stack = new MatrixStack();
        IRenderTypeBuffer.Impl buffers = new IRenderTypeBuffer.Impl(), plainBuffers = new IRenderTypeBuffer.Impl();
        renderer.func_225623_a_(seen, 0F, 0F, stack, buffers, 15728880);
        renderer.func_225623_a_(plain, 0F, 0F, stack, plainBuffers, 15728880);
        // Only the active form draws the hagoromo texture, with 75 vertices here; the plain player
        // leaves its buffers empty, and the stack ends at depth 1.
        BufferBuilder hagoromo = buffers.buffers.get(new ResourceLocation("grandlineragnir", "textures/models/zoanmorph/awaken/midnight_hagoromo.png"));
        assertNotNull(hagoromo);
        assertEquals(75, hagoromo.vertices.size());
        assertEquals(1, stack.depth());
        assertTrue(plainBuffers.buffers.isEmpty());
    }

    @Test
    void playerTickRegeneratesTheActiveFormAndDropsTheMorphJump() {
        GameHost.start();
        ServerPlayerEntity p = active("HybridRegen");
        net.minecraft.entity.ai.attributes.ModifiableAttributeInstance jump = p.func_110148_a(xyz.pixelatedw.mineminenomi.init.ModAttributes.JUMP_HEIGHT.get());
        // A morph jump boost is added first, so the tick can be seen removing it.
        jump.func_233767_b_(new net.minecraft.entity.ai.attributes.AttributeModifier(xyz.pixelatedw.mineminenomi.api.helpers.AttributeHelper.MORPH_JUMP_BOOST_UUID,
                "Morph jump", 2D, net.minecraft.entity.ai.attributes.AttributeModifier.Operation.ADDITION));
        p.func_70606_j(100F);
        // Moves game time to one past the next multiple of 20; for example, 45 becomes 45 + 20 - 5
        // + 1 = 61. No regeneration happens at that tick, yet the jump modifier is already gone.
        p.field_70170_p.setGameTime(p.field_70170_p.func_82737_E() + 20 - p.field_70170_p.func_82737_E() % 20 + 1);
        MidnightGameplayHooks.tickPlayer(p);
        assertEquals(100F, p.func_110143_aJ());
        assertNull(jump.func_111127_a(xyz.pixelatedw.mineminenomi.api.helpers.AttributeHelper.MORPH_JUMP_BOOST_UUID));
        // Nineteen more ticks land on a multiple of 20 (61 + 19 = 80 in the example), and health
        // gains 8.7, which is one hundredth of the form's 870 max health.
        p.field_70170_p.setGameTime(p.field_70170_p.func_82737_E() + 19);
        MidnightGameplayHooks.tickPlayer(p);
        assertEquals(108.7F, p.func_110143_aJ(), 1e-3);
    }

    /**
     * Client-entity twin of active(String); nothing is drained here.
     */
    static AbstractClientPlayerEntity active(AbstractClientPlayerEntity p) {
        awakened(p);
        ((MidnightAwakenedRatatoskrHybridAbility) equipped(p, MidnightAwakenedRatatoskrHybridAbility.class)).use(p);
        return p;
    }
}
