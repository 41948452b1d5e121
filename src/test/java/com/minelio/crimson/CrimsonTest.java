package com.minelio.crimson;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.loading.GameHost;
import net.minecraftforge.fml.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.mrmagicalcart.cartaddon.init.CartAbilities;
import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityDataCapability;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability;
import xyz.pixelatedw.mineminenomi.items.AkumaNoMiItem;

class CrimsonTest {
    private static final ResourceLocation FRUIT = new ResourceLocation("grandlinecrimson", "uo_uo_no_mi_model_crimson_seiryu");

    private static List<String> traffic(Runnable action) {
        List<String> lines = new ArrayList<>();
        Consumer<String> old = SimpleChannel.traffic;
        SimpleChannel.traffic = lines::add;
        try {
            action.run();
        } finally {
            SimpleChannel.traffic = old;
        }
        return lines;
    }

    private static ServerPlayerEntity crimson(String name) {
        ServerPlayerEntity p = GameHost.join(name);
        ((AkumaNoMiItem) ForgeRegistries.ITEMS.getValue(FRUIT)).eat(p);
        return p;
    }

    private static double maxHealth(ServerPlayerEntity p) { return p.func_110148_a(Attributes.field_233818_a_).func_111126_e(); }

    @Test
    void fruitIsRegisteredWithACopyOfTheSeiryuAbilities() {
        GameHost.start();
        AkumaNoMiItem fruit = (AkumaNoMiItem) ForgeRegistries.ITEMS.getValue(FRUIT);
        assertSame(fruit, CrimsonContent.getFruit());
        assertArrayEquals(CartAbilities.UO_UO_NO_MI_MODEL_SEIRYU.getAbilities(), fruit.getAbilities());
        assertNotSame(CartAbilities.UO_UO_NO_MI_MODEL_SEIRYU.getAbilities(), fruit.getAbilities());
    }

    @Test
    void crimsonStateIsSyncedAndFormsGiveTheirStats() {
        ServerPlayerEntity p = crimson("CrimsonOne");
        List<String> sent = traffic(() -> GameHost.tick(1));
        assertTrue(sent.contains("grandlinecrimson:sync #0 SyncPacket -> CrimsonOne"));
        assertTrue(CrimsonNetwork.isClientCrimson(p));
        // Icons of the Seiryu abilities now come from this mod.
        for (Object a : AbilityDataCapability.get(p).getEquippedAbilities()) {
            assertEquals(MinelioCrimsonSeiryu.MOD_ID, ((Ability) a).getIcon(p).func_110624_b());
        }

        assertTrue(AbilityDataCapability.use(p, "seiryu_heavy_point").isSuccess());
        GameHost.tick(1);
        assertEquals("seiryu_heavy_point", DevilFruitCapability.get(p).getZoanPoint());
        assertEquals(35.0D, maxHealth(p));

        // Switching to fly point: +10 health and attack speed, the jump slot is dropped.
        AbilityDataCapability.use(p, "seiryu_fly_point");
        GameHost.tick(1);
        assertEquals(30.0D, maxHealth(p));
        assertEquals(4.05D, p.func_110148_a(Attributes.field_233825_h_).func_111126_e(), 1e-9);
        assertEquals(0.0D, p.func_110148_a(xyz.pixelatedw.mineminenomi.init.ModAttributes.JUMP_HEIGHT.get()).func_111126_e());

        // Losing the fruit clears the stats and sends the inactive state.
        DevilFruitCapability.get(p).setDevilFruit(null);
        sent = traffic(() -> GameHost.tick(1));
        assertEquals(20.0D, maxHealth(p));
        assertFalse(CrimsonNetwork.isClientCrimson(p));
        assertTrue(sent.contains("grandlinecrimson:sync #0 SyncPacket -> CrimsonOne"));
        assertTrue(traffic(() -> GameHost.tick(1)).stream().noneMatch(l -> l.startsWith("grandlinecrimson")));
    }

    @Test
    void aJoiningPlayerGetsTheSnapshot() {
        ServerPlayerEntity c = crimson("CrimsonTwo");
        GameHost.tick(1);
        CrimsonNetwork.clearClientStates();
        List<String> sent = traffic(() -> GameHost.join("CrimsonWatcher"));
        assertTrue(sent.contains("grandlinecrimson:sync #0 SyncPacket -> CrimsonWatcher"));
        assertTrue(CrimsonNetwork.isClientCrimson(c));
    }

    @Test
    void wireFormatIsIdBarFlag() {
        PacketBuffer buffer = new PacketBuffer();
        CrimsonNetwork.SyncPacket.encode(new CrimsonNetwork.SyncPacket("a|b", true), buffer);
        assertEquals("a|b|1", buffer.func_150789_c(128));
    }

    @Test
    void morphTexturesMapForCrimsonEntitiesOnly() {
        ServerPlayerEntity c = crimson("CrimsonThree");
        ResourceLocation pink = new ResourceLocation("cartaddon", "textures/models/zoanmorph/seiryu_fly_point_pink.png");
        ResourceLocation mapped = CrimsonHooks.mapMorphTexture(c, pink);
        assertEquals(new ResourceLocation("grandlinecrimson", "textures/models/zoanmorph/seiryu_fly_point.png"), mapped);
        assertNotNull(getClass().getResource("/assets/grandlinecrimson/" + mapped.func_110623_a()));
        assertSame(pink, CrimsonHooks.mapMorphTexture(GameHost.join("PlainSeiryu"), pink));
        ResourceLocation other = new ResourceLocation("mineminenomi", "textures/models/zoanmorph/seiryu_fly_point.png");
        assertSame(other, CrimsonHooks.mapMorphTexture(c, other));
    }
}
