/*
 * Tests the Ragnir model of the Risu Risu fruit through RagnirHooks and RagnirDisplayHooks. The
 * tests cover freezing on direct hits by the holder, temporary ice that turns back after a minute
 * of ticks, and values and textures that switch only for Ragnir holders. They also cover extra
 * stats during its morphs, stronger Ice Age effects, and the fruit's display name and translation
 * key. ragnir() joins a player and feeds it the fruit, form() builds a morph with a chosen form id
 * bound to that fruit, and frosted() requires all three freeze effects at once.
 */
package minelio.ragnir;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.potion.Effects;
import net.minecraft.util.DamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.fml.loading.GameHost;
import net.mrmagicalcart.cartaddon.cartapi.CartRegistry;
import net.mrmagicalcart.cartaddon.init.CartAbilities;
import net.mrmagicalcart.cartaddon.init.CartEffects;
import xyz.pixelatedw.mineminenomi.api.damagesource.ModIndirectEntityDamageSource;
import xyz.pixelatedw.mineminenomi.api.morph.MorphInfo;
import xyz.pixelatedw.mineminenomi.init.ModAbilities;
import xyz.pixelatedw.mineminenomi.init.ModEffects;
import xyz.pixelatedw.mineminenomi.items.AkumaNoMiItem;

class RagnirTest {
    static ServerPlayerEntity ragnir(String name) {
        ServerPlayerEntity p = GameHost.join(name);
        // Eats the Ragnir fruit and then discards the messages it produced.
        CartAbilities.RISU_RISU_NO_MI_MODEL_RAGNIR.eat(p);
        GameHost.drain(p);
        return p;
    }

    static MorphInfo form(String id) {
        // Only the form id differs between instances; the texture and stat hooks pick their branch
        // from it.
        return new MorphInfo() {
            @Override public String getForm() { return id; }
            @Override public String getDisplayName() { return id; }
            @Override public AkumaNoMiItem getDevilFruit() { return CartAbilities.RISU_RISU_NO_MI_MODEL_RAGNIR; }
        };
    }

    static boolean frosted(LivingEntity e) {
        return e.func_70644_a(CartEffects.FLASH_FREEZE.get()) && e.func_70644_a(ModEffects.FROSTBITE.get()) && e.func_70644_a(Effects.field_76421_d);
    }

    @Test
    void directHitByRagnirFreezesTheVictim() {
        GameHost.start();
        ServerPlayerEntity attacker = ragnir("FrostHitter");
        ServerPlayerEntity victim = GameHost.join("FrostVictim");
        // The 4-point direct hit must land and leave the victim frosted; the flash-freeze instance
        // reads 100 and the third effect's instance reads 1.
        assertTrue(victim.func_70097_a(DamageSource.func_76365_a(attacker), 4F));
        assertTrue(frosted(victim));
        assertEquals(100, victim.func_70660_b(CartEffects.FLASH_FREEZE.get()).func_76459_b());
        assertEquals(1, victim.func_70660_b(Effects.field_76421_d).func_76458_c());
    }

    @Test
    void indirectHitsAndOtherAttackersFreezeNothing() {
        GameHost.start();
        ServerPlayerEntity attacker = ragnir("FrostIndirect");
        ServerPlayerEntity plain = GameHost.join("FrostPlain");
        ServerPlayerEntity victim = GameHost.join("FrostVictim2");
        // One hit is indirect, with a separate entity as the direct source and the Ragnir holder
        // behind it. The other is direct but comes from a player without the fruit. Neither hit
        // freezes.
        victim.func_70097_a(new ModIndirectEntityDamageSource("player", new LivingEntity(attacker.field_70170_p), attacker), 1F);
        victim.func_70097_a(DamageSource.func_76365_a(plain), 1F);
        assertFalse(victim.func_70644_a(CartEffects.FLASH_FREEZE.get()));
        assertFalse(victim.func_70644_a(Effects.field_76421_d));
    }

    @Test
    void rememberedIceTurnsBackAfterAMinuteOfPlayerTicks() {
        ServerPlayerEntity p = ragnir("IceKeeper");
        World world = p.field_70170_p;
        BlockPos pos = new BlockPos(300, 60, 300);
        BlockState water = Blocks.field_150355_j.func_176223_P();
        // The block is water when remembered and only then turned into ice, so water is what comes
        // back.
        world.func_180501_a(pos, water, 3);
        RagnirHooks.rememberTemporaryIce(p, pos);
        world.func_180501_a(pos, Blocks.field_150403_cj.func_176223_P(), 3);
        // 1200 player ticks make a minute at 20 ticks a second; at 1199 ticks the ice remains, and
        // the 1200th tick restores the exact water state.
        GameHost.tick(1199);
        assertSame(Blocks.field_150403_cj, world.func_180495_p(pos).func_177230_c());
        GameHost.tick(1);
        assertSame(water, world.func_180495_p(pos));

        // Frozen again while its ice is pending: it turns back a minute after the second freeze.
        RagnirHooks.rememberTemporaryIce(p, pos);
        world.func_180501_a(pos, Blocks.field_150403_cj.func_176223_P(), 3);
        GameHost.tick(600);
        // Remembering again while the block is still pending ice restarts the countdown but keeps
        // the water captured earlier. The water returns 1200 ticks after this call, which is 1800
        // ticks after the first.
        RagnirHooks.rememberTemporaryIce(p, pos);
        GameHost.tick(1199);
        assertSame(Blocks.field_150403_cj, world.func_180495_p(pos).func_177230_c());
        GameHost.tick(1);
        assertSame(water, world.func_180495_p(pos));
    }

    @Test
    void iceIsRememberedOnlyForRagnirAndOnlyOverNonIce() {
        ServerPlayerEntity p = ragnir("IceKeeper2");
        ServerPlayerEntity plain = GameHost.join("IcePlain");
        World world = p.field_70170_p;
        BlockPos iceAlready = new BlockPos(310, 60, 300), byPlain = new BlockPos(311, 60, 300);
        world.func_180501_a(iceAlready, Blocks.field_205164_gk.func_176223_P(), 3);
        // Remembering over a block that already is ice records nothing, and the non-Ragnir call
        // records nothing either; both blocks are still ice after 1200 ticks.
        RagnirHooks.rememberTemporaryIce(p, iceAlready);
        RagnirHooks.rememberTemporaryIce(plain, byPlain);
        world.func_180501_a(byPlain, Blocks.field_205164_gk.func_176223_P(), 3);
        GameHost.tick(1200);
        assertSame(Blocks.field_205164_gk, world.func_180495_p(iceAlready).func_177230_c());
        assertSame(Blocks.field_205164_gk, world.func_180495_p(byPlain).func_177230_c());
    }

    @Test
    void valuesAndTexturesSwitchOnlyForRagnir() {
        ServerPlayerEntity p = ragnir("RagnirValues");
        ServerPlayerEntity plain = GameHost.join("PlainValues");
        ModAbilities.GORO_GORO_NO_MI.eat(plain);
        assertTrue(RagnirHooks.isRagnir(p));
        assertFalse(RagnirHooks.isRagnir(plain));
        // For a Ragnir holder f, d and i return their second argument; for anyone else they return
        // their first.
        assertEquals(2F, RagnirHooks.f(p, 1F, 2F));
        assertEquals(1D, RagnirHooks.d(plain, 1D, 2D));
        assertEquals(7, RagnirHooks.i(p, 3, 7));
        // Brain damage multipliers are 0.75 for Ragnir and 0.90 for another fruit's holder.
        assertEquals(0.75F, RagnirHooks.brainDamageMultiplier(p));
        assertEquals(0.90F, RagnirHooks.brainDamageMultiplier(plain));
        Object fallback = new ResourceLocation("cartaddon", "textures/models/zoanmorph/ratatoskr.png");
        // Only the brain and heavy form ids map to grandlineragnir textures for a Ragnir holder;
        // any other form, or a non-Ragnir holder, gets the very fallback object back.
        assertEquals("grandlineragnir:textures/models/zoanmorph/ragnir_brain.png", RagnirHooks.morphTexture(form("ratatoskr_brain"), p, fallback).toString());
        assertEquals("grandlineragnir:textures/models/zoanmorph/ragnir_heavy.png", RagnirHooks.morphTexture(form("ratatoskr_heavy"), p, fallback).toString());
        assertSame(fallback, RagnirHooks.morphTexture(form("ratatoskr_walk"), p, fallback));
        assertSame(fallback, RagnirHooks.morphTexture(form("ratatoskr_heavy"), plain, fallback));
        assertEquals("grandlineragnir:textures/models/zoanmorph/ragnir_heavy.png", RagnirHooks.heavyTexture(p, fallback).toString());
        assertSame(fallback, RagnirHooks.heavyTexture(plain, fallback));
        // The three textures must exist under assets/grandlineragnir on the test classpath.
        for (String tex : new String[] {"ragnir_brain.png", "ragnir_heavy.png", "awaken/midnight_hagoromo.png"}) {
            assertNotNull(getClass().getClassLoader().getResource("assets/grandlineragnir/textures/models/zoanmorph/" + tex), tex);
        }
    }

    @Test
    void morphExtrasSwitchWithTheFormAndGoOnStop() {
        ServerPlayerEntity p = ragnir("RagnirMorph");
        // The heavy form sets max health to 55 and field_233826_i_ to 8. Switching to brain
        // replaces these with 50 and field_233821_d_ at 0.1175, and stopping with a null form
        // restores 20 and 0.
        RagnirHooks.onMorphStart(p, form("ratatoskr_heavy"));
        assertEquals(55F, p.func_110138_aP());
        assertEquals(8D, p.func_110148_a(Attributes.field_233826_i_).func_111126_e());
        RagnirHooks.onMorphStart(p, form("ratatoskr_brain"));
        assertEquals(50F, p.func_110138_aP());
        assertEquals(0.1175D, p.func_110148_a(Attributes.field_233821_d_).func_111126_e(), 1e-9);
        RagnirHooks.onMorphStop(p, null);
        assertEquals(20F, p.func_110138_aP());
        assertEquals(0D, p.func_110148_a(Attributes.field_233826_i_).func_111126_e());
        ServerPlayerEntity plain = GameHost.join("PlainMorph");
        // A non-Ragnir holder starting the same form keeps max health at 20.
        RagnirHooks.onMorphStart(plain, form("ratatoskr_heavy"));
        assertEquals(20F, plain.func_110138_aP());
    }

    @Test
    void iceAgeExtrasFreezeHarderForRagnirOnly() {
        ServerPlayerEntity p = ragnir("IceAgeExtras");
        LivingEntity target = new LivingEntity(p.field_70170_p), other = new LivingEntity(p.field_70170_p);
        // Only the Ragnir caster's target gets the values 300 and 4 on flash freeze, 2 on
        // frostbite and 160 on the third effect; the plain caster's target gets none of the three.
        RagnirHooks.applyIceAgeExtras(p, target);
        RagnirHooks.applyIceAgeExtras(GameHost.join("IceAgePlain"), other);
        assertEquals(300, target.func_70660_b(CartEffects.FLASH_FREEZE.get()).func_76459_b());
        assertEquals(4, target.func_70660_b(CartEffects.FLASH_FREEZE.get()).func_76458_c());
        assertEquals(2, target.func_70660_b(ModEffects.FROSTBITE.get()).func_76458_c());
        assertEquals(160, target.func_70660_b(Effects.field_76421_d).func_76459_b());
        assertFalse(frosted(other));
    }

    @Test
    void finalizedFruitIsRenamedAndAnswersItsOwnKey() {
        GameHost.start();
        AkumaNoMiItem fruit = CartAbilities.RISU_RISU_NO_MI_MODEL_RAGNIR;
        // Finalizing renames the fruit and writes that name in the lang map under both the
        // cartaddon and the grandlineragnir item keys.
        RagnirDisplayHooks.finalizeRegisteredFruit(fruit);
        assertEquals("Risu Risu No Mi: Midnight Ratatoskr", fruit.getName());
        assertEquals("Risu Risu No Mi: Midnight Ratatoskr", CartRegistry.getLangMap().get("item.cartaddon.risu_risu_no_mi_model_ragnir"));
        assertEquals("Risu Risu No Mi: Midnight Ratatoskr", CartRegistry.getLangMap().get("item.grandlineragnir.midnight_ratatoskr"));
        // The Ragnir fruit answers its own grandlineragnir key in place of the passed one, while
        // another fruit gets the passed key back unchanged.
        assertEquals("item.grandlineragnir.midnight_ratatoskr", RagnirDisplayHooks.translationKey("item.cartaddon.x", fruit));
        assertEquals("item.mineminenomi.goro", RagnirDisplayHooks.translationKey("item.mineminenomi.goro", ModAbilities.GORO_GORO_NO_MI));
    }
}
