/*
 * Launches ships with the enchanted boat item through Mar and checks the NaviosData record each
 * launch leaves. The helper usar gives the player a boat, triggers its use in the main hand and
 * returns the result type. Refusals come back as FAIL, with the reason read from the player's text
 * through Mar.texto. The save test marks the data dirty, saves and unloads the world's stored
 * data, then reads the record again and compares the fresh object field by field.
 */
package net.melvitro.valkyrienskiesbeyond;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.melvitro.valkyrienskiesbeyond.navios.NaviosData;
import net.melvitro.valkyrienskiesbeyond.navios.Registro;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.Hand;
import net.minecraftforge.fml.loading.GameHost;
import xyz.pixelatedw.mineminenomi.data.world.ExtendedWorldData;

import org.valkyrienskies.core.game.ships.ShipData;

/** Launching the crew's ship with the enchanted boat, and its record in minelio_navios. */
class LancarTest {
    private static ActionResultType usar(ServerPlayerEntity p) {
        // Puts a fresh boat into the inventory first, so every call has one to spend.
        p.field_71071_by.func_70441_a(new ItemStack(Registro.BARCO_ENCANTADO));
        // Calls the item's use handler directly with the player's world and the main hand, and
        // keeps only the result type.
        return Registro.BARCO_ENCANTADO.func_77659_a(p.field_70170_p, p, Hand.MAIN_HAND).func_188397_a();
    }

    @Test
    void theEnchantedBoatOnWaterBuildsTheHullAndRecordsTheShip() {
        Mar mar = new Mar();
        ServerPlayerEntity p = mar.jogador("LancaA");
        NaviosData.Navio n = mar.lancar(p);
        assertEquals(p.func_110124_au(), n.dono);
        assertEquals("LancaA", n.nomeDono);
        assertFalse(n.contagemPendente);
        // The built hull counts 27 blocks, and all 27 are intact right after launch.
        assertEquals(27, n.blocos);
        assertEquals(27, n.integro);
        assertTrue(p.field_71071_by.func_70448_g().func_190926_b(), "the boat is used up ");
        ShipData ship = Mar.ship(n.shipId);
        // The hull's minimum z lies past the player's z; the player faces south, so the hull is
        // built ahead of them.
        assertTrue(ship.getShipAABB().minZ() > p.func_226281_cx_(), "the hull is ahead of the player, who faces south");
        // Within 1.5 blocks of y 63, the hull bottom rests at the water line.
        assertTrue(Math.abs(ship.getShipAABB().minY() - 63) < 1.5, "the hull sits on the water: " + ship.getShipAABB());
    }

    @Test
    void theBoatRefusesLandACrewThatHasAShipAndMembersWhoAreNotCaptain() {
        Mar mar = new Mar();
        ServerPlayerEntity terra = GameHost.join("LancaTerra");
        // Moved 500 blocks back from mar.x0, away from the water, at y 70.
        terra.func_70107_b(mar.x0 - 500, 70, 0);
        assertEquals(ActionResultType.FAIL, usar(terra));
        assertTrue(Mar.texto(terra).contains("precisa de água aberta"));

        ServerPlayerEntity capitao = mar.jogador("LancaCap");
        ServerPlayerEntity membro = mar.jogador("LancaMembro");
        ExtendedWorldData crews = ExtendedWorldData.get(Mar.world());
        // The member joins a crew whose captain is capitao, so only capitao may launch for it.
        crews.joinCrew(membro, crews.createCrew("LancaCrew", capitao));
        assertEquals(ActionResultType.FAIL, usar(membro));
        String m = Mar.texto(membro);
        assertTrue(m.contains("Só o capitão"), m);

        mar.lancar(capitao);
        Mar.texto(capitao);
        assertEquals(ActionResultType.FAIL, usar(capitao));
        assertTrue(Mar.texto(capitao).contains("já tem um navio"));
    }

    @Test
    void theShipRecordSurvivesASaveAndALoad() {
        Mar mar = new Mar();
        ServerPlayerEntity p = mar.jogador("LancaSalva");
        NaviosData.Navio n = mar.lancar(p);
        n.tierVelocidade = 2;
        n.tierResistencia = 3;
        n.afundar = 1;
        n.tripulacao = "Salvos";
        n.ultimoDano = 99;
        // Marks the data dirty so the save below writes it.
        Mar.dados().sujo();
        // Saves, then unloads everything below, so Mar.dados().get has to read the file back.
        Mar.world().func_217481_x().func_212775_b();
        Mar.world().func_217481_x().unloadAll();
        NaviosData.Navio lido = Mar.dados().get(n.shipId);
        // Deleting the file shows where it was written and keeps later tests from loading it.
        assertTrue(new java.io.File("world/data/minelio_navios.dat").delete(), "saved under world/data");
        // A different object, so every matching field below came through the save.
        assertNotSame(n, lido);
        assertEquals(p.func_110124_au(), lido.dono);
        assertEquals("LancaSalva", lido.nomeDono);
        assertEquals(n.criadoEm, lido.criadoEm);
        assertEquals(27, lido.blocos);
        assertEquals(2, lido.tierVelocidade);
        assertEquals(3, lido.tierResistencia);
        assertEquals(1, lido.afundar);
        assertEquals("Salvos", lido.tripulacao);
        assertFalse(lido.contagemPendente);
        // ultimoDano was set to 99 before saving but reads 0 after loading.
        assertEquals(0, lido.ultimoDano, "combat time is not saved");
    }
}
