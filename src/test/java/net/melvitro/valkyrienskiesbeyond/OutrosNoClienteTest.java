/*
 * Runs in the client-tagged JVM and checks what a Minecraft client obtained from GameHost.client
 * shows of other players and ships after server ticks. It looks at morph meshes in the frame's
 * per-texture buffers, the hull-water sound, the client player's field_70721_aZ and the drawn
 * positions of deck passengers. desenhado and navegar are the shared drivers. navegar teleports
 * the ship 0.3 blocks east each tick through PhysicsBridge.teleport, with an identity rotation,
 * and re-places each crew member on top of the ship's AABB before that tick. The client therefore
 * receives the ship and its riders moving together.
 */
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
        // One tick passes before the buffer for the given texture is read from the watcher's
        // render buffers.
        GameHost.tick(1);
        return mc.field_71438_f.buffers().buffers.get(textura);
    }

    /**
     * The Goro Goro fruit is eaten and gorowolf:thunder_wolf must be used successfully before the
     * watcher looks. The frame must then hold a buffer for the wolf texture with 6 * 4 = 24
     * vertices.
     */
    @Test
    void aThunderWolfInViewIsDrawnByItsMorphsRenderer() {
        ServerPlayerEntity lobo = GameHost.join("CliLobo");
        ModAbilities.GORO_GORO_NO_MI.eat(lobo);
        assertTrue(AbilityDataCapability.use(lobo, "gorowolf:thunder_wolf").isSuccess());
        BufferBuilder malha = desenhado("CliVeLobo", lobo, new ResourceLocation("gorowolf", "textures/entity/thunder_wolf.png"));
        assertNotNull(malha, "the wolf's mesh is in the frame");
        assertEquals(6 * 4, malha.vertices.size());
    }

    /**
     * After the fruit is awakened, the hybrid ability is created, added to the equipped abilities
     * and used directly. The watcher's frame must then hold the hagoromo texture's buffer with 75
     * vertices.
     */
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

    /**
     * For 20 ticks the ship moves 0.3 blocks east per tick, while the player stands 0.5 above the
     * centre of the top of its AABB. Afterwards valkyrienskiesbeyond:clima.casco_agua must be
     * among the client's playing sounds. The playing list is printed if it is not.
     */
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

    /** The ship sails 0.3 blocks east a tick for n ticks, carrying the crew: each stands still on the deck, i blocks south of its middle. */
    private static void navegar(ShipData navio, int n, ServerPlayerEntity... tripulacao) {
        for (int t = 0; t < n; t++) {
            Vector3dc pos = navio.getShipTransform().getShipPositionInWorldCoordinates();
            PhysicsBridge.teleport(navio, new Vector3d(pos.x() + 0.3, pos.y(), pos.z()), new Quaterniond(), true, false);
            org.joml.primitives.AABBdc box = navio.getShipAABB();
            // Adding i to z spaces the riders one block apart, so the first stands at the deck
            // centre and the second one block south of it.
            for (int i = 0; i < tripulacao.length; i++)
                tripulacao[i].func_70107_b((box.minX() + box.maxX()) / 2, box.maxY() + 0.5, (box.minZ() + box.maxZ()) / 2 + i);
            GameHost.tick(1);
        }
    }

    /**
     * While carried, the client player's field_70721_aZ must stay within 0.05 of 0. The deck AABB
     * is captured once after sailing, and the player then steps 0.3 per tick across it. After each
     * step the client's x must equal the server's within 1e-6. The same 0.3 per tick pace on land,
     * 60 blocks south of mar.z0, must raise field_70721_aZ above 0.9.
     */
    @Test
    void aPlayerCarriedByTheShipSwingsNoLegsButOnLandTheSameMotionDoes() {
        Mar mar = new Mar();
        ServerPlayerEntity p = mar.jogador("CliPernas");
        ShipData navio = Mar.ship(mar.lancar(p).shipId);
        Minecraft mc = GameHost.client("CliPernas");
        navegar(navio, 10, p);
        assertEquals(0, mc.field_71439_g.field_70721_aZ, 0.05, "carried by the ship");
        // Walking on the deck: once the legs are done, the client's player is where the server put it.
        org.joml.primitives.AABBdc deck = navio.getShipAABB();
        for (int t = 0; t < 6; t++) {
            p.func_70107_b((deck.minX() + deck.maxX()) / 2 + 0.3 * t, deck.maxY() + 0.5, (deck.minZ() + deck.maxZ()) / 2);
            GameHost.tick(1);
            assertEquals(p.func_226277_ct_(), mc.field_71439_g.func_226277_ct_(), 1e-6);
        }
        for (int t = 0; t < 10; t++) {
            p.func_70107_b(mar.x0 + 0.3 * t, 63, mar.z0 + 60);
            GameHost.tick(1);
        }
        assertTrue(mc.field_71439_g.field_70721_aZ > 0.9, "walking on land: " + mc.field_71439_g.field_70721_aZ);
    }

    /**
     * Rendering runs at partial tick 0.5 while the ship sails six ticks, and finally restores 1.0
     * even if navegar throws. The other player's drawn entry is found by its client entity id. Its
     * space-separated fields 3 and 5 are compared with the server's x and z, within 0.01.
     */
    @Test
    void aPlayerOnASailingDeckIsDrawnWhereTheyStandOnItBetweenTicks() {
        Mar mar = new Mar();
        ServerPlayerEntity eu = mar.jogador("CliConves"), outro = mar.jogador("CliConves2");
        ShipData navio = Mar.ship(mar.lancar(eu).shipId);
        Minecraft mc = GameHost.client("CliConves");
        mc.partialTicks(0.5F);
        try {
            navegar(navio, 6, eu, outro);
        } finally {
            mc.partialTicks(1.0F);
        }
        net.minecraft.entity.Entity visto = mc.field_71441_e.received.get(outro);
        String onde = mc.field_71438_f.drawn.stream().filter(d -> d.startsWith("entity " + visto.func_145782_y() + " ")).findFirst().get();
        // Between ticks it stays on its spot of the deck, not halfway between the ship's last place and its new one.
        assertEquals(outro.func_226277_ct_(), Double.parseDouble(onde.split(" ")[3]), 0.01, onde);
        assertEquals(outro.func_226281_cx_(), Double.parseDouble(onde.split(" ")[5]), 0.01, onde);
    }
}
