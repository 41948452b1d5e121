/*
 * Checks the client side in a client JVM, where GameHost.client connects a client as the named
 * player and GameHost.tick advances both sides. Assertions read what the client recorded: renderer
 * draw lists and instances, fog values, the current screen's widgets, playing sounds, and channel
 * traffic. Several tests first build a sea and launch a ship with Mar, then place the player
 * relative to the ship's boxes. SimpleChannel.traffic is a static hook, so the test that sets it
 * resets it in finally.
 */
package net.melvitro.valkyrienskiesbeyond;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.primitives.AABBic;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.core.game.ships.ShipData;

import net.melvitro.valkyrienskiesbeyond.fix.PhysicsBridge;
import net.melvitro.valkyrienskiesbeyond.ship.ShipEnvironmentHelper;
import net.melvitro.valkyrienskiesbeyond.ship.VSClientShipAccess;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.widget.Widget;
import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.client.ClientHooks;
import net.minecraftforge.fml.loading.GameHost;
import net.minecraftforge.fml.network.simple.SimpleChannel;
import xyz.pixelatedw.mineminenomi.screens.PlayerStatsScreen;

/** The client side, in the client's JVM (-Dgrandline.dist=client, a GL context under xvfb-run). */
@Tag("client")
class ClienteTest {

    /**
     * One tick must draw the solid and translucent layers, plus vanilla clouds unless the climate
     * draws its own. It must also fire the HUD post event exactly once and save a frame whose
     * sampled pixel matches the fog colour.
     */
    @Test
    void eachTickTheClientTicksAndDrawsAFrameThatCanBeSaved() throws Exception {
        Minecraft mc = GameHost.client("CliQuadro");
        AtomicInteger hud = new AtomicInteger();
        MinecraftForge.EVENT_BUS.addListener(net.minecraftforge.eventbus.api.EventPriority.NORMAL, false, RenderGameOverlayEvent.Post.class, e -> hud.incrementAndGet());
        GameHost.tick(1);
        // Vanilla clouds are drawn unless the climate draws its own (CeuClimaMixin).
        String clouds = net.melvitro.valkyrienskiesbeyond.clima.cliente.ClimaCliente.nuvensProprias() ? "" : ", clouds";
        // Tile and entity draws depend on what happens to be nearby, so they are filtered out and
        // only the fixed order of passes is compared.
        assertEquals("[layer solid, layer translucent" + clouds + "]", mc.field_71438_f.drawn.stream().filter(d -> !d.startsWith("tile") && !d.startsWith("entity")).collect(java.util.stream.Collectors.toList()).toString());
        assertEquals(1, hud.get());
        BufferedImage png = ImageIO.read(mc.screenshot(new File("cliente-quadro.png")));
        float[] fog = mc.field_71460_t.lastFog;
        int rgb = png.getRGB(427, 240);
        // rgb >> 16 & 0xFF is the red byte and rgb & 0xFF the blue one. Fog components from 0 to 1
        // are scaled to 0 to 255 (0.5 gives 128), with one step of tolerance.
        assertEquals(Math.round(fog[0] * 255), rgb >> 16 & 0xFF, 1);
        assertEquals(Math.round(fog[2] * 255), rgb & 0xFF, 1);
    }

    @Test
    void theNavioButtonOnTheStatsScreenSendsNavioMenu() {
        Minecraft mc = GameHost.client("CliBotao");
        mc.func_147108_a(new PlayerStatsScreen());
        List<Widget> w = mc.field_71462_r.widgets();
        // The button is expected to be the last widget added, 80 to the right of widget 1.
        Widget navio = w.get(w.size() - 1);
        assertEquals("Navio", navio.func_230458_i_().getString());
        assertEquals(w.get(1).field_230690_l_ + 80, navio.field_230690_l_);
        ((Button) navio).func_230930_b_();
        // Pressing the button must make the server send something back to that player.
        assertFalse(GameHost.drain(GameHost.join("CliBotao")).isEmpty(), "the server answered /navio menu");
        // Only that exact screen class gets the button.
        mc.func_147108_a(new PlayerStatsScreen() {});
        // An anonymous subclass is a different class, so it keeps only its own 2 widgets.
        assertEquals(2, mc.field_71462_r.widgets().size());
    }

    @Test
    void theClientSeesTheShipItStandsOnAndSendsItsPositionOnIt() {
        Mar mar = new Mar();
        ServerPlayerEntity p = mar.jogador("CliNavio");
        net.melvitro.valkyrienskiesbeyond.navios.NaviosData.Navio n = mar.lancar(p);
        org.joml.primitives.AABBdc box = Mar.ship(n.shipId).getShipAABB();
        // Puts the player at the horizontal centre of the ship's box, one block above its bottom,
        // so that it stands on the ship.
        p.func_70107_b((box.minX() + box.maxX()) / 2, box.minY() + 1, (box.minZ() + box.maxZ()) / 2);
        GameHost.client("CliNavio");
        List<String> trafego = new ArrayList<>();
        // Records each line sent through channels during the ticks. The finally block resets the
        // hook, so a failing tick does not leave it recording.
        SimpleChannel.traffic = trafego::add;
        try {
            GameHost.tick(2);
        } finally {
            SimpleChannel.traffic = line -> {};
        }
        assertTrue(VSClientShipAccess.isAvailable());
        assertTrue(java.util.Arrays.stream(ShipEnvironmentHelper.clientSnapshot()).anyMatch(s -> s != null), "the client's snapshot holds the ship");
        assertTrue(trafego.stream().anyMatch(l -> l.contains("PosDoCliente") && l.contains("server")), trafego.toString());
    }

    @Test
    void theCameraInADryRoomOfAShipSeesNoWater() {
        Mar mar = new Mar();
        ServerPlayerEntity p = mar.jogador("CliSala");
        ShipData ship = Mar.ship(mar.lancar(p).shipId);
        AABBic v = ship.getShipVoxelAABB();
        for (int x = v.minX(); x <= v.maxX(); x++)
            for (int z = v.minZ(); z <= v.maxZ(); z++) Mar.world().set(x, v.maxY() + 1, z, "minecraft:oak_planks");
        PhysicsBridge.teleport(ship, new Vector3d(mar.x0 + 20.5, 60.5, 20.5), new Quaterniond(), true, false);
        int cx = (v.minX() + v.maxX()) / 2, cz = (v.minZ() + v.maxZ()) / 2;
        // The point is in shipyard coordinates, 1.5 above the bottom voxel at the box centre. The
        // ship-to-world matrix maps it to where the teleport put the ship.
        Vector3d meio = ship.getShipTransform().getShipToWorldMatrix().transformPosition(new Vector3d(cx + 0.5, v.minY() + 1.5, cz + 0.5));
        p.func_70107_b(meio.x, meio.y - 0.9, meio.z);
        Minecraft mc = GameHost.client("CliSala");
        GameHost.tick(2);
        assertTrue(mc.field_71460_t.func_215316_n().func_216771_k().func_206888_e(), "dry room: no water in the camera");
        // Out in the sea beside the ship the camera is under water.
        p.func_70107_b(mar.x0 + 3.5, meio.y - 0.9, 3.5);
        GameHost.tick(2);
        assertFalse(mc.field_71460_t.func_215316_n().func_216771_k().func_206888_e());
    }

    @Test
    void blockEntitiesInTheShipyardAreDrawnAndNotInstanced() {
        Mar mar = new Mar();
        ServerPlayerEntity p = mar.jogador("CliBau");
        AABBic v = Mar.ship(mar.lancar(p).shipId).getShipVoxelAABB();
        // One chest goes just above the corner of the ship's voxel box in the shipyard, the other
        // into the open world at (x0 + 1, 63, 1).
        BlockPos noNavio = new BlockPos(v.minX(), v.maxY() + 1, v.minZ()), noMundo = new BlockPos(mar.x0 + 1, 63, 1);
        Mar.world().set(noNavio.func_177958_n(), noNavio.func_177956_o(), noNavio.func_177952_p(), "minecraft:chest");
        Mar.world().set(noMundo.func_177958_n(), noMundo.func_177956_o(), noMundo.func_177952_p(), "minecraft:chest");
        Minecraft mc = GameHost.client("CliBau");
        GameHost.tick(1);
        // The ship chest must appear in the tile pass and not among the instances, while the world
        // chest must be instanced and not drawn as a tile.
        assertTrue(mc.field_71438_f.drawn.contains("tile " + noNavio), mc.field_71438_f.drawn.toString());
        assertFalse(mc.field_71438_f.drawn.contains("tile " + noMundo), "Flywheel draws the chest in the world");
        assertTrue(mc.field_71438_f.instances().instances.contains(Mar.world().func_175625_s(noMundo)));
        assertFalse(mc.field_71438_f.instances().instances.contains(Mar.world().func_175625_s(noNavio)));
    }

    @Test
    void leavingTheServerClearsItsPackOnlyAfterForgeClosesTheWorld() {
        Minecraft mc = GameHost.client("CliSai");
        mc.packFinder.serverPack = "server.zip";
        // packPresentAtClosing shows the server pack was still set when the world closed. Only
        // after that is the pack cleared and field_71441_e left null.
        mc.func_213231_b(null);
        assertTrue(ClientHooks.packPresentAtClosing);
        assertNull(mc.packFinder.serverPack);
        assertNull(mc.field_71441_e);
    }

    @Test
    void aCompassHeldOnTheDeckPointsFromTheShipsRealPlace() {
        Mar mar = new Mar();
        ServerPlayerEntity p = mar.jogador("CliBussola");
        AABBic v = Mar.ship(mar.lancar(p).shipId).getShipVoxelAABB();
        Minecraft mc = GameHost.client("CliBussola");
        GameHost.tick(1);
        // Standing in the shipyard (on the deck), as the item renderer asks for the needle's angle.
        mc.field_71439_g.func_70107_b(v.minX() + 1.5, v.maxY() + 1, v.minZ() + 1.5);
        mc.field_71439_g.field_70177_z = 30;
        net.minecraft.item.Item item = new net.minecraft.item.CompassItem(new net.minecraft.item.Item.Properties()).setRegistryName("minecraft", "compass");
        net.minecraft.item.IItemPropertyGetter bussola = net.minecraft.item.ItemModelsProperties.func_239417_a_(item, new net.minecraft.util.ResourceLocation("angle"));
        net.minecraft.item.ItemStack pilha = new net.minecraft.item.ItemStack(item);
        double[] real = net.melvitro.valkyrienskiesbeyond.navios.PosicaoReal.mundo(mc.field_71439_g);
        // A second player placed at the real position and yaw must get the same needle angle,
        // within 1e-4, as the player standing on the deck.
        net.minecraft.client.entity.player.ClientPlayerEntity la = new net.minecraft.client.entity.player.ClientPlayerEntity(mc.field_71441_e, mc.field_71439_g.func_146103_bH());
        la.func_70107_b(real[0], real[1], real[2]);
        la.field_70177_z = (float) real[3];
        assertTrue(real[0] < mar.x0 + 100, "the real place is by the sea");
        assertEquals(bussola.call(pilha, mc.field_71441_e, la), bussola.call(pilha, mc.field_71441_e, mc.field_71439_g), 1e-4);
    }

    @Test
    void underWaterTheSeaIsHeardAFishmanSeesFarAndLeavingFreesIt() {
        Mar mar = new Mar();
        // Puts the player at y 56 in the sea, below the surface.
        mar.jogador("CliFundo").func_70107_b(mar.x0 + 20.5, 56, 20.5);
        Minecraft mc = GameHost.client("CliFundo");
        GameHost.tick(2);
        assertEquals(0.05F, mc.field_71460_t.lastFog[3], 1e-6, "a human's water fog");
        xyz.pixelatedw.mineminenomi.data.entity.entitystats.EntityStatsCapability.get(mc.field_71439_g).setRace("fishman");
        GameHost.tick(1);
        assertEquals(0.012F, mc.field_71460_t.lastFog[3], 1e-6, "a fishman sees far under water");
        // The sea loop keyed valkyrienskiesbeyond:clima.debaixo_do_mar must be playing. After
        // leaving and 60 ticks, no sound from that namespace may remain.
        assertTrue(mc.func_147118_V().playing().stream().anyMatch(s -> s.func_147650_b().toString().equals("valkyrienskiesbeyond:clima.debaixo_do_mar")));
        mc.func_213231_b(null);
        GameHost.tick(60);
        assertTrue(mc.func_147118_V().playing().stream().noneMatch(s -> s.func_147650_b().func_110624_b().equals("valkyrienskiesbeyond")), "the sea's loops fade out");
    }

    @Test
    void theHornAndCrimsonSnapshotsReachTheRunningClient() {
        ServerPlayerEntity p = GameHost.join("CliOni");
        xyz.pixelatedw.mineminenomi.data.entity.entitystats.EntityStatsCapability.get(p).setRace("oni");
        // Made an operator so that the chifre command is accepted; the command then returns 1.
        GameHost.server().func_184103_al().func_152605_a(p.func_146103_bH());
        Minecraft mc = GameHost.client("CliOni");
        assertEquals(1, GameHost.command("CliOni", "chifre ouro"));
        java.util.Map<String, Object> pares = new java.util.HashMap<>();
        pares.put("oni_horn_gold", org.apache.commons.lang3.tuple.Pair.of("forma", "textura"));
        // The gold horn pair must resolve both from the client player's func_189512_bd value and
        // from the plain player name.
        org.junit.jupiter.api.Assertions.assertArrayEquals(new Object[] {"forma", "textura"},
                com.minelio.onicustomizer.HornHooks.resolvePair(mc.field_71439_g.func_189512_bd(), pares, null, null));
        // The cart addon's horn layer names the player it draws.
        org.junit.jupiter.api.Assertions.assertArrayEquals(new Object[] {"forma", "textura"},
                com.minelio.onicustomizer.HornHooks.resolvePair("CliOni", pares, null, null));
        ((xyz.pixelatedw.mineminenomi.items.AkumaNoMiItem) net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(
                new net.minecraft.util.ResourceLocation("grandlinecrimson", "uo_uo_no_mi_model_crimson_seiryu"))).eat(p);
        // The fruit is eaten on the server, and one tick later the running client already reports
        // the player as crimson.
        GameHost.tick(1);
        assertTrue(com.minelio.crimson.CrimsonNetwork.isClientCrimson(mc.field_71439_g));
    }
}
