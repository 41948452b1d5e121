/*
 * Checks what the server tick does to launched ships and to players. Each test builds ships with
 * Mar, then changes ship data, transforms, static NaviosConfig values or player state. It advances
 * GameHost.tick and checks NaviosData.Navio fields, the BoiaMinelio buoy, player tags, inventory
 * slots and channel traffic. Tests that lower a NaviosConfig value save the old one and restore it
 * in finally, because these static fields are shared by every test in the JVM. The helper y reads
 * a ship's world-space height so it can be compared with the buoy's target.
 */
package net.melvitro.valkyrienskiesbeyond;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.melvitro.valkyrienskiesbeyond.navios.AnimacaoNavio;
import net.melvitro.valkyrienskiesbeyond.navios.BoiaMinelio;
import net.melvitro.valkyrienskiesbeyond.navios.NaviosConfig;
import net.melvitro.valkyrienskiesbeyond.navios.NaviosData;
import net.melvitro.valkyrienskiesbeyond.navios.NaviosServidor;
import net.melvitro.valkyrienskiesbeyond.navios.RedeNavio;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.inventory.container.ClickType;
import net.minecraftforge.fml.loading.GameHost;
import net.minecraftforge.fml.network.simple.SimpleChannel;
import xyz.pixelatedw.mineminenomi.data.world.ExtendedWorldData;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.primitives.AABBdc;
import org.joml.primitives.AABBic;
import org.valkyrienskies.core.game.ships.ShipData;
import org.valkyrienskies.core.game.ships.ShipTransform;
import org.valkyrienskies.eureka.ship.EurekaShipControl;

/** What the server tick does to ships and players. */
class TickNaviosTest {
    private static double y(long id) { return Mar.ship(id).getShipTransform().getShipPositionInWorldCoordinates().y(); }

    /**
     * After 100 ticks the buoy has found water. Its alvoY is 62 + 8/9 - NaviosConfig.calado + 0.5,
     * which is about 63.389 minus the draft. The ship's y must be within 0.05 of that. Setting
     * afundandoDesde to the current server time starts sinking: 20 ticks later the buoy reports
     * afundando and the ship is more than 2 blocks below alvoY.
     */
    @Test
    void theBuoyHoldsTheShipAtItsWaterlineAndLetsASinkingShipGo() {
        Mar mar = new Mar();
        ServerPlayerEntity p = mar.jogador("TickBoia");
        NaviosData.Navio n = mar.lancar(p);
        GameHost.tick(100);
        BoiaMinelio boia = NaviosServidor.boia(n.shipId);
        assertTrue(boia.temAgua);
        assertEquals(62 + 8 / 9.0 - NaviosConfig.calado + 0.5, boia.alvoY, 0.01, "water surface, less the draft, plus the half block under the hull's centre");
        assertEquals(boia.alvoY, y(n.shipId), 0.05);
        assertSame(boia, Mar.ship(n.shipId).getAttachment(BoiaMinelio.class));
        n.afundandoDesde = NaviosServidor.agora(Mar.server());
        GameHost.tick(20);
        assertTrue(boia.afundando);
        assertTrue(y(n.shipId) < boia.alvoY - 2, "no buoyancy while sinking");
    }

    /**
     * A plank is placed one block above the hull's voxel box. The player then spends 40 ticks 1000
     * blocks east and returns to the ship. Slot 12 of the navio menu is clicked. After 100 more
     * ticks, alvoY must be exactly one block lower than at launch, and the ship must have settled
     * there.
     */
    @Test
    void aShipThatUnloadedAndLoadedAgainStillSettlesAtANewWaterline() {
        Mar mar = new Mar();
        ServerPlayerEntity p = mar.jogador("TickVolta");
        NaviosData.Navio n = mar.lancar(p);
        AABBic v = Mar.ship(n.shipId).getShipVoxelAABB();
        Mar.world().set(v.minX(), v.maxY() + 1, v.minZ(), "minecraft:oak_planks");
        p.func_70107_b(mar.x0 + 1000, 63, 0);
        GameHost.tick(40);
        p.func_70107_b(mar.x0 + 20.5, 63, 10.5);
        GameHost.tick(40);
        GameHost.command("TickVolta", "navio menu");
        p.field_71070_bA.func_184996_a(12, 0, ClickType.PICKUP, p);
        GameHost.tick(100);
        BoiaMinelio boia = NaviosServidor.boia(n.shipId);
        assertEquals(62 + 8 / 9.0 - NaviosConfig.calado + 0.5 - 1, boia.alvoY, 0.01, "one block deeper");
        assertEquals(boia.alvoY, y(n.shipId), 0.05);
    }

    /**
     * The ship is moved 30 blocks along z and back on alternate ticks,
     * NaviosConfig.saltosParaGuardar times, with an identity rotation each time. That many jumps
     * must leave it stored, with an instability message to the owner.
     */
    @Test
    void aShipThatJumpsAboutIsStoredForSafety() {
        Mar mar = new Mar();
        ServerPlayerEntity p = mar.jogador("TickSalto");
        NaviosData.Navio n = mar.lancar(p);
        ShipData ship = Mar.ship(n.shipId);
        Mar.texto(p);
        for (int i = 0; i < NaviosConfig.saltosParaGuardar; i++) {
            ShipTransform t = ship.getShipTransform();
            ship.setShipTransform(new ShipTransform(new Vector3d(t.getShipPositionInWorldCoordinates()).add(0, 0, i % 2 == 0 ? 30 : -30),
                    t.getShipPositionInShipCoordinates(), new Quaterniond(), t.getShipCoordinatesToWorldCoordinatesScaling()));
            GameHost.tick(1);
        }
        assertTrue(n.guardado);
        assertTrue(Mar.texto(p).contains("ficou instável e foi guardado"));
    }

    /**
     * With minutosSemJogadorPerto forced to 0 and the owner 1000 blocks away, 40 ticks are enough
     * for the ship to be stored. The second ship keeps the normal config. Its only crew member
     * leaves, and 100 ticks later it is stored.
     */
    @Test
    void shipsAreStoredWhenNobodyIsNearOrTheWholeCrewIsOffline() {
        Mar mar = new Mar();
        ServerPlayerEntity longe = mar.jogador("TickLonge");
        NaviosData.Navio a = mar.lancar(longe);
        int antes = NaviosConfig.minutosSemJogadorPerto;
        NaviosConfig.minutosSemJogadorPerto = 0;
        try {
            longe.func_70107_b(mar.x0 + 1000, 63, 0);
            GameHost.tick(40);
        } finally {
            NaviosConfig.minutosSemJogadorPerto = antes;
        }
        assertTrue(a.guardado, "no player within the presence radius");

        Mar outro = new Mar();
        ServerPlayerEntity sai = outro.jogador("TickSai");
        NaviosData.Navio b = outro.lancar(sai);
        GameHost.leave("TickSai");
        GameHost.tick(100);
        assertTrue(b.guardado, "the whole crew logged out");
    }

    /**
     * Setting integro to 300 makes the following ticks set afundandoDesde and warn the owner. With
     * minutosAfundando at 0, the next 20 ticks end the sinking: afundandoDesde is back to 0, the
     * ship is both avariado and guardado, and the owner is told it came back damaged.
     */
    @Test
    void aShipThatLostItsHullSinksThenComesBackDamaged() {
        Mar mar = new Mar();
        ServerPlayerEntity p = mar.jogador("TickNaufraga");
        NaviosData.Navio n = mar.lancar(p);
        Mar.texto(p);
        n.integro = 300;
        GameHost.tick(20);
        assertTrue(n.afundandoDesde > 0);
        assertTrue(Mar.texto(p).contains("Seu navio está naufragando!"));
        int antes = NaviosConfig.minutosAfundando;
        NaviosConfig.minutosAfundando = 0;
        try {
            GameHost.tick(20);
        } finally {
            NaviosConfig.minutosAfundando = antes;
        }
        assertEquals(0, n.afundandoDesde);
        assertTrue(n.avariado && n.guardado);
        assertTrue(Mar.texto(p).contains("recolhido §lavariado"));
    }

    /**
     * An EurekaShipControl with 3 balloons is attached to the ship, and the player stands one
     * block above the bottom of its AABB, at the centre. Within 20 ticks the player gets
     * NaviosConfig.tagNavioVoador. With 0 balloons the tag is removed. A tag added by hand is
     * dropped by the PlayerLoggedInEvent handler.
     */
    @Test
    void playersAboardAFlyingShipCarryTheTag() {
        Mar mar = new Mar();
        ServerPlayerEntity p = mar.jogador("TickVoa");
        NaviosData.Navio n = mar.lancar(p);
        ShipData ship = Mar.ship(n.shipId);
        EurekaShipControl controle = new EurekaShipControl(ship);
        controle.setBalloons(3);
        ship.setAttachment(EurekaShipControl.class, controle);
        AABBdc box = ship.getShipAABB();
        p.func_70107_b((box.minX() + box.maxX()) / 2, box.minY() + 1, (box.minZ() + box.maxZ()) / 2);
        GameHost.tick(20);
        assertTrue(p.func_184216_O().contains(NaviosConfig.tagNavioVoador));
        controle.setBalloons(0);
        GameHost.tick(20);
        assertFalse(p.func_184216_O().contains(NaviosConfig.tagNavioVoador));
        p.func_184211_a(NaviosConfig.tagNavioVoador);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent(p));
        assertFalse(p.func_184216_O().contains(NaviosConfig.tagNavioVoador), "a tag left from another session goes at login");
    }

    /**
     * The owner creating the crew Chapeus is picked up within 100 ticks, which copies the crew
     * name into n.tripulacao.
     */
    @Test
    void theShipFollowsItsOwnersCrew() {
        Mar mar = new Mar();
        ServerPlayerEntity p = mar.jogador("TickCrew");
        NaviosData.Navio n = mar.lancar(p);
        ExtendedWorldData.get(Mar.world()).createCrew("Chapeus", p);
        GameHost.tick(100);
        assertEquals("Chapeus", n.tripulacao);
    }

    /**
     * A stack marked MinelioMenu placed in inventory slot 5 is emptied within 10 ticks. Dropping
     * one through func_71019_a leaves the world's entity count unchanged.
     */
    @Test
    void menuIconsNeverStayInTheInventoryNorOnTheGround() {
        ServerPlayerEntity p = GameHost.join("TickIcone");
        p.field_71071_by.field_70462_a.set(5, icone());
        GameHost.tick(10);
        assertTrue(p.field_71071_by.field_70462_a.get(5).func_190926_b());
        int antes = Mar.world().entities().size();
        p.func_71019_a(icone(), false);
        assertEquals(antes, Mar.world().entities().size(), "a dropped icon never spawns");
    }

    /**
     * A paper item whose stack tag holds MinelioMenu = true, the only mark that the two uses above
     * rely on.
     */
    private static net.minecraft.item.ItemStack icone() {
        net.minecraft.item.ItemStack s = new net.minecraft.item.ItemStack(
                new net.minecraft.item.Item(new net.minecraft.item.Item.Properties()).setRegistryName("minecraft", "paper"));
        s.func_196082_o().func_74757_a("MinelioMenu", true);
        return s;
    }

    /**
     * SimpleChannel.traffic collects every packet line. After one tick with p aboard,
     * AnimacaoNavio reports n.shipId for p's entity id, and a PosNoNavio line goes to the tracking
     * player TickVe. With clientPlayer returning p, enviarDoCliente sends PosDoCliente. Both hooks
     * are reset in finally so later tests neither log traffic nor see a client player.
     */
    @Test
    void thePositionOnTheShipGoesToTrackingPlayersAndComesFromTheClient() {
        Mar mar = new Mar();
        ServerPlayerEntity p = mar.jogador("TickRede");
        ServerPlayerEntity v = mar.jogador("TickVe");
        NaviosData.Navio n = mar.lancar(p);
        AABBdc box = Mar.ship(n.shipId).getShipAABB();
        p.func_70107_b((box.minX() + box.maxX()) / 2, box.minY() + 1, (box.minZ() + box.maxZ()) / 2);
        List<String> trafego = new ArrayList<>();
        SimpleChannel.traffic = trafego::add;
        try {
            GameHost.tick(1);
            assertEquals(Long.valueOf(n.shipId), AnimacaoNavio.navioInformado(p.func_145782_y()));
            assertTrue(trafego.stream().anyMatch(l -> l.contains("PosNoNavio") && l.contains("TickVe")), trafego.toString());
            SimpleChannel.clientPlayer = () -> p;
            RedeNavio.enviarDoCliente(p);
            assertTrue(trafego.stream().anyMatch(l -> l.contains("PosDoCliente")), trafego.toString());
        } finally {
            SimpleChannel.traffic = line -> {};
            SimpleChannel.clientPlayer = () -> null;
        }
    }
}
