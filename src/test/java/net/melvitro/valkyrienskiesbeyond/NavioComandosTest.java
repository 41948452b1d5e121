/*
 * Drives the player-facing /navio commands through GameHost.command and checks two things: the
 * return value, which is 1 when a command succeeds and 0 when it is refused, and the chat text
 * read back with Mar.texto. Each test builds its own sea with new Mar(), adds named players with
 * jogador and launches a ship with lancar. It then sets fields of the returned NaviosData.Navio
 * (guardado, afundandoDesde, ultimoDano, avariado, blocos, tiers) or the player's profession,
 * Belly and position. Each of these changes steers the command into a single success or refusal
 * branch.
 */
package net.melvitro.valkyrienskiesbeyond;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.Zitoen.zitoenpiece.data.profession.data.ProfessionDataCapability;
import net.melvitro.valkyrienskiesbeyond.navios.MenuNavio;
import net.melvitro.valkyrienskiesbeyond.navios.NaviosConfig;
import net.melvitro.valkyrienskiesbeyond.navios.NaviosData;
import net.melvitro.valkyrienskiesbeyond.navios.NaviosServidor;
import net.melvitro.valkyrienskiesbeyond.ship.ValkyrienShipAccess;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraftforge.fml.loading.GameHost;
import xyz.pixelatedw.mineminenomi.api.enums.StatChangeSource;
import xyz.pixelatedw.mineminenomi.data.entity.entitystats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.packets.server.SSyncEntityStatsPacket;
import xyz.pixelatedw.mineminenomi.wypi.WyNetwork;

import org.joml.Vector3dc;

/** /navio for players: info, menu, porao, guardar, chamar, melhorar, reparar, and their refusals. */
class NavioComandosTest {
    /**
     * A fresh ship's info reports 27 of 6000 blocks, 100% integrity and speed tier 0 of 4 at 11
     * b/s. Porao only answers that the hold was removed. Menu leaves a MenuNavio in the player's
     * field_71070_bA.
     */
    @Test
    void infoPoraoAndMenuShowTheCrewShip() {
        Mar mar = new Mar();
        ServerPlayerEntity p = mar.jogador("CmdInfo");
        mar.lancar(p);
        // Read once and ignored, so the info text checked next comes after the launch messages.
        Mar.texto(p);
        assertEquals(1, GameHost.command("CmdInfo", "navio info"));
        String info = Mar.texto(p);
        assertTrue(info.contains("Dono: §fCmdInfo"), info);
        assertTrue(info.contains("Situação: §aNo mar"), info);
        assertTrue(info.contains("Blocos: §f27§7/§f6000   §7Integridade: §f100%"), info);
        assertTrue(info.contains("Velocidade: §f11 b/s §7(tier 0/4)"), info);
        GameHost.command("CmdInfo", "navio porao");
        assertTrue(Mar.texto(p).contains("O porão foi removido"));
        GameHost.command("CmdInfo", "navio menu");
        assertTrue(p.field_71070_bA instanceof MenuNavio);
    }

    /**
     * Guardar sets guardado at once, but the ship's position is read only after two ticks, when
     * its x equals ValkyrienShipAccess.storagePosition and the ship is static. The alias "ship
     * call" also succeeds and clears guardado. Two ticks later the ship lies at a greater z than
     * the player and within 20 blocks of the player's x, 63, z.
     */
    @Test
    void guardarMovesTheShipToItsStorageSlotAndChamarBringsItBackAhead() {
        Mar mar = new Mar();
        ServerPlayerEntity p = mar.jogador("CmdGuarda");
        NaviosData.Navio n = mar.lancar(p);
        assertEquals(1, GameHost.command("CmdGuarda", "navio guardar"));
        assertTrue(n.guardado);
        GameHost.tick(2);
        Vector3dc guardado = Mar.ship(n.shipId).getShipTransform().getShipPositionInWorldCoordinates();
        assertEquals(ValkyrienShipAccess.storagePosition(n.shipId).x, guardado.x(), 1e-6);
        assertTrue(Mar.ship(n.shipId).isStatic());
        assertEquals(1, GameHost.command("CmdGuarda", "ship call"));
        assertFalse(n.guardado);
        GameHost.tick(2);
        Vector3dc pos = Mar.ship(n.shipId).getShipTransform().getShipPositionInWorldCoordinates();
        assertTrue(pos.z() > p.func_226281_cx_() && pos.distance(p.func_226277_ct_(), 63, p.func_226281_cx_()) < 20, "called ahead: " + pos);
        assertTrue(Mar.texto(p).contains("Navio chamado!"));
    }

    /**
     * Walks the refusal branches one by one: a player with no ship, calling a ship already at sea,
     * storing while sinking, storing during combat, storing twice through the alias store, and
     * calling a damaged ship. For the damaged ship, the message names the owner for /navio
     * reparar.
     */
    @Test
    void guardarAndChamarRefuseWhatTheShipCannotDo() {
        ServerPlayerEntity semNavio = GameHost.join("CmdSemNavio");
        assertEquals(0, GameHost.command("CmdSemNavio", "navio guardar"));
        assertEquals(0, GameHost.command("CmdSemNavio", "navio chamar"));
        assertTrue(Mar.texto(semNavio).contains("Sua tripulação não tem navio."));

        Mar mar = new Mar();
        ServerPlayerEntity p = mar.jogador("CmdRecusa");
        NaviosData.Navio n = mar.lancar(p);
        Mar.texto(p);
        assertEquals(0, GameHost.command("CmdRecusa", "navio chamar"));
        assertTrue(Mar.texto(p).contains("já está no mar"));
        // A non-zero afundandoDesde is enough for the sinking refusal. It is reset to 0 before the
        // next case, so only the combat branch can refuse there.
        n.afundandoDesde = 1;
        assertEquals(0, GameHost.command("CmdRecusa", "navio guardar"));
        assertTrue(Mar.texto(p).contains("naufragando"));
        n.afundandoDesde = 0;
        // A ultimoDano equal to the server's current time puts the ship inside the combat wait.
        // The refusal repeats motivoDano and a 300 s wait. Resetting ultimoDano to 0 lets the next
        // guardar return 1.
        n.ultimoDano = NaviosServidor.agora(Mar.server());
        n.motivoDano = "Barba quebrou oak_planks";
        assertEquals(0, GameHost.command("CmdRecusa", "navio guardar"));
        String combate = Mar.texto(p);
        assertTrue(combate.contains("em combate") && combate.contains("Barba quebrou") && combate.contains("Espere 300 s"), combate);
        n.ultimoDano = 0;
        assertEquals(1, GameHost.command("CmdRecusa", "navio guardar"));
        assertEquals(0, GameHost.command("CmdRecusa", "navio store"));
        assertTrue(Mar.texto(p).contains("já está guardado"));
        n.avariado = true;
        assertEquals(0, GameHost.command("CmdRecusa", "navio chamar"));
        assertTrue(Mar.texto(p).contains("avariado. Um carpinteiro precisa usar §f/navio reparar CmdRecusa"));
    }

    /**
     * After storing, the player is moved 800 blocks west of mar.x0 at height 63, where chamar
     * finds no open sea ahead. The refusal must leave guardado true.
     */
    @Test
    void chamarRefusesWithoutOpenSeaAhead() {
        Mar mar = new Mar();
        ServerPlayerEntity p = mar.jogador("CmdSemMar");
        NaviosData.Navio n = mar.lancar(p);
        GameHost.command("CmdSemMar", "navio guardar");
        p.func_70107_b(mar.x0 - 800, 63, 0);
        Mar.texto(p);
        assertEquals(0, GameHost.command("CmdSemMar", "navio chamar"));
        assertTrue(Mar.texto(p).contains("Não há mar aberto na sua frente"));
        assertTrue(n.guardado);
    }

    /**
     * The refusals appear one gate at a time, each only once the previous one is met: first the
     * Water 7 location (NaviosConfig.water7X and water7Z), then shipwright level 2 or more, then
     * the price. With 25000 Belly the speed upgrade to tier 1 costs 20000, leaving 5000. The last
     * packet sent is then an SSyncEntityStatsPacket. With resistance at tier 3, level 8 and ample
     * Belly, one more resistance upgrade succeeds with a message naming Madeira de Adão, and the
     * next is refused as already at the maximum.
     */
    @Test
    void melhorarNeedsWater7ACarpenterAndBelly() {
        Mar mar = new Mar();
        ServerPlayerEntity p = mar.jogador("CmdMelhora");
        NaviosData.Navio n = mar.lancar(p);
        Mar.texto(p);
        assertEquals(0, GameHost.command("CmdMelhora", "navio melhorar velocidade"));
        assertTrue(Mar.texto(p).contains("Water 7"));
        p.func_70107_b(NaviosConfig.water7X, 70, NaviosConfig.water7Z);
        assertEquals(0, GameHost.command("CmdMelhora", "navio melhorar velocidade"));
        assertTrue(Mar.texto(p).contains("Carpinteiro nível 2+"));
        ProfessionDataCapability.set(p, "shipwright", 2);
        assertEquals(0, GameHost.command("CmdMelhora", "navio melhorar velocidade"));
        assertTrue(Mar.texto(p).contains("custa §f20000 Belly"));
        EntityStatsCapability.get(p).alterBelly(25_000, StatChangeSource.COMMAND);
        assertEquals(1, GameHost.command("CmdMelhora", "navio melhorar velocidade"));
        assertEquals(1, n.tierVelocidade);
        assertEquals(5_000, EntityStatsCapability.get(p).getBelly());
        assertTrue(WyNetwork.SENT.get(WyNetwork.SENT.size() - 1) instanceof SSyncEntityStatsPacket);
        assertTrue(Mar.texto(p).contains("melhorou a velocidade do navio: §fTier 1"));
        n.tierResistencia = 3;
        EntityStatsCapability.get(p).alterBelly(10_000_000, StatChangeSource.COMMAND);
        ProfessionDataCapability.set(p, "shipwright", 8);
        assertEquals(1, GameHost.command("CmdMelhora", "navio melhorar resistencia"));
        assertTrue(Mar.texto(p).contains("Madeira de Adão"));
        assertEquals(0, GameHost.command("CmdMelhora", "navio melhorar resistencia"));
        assertTrue(Mar.texto(p).contains("já está no máximo"));
    }

    /**
     * The profession is checked before the target ship. With no shipwright level the refusal is
     * about the profession. At level 1 the refusal says there is no damaged ship. With avariado
     * set and blocos 20, the repair costs 5000 Belly. Paying exactly that leaves the carpenter at
     * 0, clears avariado, sets integro to 20 and tells the owner.
     */
    @Test
    void repararIsForCarpentersWhoPayForADamagedShip() {
        Mar mar = new Mar();
        ServerPlayerEntity dono = mar.jogador("CmdAvariado");
        ServerPlayerEntity carpinteiro = mar.jogador("CmdCarpinteiro");
        NaviosData.Navio n = mar.lancar(dono);
        assertEquals(0, GameHost.command("CmdCarpinteiro", "navio reparar CmdAvariado"));
        assertTrue(Mar.texto(carpinteiro).contains("Só um carpinteiro"));
        ProfessionDataCapability.set(carpinteiro, "shipwright", 1);
        assertEquals(0, GameHost.command("CmdCarpinteiro", "navio reparar CmdAvariado"));
        assertTrue(Mar.texto(carpinteiro).contains("não tem navio avariado"));
        n.avariado = true;
        n.blocos = 20;
        assertEquals(0, GameHost.command("CmdCarpinteiro", "navio reparar CmdAvariado"));
        assertTrue(Mar.texto(carpinteiro).contains("custa §f5000 Belly"));
        EntityStatsCapability.get(carpinteiro).alterBelly(5_000, StatChangeSource.COMMAND);
        Mar.texto(dono);
        assertEquals(1, GameHost.command("CmdCarpinteiro", "navio reparar CmdAvariado"));
        assertFalse(n.avariado);
        assertEquals(20, n.integro);
        assertEquals(0, EntityStatsCapability.get(carpinteiro).getBelly());
        assertTrue(Mar.texto(dono).contains("reparou o navio da sua tripulação"));
    }
}
