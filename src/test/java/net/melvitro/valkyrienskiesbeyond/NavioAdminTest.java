/*
 * Runs each /navio admin subcommand as an operator player, or from the console, against ships
 * launched on fresh patches of sea. It checks the ship records, the VS ship objects and the chat
 * replies. The operator joins once for the whole class. admin() clears its chat, requires the
 * command to return above zero and returns only the replies that command produced.
 */
package net.melvitro.valkyrienskiesbeyond;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.melvitro.valkyrienskiesbeyond.fix.Desempenho;
import net.melvitro.valkyrienskiesbeyond.navios.NaviosData;
import net.melvitro.valkyrienskiesbeyond.navios.Registro;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraftforge.fml.loading.GameHost;

import org.joml.Vector3dc;
import org.valkyrienskies.core.game.ships.ShipObjectServer;
import org.valkyrienskies.mod.api.SeatedControllingPlayer;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/** /navio admin: every subcommand, run by an operator or the console. */
class NavioAdminTest {
    private static ServerPlayerEntity admin;

    @BeforeAll
    static void operador() {
        admin = GameHost.join("AdmOp");
        GameHost.server().func_184103_al().func_152605_a(admin.func_146103_bH());
    }

    private static String admin(String linha) {
        Mar.texto(admin);
        assertTrue(GameHost.command("AdmOp", "navio admin " + linha) > 0, linha);
        return Mar.texto(admin);
    }

    @Test
    void listaGuardarReparaRemoverAdotarAndTier() {
        Mar mar = new Mar();
        ServerPlayerEntity p = mar.jogador("AdmDono");
        ServerPlayerEntity outro = mar.jogador("AdmOutro");
        NaviosData.Navio n = mar.lancar(p);
        long id = n.shipId;
        // A fresh ship lists as at sea, with 27 of 27 blocks, speed 0 and resistance 0.
        assertTrue(admin("lista").contains("#" + id + " §fAdmDono §7- §aNo mar §7- 27/27 blocos, vel 0, res 0"));
        admin("guardar " + id);
        assertTrue(n.guardado);
        // Damage and a smaller block count are set by hand so repair has something to undo; it
        // must clear the damage and the sinking time and take the current 9 blocks as the intact
        // count.
        n.avariado = true;
        n.afundandoDesde = 5;
        n.blocos = 9;
        admin("reparar " + id);
        assertFalse(n.avariado);
        assertEquals(0, n.afundandoDesde);
        assertEquals(9, n.integro);
        // Asked for speed tier 9, the reply shows speed tier 4; resistance 2 is kept as given.
        assertTrue(admin("tier " + id + " 9 2").contains("velocidade tier 4, resistência tier 2"));
        admin("adotar " + id + " AdmOutro");
        assertEquals(outro.func_110124_au(), Mar.dados().get(id).dono);
        assertNotNull(Mar.dados().daTripulacao(Mar.server(), outro.func_110124_au()));
        admin("remover " + id);
        assertNull(Mar.dados().get(id));
        // Once the record is removed, repair returns 0 and reports the ship as not found.
        assertEquals(0, GameHost.command("AdmOp", "navio admin reparar " + id));
        assertTrue(Mar.texto(admin).contains("Navio " + id + " não encontrado."));
        // Adopting an id with no record creates a new one, which waits for its block count.
        admin("adotar " + id + " AdmOutro");
        assertTrue(Mar.dados().get(id).contagemPendente, "a new record waits for its block count");
    }

    @Test
    void lancarTrazerEstadoPilotarDesempenhoAndDar() {
        Mar mar = new Mar();
        // Launching 300 blocks west of the patch, outside its water, returns 0; on the patch it
        // returns 1.
        assertEquals(0, GameHost.console("navio admin lancar " + (mar.x0 - 300) + " 62 5"));
        assertEquals(1, GameHost.console("navio admin lancar " + (mar.x0 + 20) + " 62 20"));
        NaviosData.Navio n = null;
        // The console launch is recorded under the owner name Admin; the loop keeps the last such
        // record.
        for (NaviosData.Navio x : Mar.dados().todos()) if (x.nomeDono.equals("Admin")) n = x;
        assertEquals("Admin", n.nomeDono);
        long id = n.shipId;
        admin("trazer " + id + " " + (mar.x0 + 10) + " 63 30");
        Vector3dc pos = Mar.ship(id).getShipTransform().getShipPositionInWorldCoordinates();
        // Brought to x0+10, the ship's world position reads x0+10.5, half a block past the given
        // x.
        assertEquals(mar.x0 + 10.5, pos.x(), 1e-6);
        assertFalse(n.guardado);
        admin.func_70107_b(mar.x0 + 10, 64, 30);
        GameHost.tick(3);
        assertTrue(admin("estado " + id).startsWith("ESTADO id=" + id + " pos="));
        admin("pilotar " + id + " 1 -0.5");
        ShipObjectServer obj = VSGameUtilsKt.getShipObjectWorld(Mar.world()).getShipObjects().get(id);
        assertEquals(1f, obj.getAttachment(SeatedControllingPlayer.class).getForwardImpulse());
        admin("pilotar " + id + " 0 0");
        assertNull(obj.getAttachment(SeatedControllingPlayer.class));
        // An id with no loaded ship returns 0 and says so in chat.
        assertEquals(0, GameHost.command("AdmOp", "navio admin pilotar 987654 1 0"));
        assertTrue(Mar.texto(admin).contains("não está carregado"));
        String d = admin("desempenho");
        assertTrue(d.contains("Tick do servidor (sistema de navios)") && d.contains("navios carregados"), d);
        // Reading desempenho sets the tick counter back to zero.
        assertEquals(0, Desempenho.TICKS.get(), "the counters start again after each reading");
        ServerPlayerEntity alvo = GameHost.join("AdmRecebe");
        admin("dar AdmRecebe");
        assertSame(Registro.BARCO_ENCANTADO, alvo.field_71071_by.func_70301_a(0).func_77973_b());
    }
}
