package net.melvitro.valkyrienskiesbeyond;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.core.game.ships.ShipData;

import minelio.ragnir.MidnightAwakenedRatatoskrHybridAbility;
import net.melvitro.valkyrienskiesbeyond.fix.PhysicsBridge;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.loading.GameHost;
import net.mrmagicalcart.cartaddon.init.CartAbilities;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityDataCapability;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability;
import xyz.pixelatedw.mineminenomi.init.ModAbilities;

/** Other players and ships as the running client sees them (client's JVM). */
@Tag("client")
class OutrosNoClienteTest {
    /** The client watches; the other player stands 3 blocks ahead of it; one tick (and frame) passes; the frame's buffer for the texture. */
    private static BufferBuilder desenhado(String quem, ServerPlayerEntity outro, ResourceLocation textura) {
        Minecraft mc = GameHost.client(quem);
        ServerPlayerEntity eu = GameHost.join(quem);
        outro.func_70107_b(eu.func_226277_ct_(), eu.func_226278_cu_(), eu.func_226281_cx_() + 3);
        GameHost.tick(1);
        return mc.field_71438_f.buffers().buffers.get(textura);
    }

    @Test
    void aThunderWolfInViewIsDrawnByItsMorphsRenderer() {
        ServerPlayerEntity lobo = GameHost.join("CliLobo");
        ModAbilities.GORO_GORO_NO_MI.eat(lobo);
        assertTrue(AbilityDataCapability.use(lobo, "gorowolf:thunder_wolf").isSuccess());
        BufferBuilder malha = desenhado("CliVeLobo", lobo, new ResourceLocation("gorowolf", "textures/entity/thunder_wolf.png"));
        assertNotNull(malha, "the wolf's mesh is in the frame");
        assertEquals(6 * 4, malha.vertices.size());
    }

    @Test
    void anAwakenedHeavyPointRagnirInViewWearsTheHagoromo() {
        ServerPlayerEntity r = GameHost.join("CliRagnir");
        CartAbilities.RISU_RISU_NO_MI_MODEL_RAGNIR.eat(r);
        DevilFruitCapability.get(r).setAwakenedFruit(true);
        MidnightAwakenedRatatoskrHybridAbility hibrido = MidnightAwakenedRatatoskrHybridAbility.INSTANCE.createAbility();
        AbilityDataCapability.get(r).getEquippedAbilities().add(hibrido);
        hibrido.use(r);
        BufferBuilder manto = desenhado("CliVeRagnir", r, new ResourceLocation("grandlineragnir", "textures/models/zoanmorph/awaken/midnight_hagoromo.png"));
        assertNotNull(manto, "the hagoromo is in the frame");
        assertEquals(75, manto.vertices.size());
    }

    @Test
    void aShipSailingUnderTheCameraIsHeardOnItsHull() {
        Mar mar = new Mar();
        ServerPlayerEntity p = mar.jogador("CliCasco");
        ShipData navio = Mar.ship(mar.lancar(p).shipId);
        Minecraft mc = GameHost.client("CliCasco");
        for (int t = 0; t < 20; t++) {
            Vector3dc pos = navio.getShipTransform().getShipPositionInWorldCoordinates();
            PhysicsBridge.teleport(navio, new Vector3d(pos.x() + 0.3, pos.y(), pos.z()), new Quaterniond(), true, false);
            org.joml.primitives.AABBdc box = navio.getShipAABB();
            p.func_70107_b((box.minX() + box.maxX()) / 2, box.maxY() + 0.5, (box.minZ() + box.maxZ()) / 2);
            GameHost.tick(1);
        }
        assertTrue(mc.func_147118_V().playing().stream().anyMatch(s -> s.func_147650_b().toString().equals("valkyrienskiesbeyond:clima.casco_agua")),
                mc.func_147118_V().playing().toString());
    }
}
