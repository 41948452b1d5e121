/*
 * Tests the Goro thunder wolf form. GameHost.start writes and loads the gorowolf server config and
 * registers the ability and the morph under gorowolf:thunder_wolf, and eating the Goro fruit
 * equips the ability. Using the ability toggles the morph. While it is on, attributes rise, an
 * effect appears after a tick and the wolf's hits deal more damage. Leaving the form restores the
 * values and starts a cooldown. Losing the fruit either refuses the form or ends it, and a client
 * test renders the morph into a buffer that records vertices.
 */
package com.minelio.thunderwolf;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.entity.player.AbstractClientPlayerEntity;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererManager;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.potion.Effects;
import net.minecraft.util.DamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;
import net.minecraftforge.fml.loading.GameHost;
import net.minecraftforge.registries.ForgeRegistry;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.morph.MorphInfo;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityDataCapability;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability;
import xyz.pixelatedw.mineminenomi.init.ModAbilities;

class ThunderWolfTest {
    /**
     * Joins a player, feeds it the Goro fruit, then drains the messages so later reads start with
     * the ability's own replies.
     */
    private static ServerPlayerEntity goro(String name) {
        ServerPlayerEntity p = GameHost.join(name);
        ModAbilities.GORO_GORO_NO_MI.eat(p);
        GameHost.drain(p);
        return p;
    }

    /**
     * Current value of attribute a on p.
     */
    private static double value(ServerPlayerEntity p, net.minecraft.entity.ai.attributes.Attribute a) { return p.func_110148_a(a).func_111126_e(); }

    @Test
    void serverConfigIsWrittenAndRead() throws Exception {
        GameHost.start();
        // The file lives under world/serverconfig, so it is read only after start. The checked
        // keys show the [wolf] table with extraHealth 40.0 and cooldownTicks 100, matching what
        // the feature's config fields return.
        String toml = new String(Files.readAllBytes(Paths.get("world", "serverconfig", "gorowolf-server.toml")), StandardCharsets.UTF_8);
        assertTrue(toml.contains("[wolf]"));
        assertTrue(toml.contains("extraHealth = 40.0"));
        assertTrue(toml.contains("cooldownTicks = 100"));
        assertEquals(40.0D, ThunderWolfFeature.HEALTH.get());
        assertEquals(3, ThunderWolfFeature.JUMP_AMPLIFIER.get());
    }

    @Test
    void abilityAndMorphAreRegisteredAndGivenToGoro() {
        GameHost.start();
        // assertSame requires both registries to hold the exact objects behind the feature's
        // suppliers under the single id thunder_wolf.
        assertSame(ThunderWolfFeature.ABILITY.get(), ForgeRegistry.of(AbilityCore.class).getValue(new ResourceLocation("gorowolf", "thunder_wolf")));
        assertSame(ThunderWolfFeature.WOLF.get(), ForgeRegistry.of(MorphInfo.class).getValue(new ResourceLocation("gorowolf", "thunder_wolf")));
        ServerPlayerEntity p = goro("WolfHolder");
        assertTrue(AbilityDataCapability.get(p).getEquippedAbilities().stream().anyMatch(a -> a.getCore() == ThunderWolfFeature.ABILITY.get()));
    }

    @Test
    void morphGivesStatsJumpAndStrongerHits() {
        ServerPlayerEntity wolf = goro("WolfOne");
        ServerPlayerEntity victim = GameHost.join("WolfVictim");
        // The namespaced id works here and the bare thunder_wolf works below.
        assertTrue(AbilityDataCapability.use(wolf, "gorowolf:thunder_wolf").isSuccess());
        assertTrue(ThunderWolfFeature.active(wolf));
        assertEquals("goro_thunder_wolf", DevilFruitCapability.get(wolf).getZoanPoint());
        // 60 is the 20 read back after leaving the form plus the configured extra 40. 8.0 and 0.2
        // are further values the form sets, and 0.2 is compared with a 1e-9 tolerance.
        assertEquals(60.0D, value(wolf, Attributes.field_233818_a_));
        assertEquals(8.0D, value(wolf, Attributes.field_233826_i_));
        assertEquals(0.2D, value(wolf, Attributes.field_233821_d_), 1e-9);
        // The effect is checked only after one tick, and its level of 3 matches JUMP_AMPLIFIER.
        GameHost.tick(1);
        assertEquals(3, wolf.func_70660_b(Effects.field_76430_j).func_76458_c());

        victim.func_70097_a(DamageSource.func_76365_a(wolf), 6F);
        // The victim falls to 11, so the 6-point hit counted as 9, the same as DamageMath.boost(6,
        // 1.5). Once the form has ended, the same hit takes only 6, leaving 5.
        assertEquals(11F, victim.func_110143_aJ());

        // Pressed again: back to human, stats gone, the hit is plain, and the cooldown holds.
        AbilityDataCapability.use(wolf, "thunder_wolf");
        assertFalse(ThunderWolfFeature.active(wolf));
        assertEquals(20.0D, value(wolf, Attributes.field_233818_a_));
        victim.func_70097_a(DamageSource.func_76365_a(wolf), 6F);
        assertEquals(5F, victim.func_110143_aJ());
        // A third use right after reverting fails because the cooldown is still running.
        assertFalse(AbilityDataCapability.use(wolf, "thunder_wolf").isSuccess());
    }

    @Test
    void withoutGoroTheFormIsRefusedOrEnds() {
        ServerPlayerEntity former = goro("WolfFormer");
        // With the fruit cleared before use, the ability fails and the first message is the
        // requires_goro key. Clearing it while morphed ends the form on the next tick and puts the
        // value back to 20.
        DevilFruitCapability.get(former).setDevilFruit(null);
        assertFalse(AbilityDataCapability.use(former, "thunder_wolf").isSuccess());
        assertEquals("ability.gorowolf.requires_goro", GameHost.drain(former).get(0));

        ServerPlayerEntity losing = goro("WolfLosing");
        AbilityDataCapability.use(losing, "thunder_wolf");
        DevilFruitCapability.get(losing).setDevilFruit(null);
        GameHost.tick(1);
        assertFalse(DevilFruitCapability.get(losing).getCurrentMorph().isPresent());
        assertEquals(20.0D, value(losing, Attributes.field_233818_a_));
    }

    @Test
    void boostMultipliesOnlyPositiveFiniteDamage() {
        // boost scales only positive finite damage: 6 with factor 0.5 stays 6, -2 stays -2, and
        // NaN stays NaN. Float.MAX_VALUE times 2 is held at Float.MAX_VALUE instead of becoming
        // infinity.
        assertEquals(9F, DamageMath.boost(6F, 1.5D));
        assertEquals(6F, DamageMath.boost(6F, 0.5D));
        assertEquals(-2F, DamageMath.boost(-2F, 1.5D));
        assertTrue(Float.isNaN(DamageMath.boost(Float.NaN, 1.5D)));
        assertEquals(Float.MAX_VALUE, DamageMath.boost(Float.MAX_VALUE, 2D));
    }

    @Test
    @SuppressWarnings("unchecked")
    void morphRendersTheMeshIntoTheVertexBuilder() {
        // The client player is built in a client-side World and given some state values before it
        // is rendered.
        AbstractClientPlayerEntity player = new AbstractClientPlayerEntity(new World(true), new GameProfile(UUID.randomUUID(), "WolfClient"));
        player.field_70122_E = true;
        player.field_70737_aN = 5;
        player.func_226284_e_(true);
        EntityRenderer<AbstractClientPlayerEntity> renderer =
                (EntityRenderer<AbstractClientPlayerEntity>) ThunderWolfFeature.WOLF.get().getRendererFactory().createRenderFor(new EntityRendererManager());
        MatrixStack stack = new MatrixStack();
        BufferBuilder buffer = new BufferBuilder();
        ResourceLocation[] texture = new ResourceLocation[1];
        // Each of three frames ticks the player and then renders it. The buffer function records
        // the requested texture and always returns the same builder, so vertices pile up across
        // frames.
        for (int frame = 0; frame < 3; frame++) {
            player.func_70071_h_();
            renderer.func_225623_a_(player, 0F, 0.5F, stack, t -> {
                texture[0] = t;
                return buffer;
            }, 15728880);
        }
        assertEquals(new ResourceLocation("gorowolf", "textures/entity/thunder_wolf.png"), texture[0]);
        assertNotNull(getClass().getResource("/assets/gorowolf/textures/entity/thunder_wolf.png"));
        // 72 vertices over three frames means each frame emits 6 * 4 = 24. A stack back at depth 1
        // shows every push during rendering was popped, and every vertex component must be finite.
        assertEquals(3 * 6 * 4, buffer.vertices.size());
        assertEquals(1, stack.depth());
        for (float[] v : buffer.vertices) {
            for (float f : v) assertTrue(Float.isFinite(f));
        }
    }
}
