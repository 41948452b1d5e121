/*
 * Starts the game host and checks the mod's setup as the server sees it. It checks the mod object
 * under its id, the two property files in config, the navio and ship commands, and a reload that
 * rereads both files. It also checks the permission guard on admin commands. The reload test
 * overwrites the real config files, so it saves their bytes first. It then writes them back in
 * finally and reloads again, so the static values in NaviosConfig and CalmBeltZonas return to what
 * the files held.
 */
package net.melvitro.valkyrienskiesbeyond;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import net.melvitro.valkyrienskiesbeyond.navios.CalmBeltZonas;
import net.melvitro.valkyrienskiesbeyond.navios.NaviosConfig;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.GameHost;

/** The mod's start: @Mod, subscribers, the two config files, /navio and /ship. */
class InicioTest {
    @Test
    void startLoadsTheModWritesItsConfigFilesAndRegistersBothCommands() {
        GameHost.start();
        assertTrue(ModList.get().getModObjectById("valkyrienskiesbeyond") instanceof ValkyrienSkiesBeyond);
        assertTrue(new File("config/minelio_navios.properties").isFile());
        assertTrue(new File("config/minelio_calm_belt.properties").isFile());
        ServerPlayerEntity p = GameHost.join("InicioA");
        // A command result of 1 means the command ran; the 0 in the last test means it was
        // refused.
        assertEquals(1, GameHost.command("InicioA", "navio"));
        assertEquals(1, GameHost.command("InicioA", "ship info"));
        // A player with no crew gets the no-ship reply from ship info, read back through
        // Mar.texto.
        assertTrue(Mar.texto(p).contains("Sua tripulação não tem navio"));
    }

    @Test
    void recarregarReadsBothFilesAndTheCalmBeltRulesFollowThem() throws Exception {
        GameHost.start();
        File navios = new File("config/minelio_navios.properties"), calma = new File("config/minelio_calm_belt.properties");
        byte[] antesNavios = Files.readAllBytes(navios.toPath()), antesCalma = Files.readAllBytes(calma.toPath());
        ServerPlayerEntity p = GameHost.join("InicioAdmin");
        // Raises this player through the server's player list so the admin subcommand, refused
        // without it in the last test, is allowed.
        GameHost.server().func_184103_al().func_152605_a(p.func_146103_bH());
        try {
            // A cost list of two entries gives two speed tiers, checked below.
            Files.write(navios.toPath(), "limite_blocos=77\nupgrade.velocidade.custos=1,2\n".getBytes(StandardCharsets.UTF_8));
            // One zone from (0,0) to (100,100) with an exception from (40,40) to (60,60): (10,90)
            // is inside the zone, (50,50) falls in the exception and (150,10) is outside.
            Files.write(calma.toPath(), "dimensao=minecraft:overworld\nzonas=0,0,100,100\nexcecoes=40,40,60,60\n".getBytes(StandardCharsets.UTF_8));
            assertEquals(1, GameHost.command("InicioAdmin", "navio admin recarregar"));
            assertTrue(Mar.texto(p).contains("Config de navios recarregada"));
            assertEquals(77, NaviosConfig.limiteBlocos);
            assertEquals(2, NaviosConfig.tiersVelocidade);
            assertTrue(CalmBeltZonas.dentro("minecraft:overworld", 10, 90));
            assertFalse(CalmBeltZonas.dentro("minecraft:overworld", 50, 50), "exceptions inside a zone are not calm");
            assertFalse(CalmBeltZonas.dentro("minecraft:the_nether", 10, 90));
            assertFalse(CalmBeltZonas.dentro("minecraft:overworld", 150, 10));
            assertEquals(1, CalmBeltZonas.zonasLista().size());
            // Moves the player well outside the single reloaded zone before asking for the wind.
            p.func_70107_b(5000, 64, 1500);
            GameHost.command("InicioAdmin", "clima vento");
            assertTrue(Mar.texto(p).contains("Vento (Grand Line)"), "the wind follows the reloaded zones");
            // The third entry from ventoAgora at the exception point (50,50) is above zero.
            assertTrue(net.melvitro.valkyrienskiesbeyond.clima.ClimaServidor.ventoAgora(GameHost.server().func_241755_D_(), 50, 50)[2] > 0, "an exception inside a zone has wind");
        } finally {
            Files.write(navios.toPath(), antesNavios);
            Files.write(calma.toPath(), antesCalma);
            GameHost.command("InicioAdmin", "navio admin recarregar");
        }
        // 6000 is the limit once the saved file is back in place and reloaded.
        assertEquals(6000, NaviosConfig.limiteBlocos);
    }

    @Test
    void adminCommandsNeedPermissionLevelTwo() {
        ServerPlayerEntity p = GameHost.join("InicioSemOp");
        // Without the raised permission the command returns 0 and sends no list.
        assertEquals(0, GameHost.command("InicioSemOp", "navio admin lista"));
        assertFalse(Mar.texto(p).contains("registrados"));
    }
}
