/*
 * Tests Ultimate Raigo. It is registered with CartRegistry and added once to the Goro fruit's
 * abilities through ModifyDevilFruitEvent, and only a Goro user can cast it. A cast warns nearby
 * players and counts down on the caster's action bar for CHARGE_TICKS. After FALL_TICKS it kills
 * the players in range, sparing the caster and playing its sounds along the way.
 */
package com.minelio.ultimateraigo;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.loading.GameHost;
import net.mrmagicalcart.cartaddon.cartapi.CartRegistry;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.events.ability.ModifyDevilFruitEvent;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityDataCapability;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability;
import xyz.pixelatedw.mineminenomi.init.ModAbilities;

class UltimateRaigoTest {
    /**
     * Like the thunder wolf helper, but passes x and z to func_70012_b at y 64.
     */
    private static ServerPlayerEntity goro(String name, double x, double z) {
        ServerPlayerEntity p = GameHost.join(name);
        p.func_70012_b(x, 64, z, 0F, 0F);
        ModAbilities.GORO_GORO_NO_MI.eat(p);
        GameHost.drain(p);
        return p;
    }

    @Test
    void registeredWithCartRegistryUnderItsLiteralName() throws Exception {
        GameHost.start();
        assertTrue(CartRegistry.getRegisteredAbilities().contains(UltimateRaigoAbility.INSTANCE));
        // Reflection reads AbilityCore's private i18nId from the registered instance.
        Field i18n = AbilityCore.class.getDeclaredField("i18nId");
        i18n.setAccessible(true);
        assertEquals("", i18n.get(UltimateRaigoAbility.INSTANCE));
    }

    @Test
    void goroFruitGainsItOnce() {
        GameHost.start();
        // Posting with an empty ability array adds the instance. Posting again with the resulting
        // array must still leave exactly one copy, so repeated events cannot duplicate it.
        ModifyDevilFruitEvent fresh = new ModifyDevilFruitEvent(null, ModAbilities.GORO_GORO_NO_MI, new AbilityCore<?>[0]);
        MinecraftForge.EVENT_BUS.post(fresh);
        assertTrue(Arrays.asList(fresh.getAbilities()).contains(UltimateRaigoAbility.INSTANCE));
        ModifyDevilFruitEvent again = new ModifyDevilFruitEvent(null, ModAbilities.GORO_GORO_NO_MI, fresh.getAbilities());
        MinecraftForge.EVENT_BUS.post(again);
        assertEquals(1, Arrays.stream(again.getAbilities()).filter(c -> c == UltimateRaigoAbility.INSTANCE).count());
    }

    @Test
    void chargesFallsAndStrikesEveryoneInRangeButTheCaster() {
        // Far from the origin, where the other tests' players stand. The caster looks along +z: the target is 64 blocks ahead.
        ServerPlayerEntity caster = goro("RaigoCaster", 0, 5000);
        ServerPlayerEntity near = GameHost.join("RaigoNear");
        // near is 200 blocks along z from the caster and far is 1000. Only near hears the warning
        // and later dies, so the reach lies between those two distances.
        near.func_70012_b(0, 64, 5200, 0F, 0F);
        ServerPlayerEntity far = GameHost.join("RaigoFar");
        far.func_70012_b(0, 64, 6000, 0F, 0F);
        GameHost.drain(near);
        GameHost.drain(far);

        assertTrue(AbilityDataCapability.use(caster, "ultimate_raigo").isSuccess());
        List<String> casterLines = GameHost.drain(caster);
        assertTrue(casterLines.contains("\u00a7e\u00a7lOs céus irão cair..."));
        // The countdown shows 60 as soon as the cast starts, and has gone through 59 down to 0
        // once CHARGE_TICKS have run.
        assertTrue(casterLines.contains("[action bar] \u00a7e\u00a7l60"));
        assertTrue(GameHost.drain(near).contains("\u00a7e\u00a7lOs céus irão cair..."));
        assertTrue(GameHost.drain(far).isEmpty());

        // A second cast while charging fails with its own message.
        assertFalse(AbilityDataCapability.use(caster, "ultimate_raigo").isSuccess());
        assertEquals("Ultimate Raigo já está sendo carregado.", GameHost.drain(caster).get(0));

        GameHost.tick(UltimateRaigoAbility.CHARGE_TICKS);
        casterLines = GameHost.drain(caster);
        assertTrue(casterLines.contains("[action bar] \u00a7e\u00a7l59"));
        assertTrue(casterLines.contains("[action bar] \u00a7e\u00a7l0"));
        // At the end of the charge near is still at 20, so the damage comes only during
        // FALL_TICKS.
        assertEquals(20F, near.func_110143_aJ());
        GameHost.tick(UltimateRaigoAbility.FALL_TICKS);

        assertFalse(near.func_70089_S());
        assertEquals(20F, far.func_110143_aJ());
        assertEquals(20F, caster.func_110143_aJ());
        // The sounds are read from the caster's connection log of sent packets: the charging
        // sound, the note block hat and el_thor.
        String sounds = caster.field_71135_a.sent.toString();
        assertTrue(sounds.contains("cartaddon:raigo_charging_sfx"));
        assertTrue(sounds.contains("minecraft:block.note_block.hat"));
        assertTrue(sounds.contains("mineminenomi:el_thor_sfx"));
    }

    @Test
    void onlyAGoroUserMayUseIt() {
        ServerPlayerEntity p = goro("RaigoFormer", 0, -5000);
        // Removing the fruit after eating makes the cast fail with the Goro-only message.
        DevilFruitCapability.get(p).setDevilFruit(null);
        assertFalse(AbilityDataCapability.use(p, "ultimate_raigo").isSuccess());
        assertEquals("Apenas o usuário da Goro Goro no Mi pode usar Ultimate Raigo.", GameHost.drain(p).get(0));
    }
}
