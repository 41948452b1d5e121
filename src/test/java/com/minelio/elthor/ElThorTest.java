package com.minelio.elthor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraftforge.fml.loading.GameHost;
import net.mrmagicalcart.cartaddon.abilities.goroextra.ReworkedElThorAbility;
import xyz.pixelatedw.mineminenomi.entities.projectiles.goro.LightningEntity;
import xyz.pixelatedw.mineminenomi.init.ModAbilities;

class ElThorTest {
    private static ServerPlayerEntity at(String name, double x) {
        ServerPlayerEntity p = GameHost.join(name);
        p.func_70012_b(x, 64, -9000, 0F, 0F);
        GameHost.drain(p);
        return p;
    }

    private static long bolts() {
        int n = 0;
        for (Entity e : GameHost.server().func_241755_D_().entities()) {
            if (e instanceof LightningEntity && ((LightningEntity) e).getAbility() == ReworkedElThorAbility.INSTANCE) n++;
        }
        return n;
    }

    @Test
    void markedTargetIsStruckAfterTheCountdown() {
        ServerPlayerEntity caster = at("ThorCaster", 0);
        ModAbilities.GORO_GORO_NO_MI.eat(caster);
        ServerPlayerEntity target = at("ThorTarget", 10);
        long before = bolts();

        assertEquals(1, GameHost.command("ThorCaster", "elthor ThorTarget"));
        assertEquals("\u00a7e\u00a7lOS CÉUS GRITAM!!!", GameHost.drain(target).get(0));
        List<String> casterLines = GameHost.drain(caster);
        assertTrue(casterLines.contains("[action bar] \u00a7e\u00a7l3..."));
        assertTrue(casterLines.contains("[MinelioSMP] El Thor marcado em ThorTarget."));

        GameHost.tick(59);
        assertEquals(20F, target.func_110143_aJ());
        assertTrue(GameHost.drain(target).containsAll(java.util.Arrays.asList("[action bar] \u00a7e\u00a7l2...", "[action bar] \u00a7e\u00a7l1...")));
        GameHost.tick(1);
        assertFalse(target.func_70089_S());
        assertEquals(before + 2, bolts());
        assertTrue(target.field_71135_a.sent.toString().contains("mineminenomi:el_thor_sfx"));

        // A second use within 10 s is refused.
        GameHost.drain(caster);
        assertEquals(0, GameHost.command("ThorCaster", "elthor ThorTarget"));
        assertTrue(GameHost.drain(caster).get(0).startsWith("\u00a7c[MinelioSMP] El Thor em cooldown por mais "));
    }

    @Test
    void onlyAGoroUserMayStrike() {
        at("ThorPlain", 0);
        at("ThorSpared", 5);
        assertEquals(0, GameHost.command("ThorPlain", "elthor ThorSpared"));
        assertEquals("\u00a7c[MinelioSMP] Apenas o usuário da Goro Goro no Mi pode usar /elthor.", GameHost.drain(GameHost.join("ThorPlain")).get(0));
    }
}
