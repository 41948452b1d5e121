/*
 * Tests the climate server in the shared Mar world: config loading and reloading, the /clima
 * command, the climate channel, storm birth, turning and expiry, the calm belt, weather wizard
 * warnings, vanilla rain suppression, lightning, and wind on ships. The tempestade helper adds
 * storms straight to ClimaServidor at full strength, and semTempestades clears them after each
 * test so they never leak into another. Tests that change ClimaConfig fields, the config file or
 * the channel hook restore the old values in finally blocks. Storm times share the unit of
 * ClimaServidor.agora, which the intensidade checks show to be seconds.
 */
package net.melvitro.valkyrienskiesbeyond;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.melvitro.valkyrienskiesbeyond.clima.ClimaConfig;
import net.melvitro.valkyrienskiesbeyond.clima.ClimaServidor;
import net.melvitro.valkyrienskiesbeyond.clima.RedeClima;
import net.melvitro.valkyrienskiesbeyond.clima.Tempestade;
import net.melvitro.valkyrienskiesbeyond.clima.Vento;
import net.melvitro.valkyrienskiesbeyond.clima.VentoNavio;
import net.melvitro.valkyrienskiesbeyond.navios.CalmBeltZonas;
import net.melvitro.valkyrienskiesbeyond.navios.NaviosData;
import net.melvitro.valkyrienskiesbeyond.navios.PosicaoReal;
import net.minecraft.entity.Entity;
import net.minecraft.entity.effect.LightningBoltEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.fml.loading.GameHost;
import net.minecraftforge.fml.network.simple.SimpleChannel;
import xyz.pixelatedw.mineminenomi.data.entity.entitystats.EntityStatsBase;
import xyz.pixelatedw.mineminenomi.data.entity.entitystats.EntityStatsCapability;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.valkyrienskies.core.api.ForcesApplier;
import org.valkyrienskies.core.game.ships.PhysShip;
import org.valkyrienskies.core.game.ships.ShipData;
import org.valkyrienskies.physics_api.PoseVel;
import org.valkyrienskies.physics_api.RigidBodyReference;

/** The climate server: config, /clima, the climate channel, storms, warnings, rain, lightning and wind on ships. */
class ClimaTest {
    /** Far from every test's sea, so these storms touch no other test's ships. */
    private static final double LONGE_X = -60000, LONGE_Z = 30000;

    /**
     * Runs after every test, passed or failed, so one test's storms never reach the next test's
     * ships, warnings or lightning counts.
     */
    @AfterEach
    void semTempestades() {
        ClimaServidor.limpar();
    }

    private static ServerWorld w() { return Mar.world(); }

    private static double agora() { return ClimaServidor.agora(w()); }

    /**
     * Puts the player at y 63 at (x, z). op also grants operator rights through the server's
     * player list.
     */
    private static ServerPlayerEntity jogador(String nome, double x, double z) {
        ServerPlayerEntity p = GameHost.join(nome);
        p.func_70107_b(x, 63, z);
        return p;
    }

    private static ServerPlayerEntity op(String nome, double x, double z) {
        ServerPlayerEntity p = jogador(nome, x, z);
        GameHost.server().func_184103_al().func_152605_a(p.func_146103_bH());
        return p;
    }

    /** A storm at (x, z), already at full strength, moving (vx, vz). */
    private static Tempestade tempestade(int tipo, double x, double z, double raio, double vx, double vz) {
        // t0 = now anchors the storm at (x, z). Birth 200 before now is past the 90-second rise,
        // so intensity is already 1. The end 3000 after now keeps the storm alive for any test
        // here.
        double t = agora();
        Tempestade tp = new Tempestade();
        tp.tipo = tipo;
        tp.x0 = x;
        tp.z0 = z;
        tp.t0 = t;
        tp.vx = vx;
        tp.vz = vz;
        tp.raio = raio;
        tp.forca = 1;
        tp.nasce = t - 200;
        tp.some = t + 3000;
        tp.semente = 42;
        ClimaServidor.adicionar(tp);
        return tp;
    }

    @Test
    void startLoadsTheClimateConfigAndTheCalmBeltZonesIntoTheWind() {
        GameHost.start();
        assertTrue(new File("config/minelio_clima.properties").isFile());
        assertTrue(ClimaConfig.ativo);
        List<double[]> zonas = CalmBeltZonas.zonasLista();
        assertEquals(zonas.size(), Vento.calmas.size());
        assertArrayEquals(zonas.get(0), Vento.calmas.get(0));
        double[] z = zonas.get(0);
        // Averaging indices 0 with 2 and 1 with 3 gives the centre of the first zone, which must
        // fall in the calm region.
        assertEquals(Vento.CALMA, Vento.regiao((z[0] + z[2]) / 2, (z[1] + z[3]) / 2));
    }

    @Test
    void climaCreatesListsClearsStormsSaysTheWindAndReloadsOperatorsOnly() throws Exception {
        GameHost.start();
        ServerPlayerEntity p = op("ClimaOp", LONGE_X, LONGE_Z);
        ClimaServidor.limpar();
        // Mar.texto is called once to clear the player's earlier messages, so each later call
        // shows only what the last command said.
        Mar.texto(p);
        // With no lead the storm is born right on the caller, and the command returns the new
        // storm's id.
        int id = GameHost.command("ClimaOp", "clima criar tempestade 0 700");
        assertTrue(id > 0, Mar.texto(p));
        Tempestade nova = ClimaServidor.copia().get(0);
        assertEquals(id, nova.id);
        assertEquals(Tempestade.TEMPESTADE, nova.tipo);
        assertEquals(700, nova.raio, 1e-9);
        assertEquals(LONGE_X, nova.x0, 1e-6, "no lead: born right on the caller");
        assertEquals(LONGE_Z, nova.z0, 1e-6);
        assertTrue(GameHost.command("ClimaOp", "clima criar chuva") > 0);
        Mar.texto(p);
        // lista returns the number of storms, vento returns 1 and prints the direction from
        // ventoAgora with two decimals, and limpar returns how many storms it removed.
        assertEquals(2, GameHost.command("ClimaOp", "clima lista"));
        String lista = Mar.texto(p);
        assertTrue(lista.contains("2 tempestade(s)") && lista.contains("#" + id + " tempestade"), lista);
        assertEquals(1, GameHost.command("ClimaOp", "clima vento"));
        double[] v = ClimaServidor.ventoAgora(w(), LONGE_X, LONGE_Z);
        assertTrue(Mar.texto(p).contains(String.format("Vento (Blue): direção §f%.2f, %.2f", v[0], v[1])));
        assertEquals(2, GameHost.command("ClimaOp", "clima limpar"));
        assertTrue(Mar.texto(p).contains("2 tempestade(s) removida(s)"));
        assertTrue(ClimaServidor.copia().isEmpty());

        File f = new File("config/minelio_clima.properties");
        byte[] antes = Files.readAllBytes(f.toPath());
        try {
            // Overwrites the config with two settings and reloads it. The finally block writes the
            // old bytes back and reloads again, so maxMineLio returns to the file's 3.
            Files.write(f.toPath(), "grand_line.maximo=9\nraios=false\n".getBytes(StandardCharsets.UTF_8));
            assertEquals(1, GameHost.command("ClimaOp", "clima recarregar"));
            assertTrue(Mar.texto(p).contains("Config do clima recarregada"));
            assertEquals(9, ClimaConfig.maxMineLio);
            assertFalse(ClimaConfig.raios);
        } finally {
            Files.write(f.toPath(), antes);
            GameHost.command("ClimaOp", "clima recarregar");
        }
        assertEquals(3, ClimaConfig.maxMineLio);

        ServerPlayerEntity comum = jogador("ClimaComum", LONGE_X, LONGE_Z);
        // A non-operator is not offered the command at all: it returns 0, the player sees "Unknown
        // or incomplete command", and no storm is made.
        assertEquals(0, GameHost.command("ClimaComum", "clima criar tempestade"));
        assertTrue(Mar.texto(comum).contains("Unknown or incomplete command"));
        assertTrue(ClimaServidor.copia().isEmpty());
    }

    @Test
    void loginGetsTheClimateMapAndEveryoneGetsTheStormListOnChangeAndEveryFiveSeconds() {
        GameHost.start();
        List<String> trafego = new ArrayList<>();
        SimpleChannel.traffic = trafego::add;
        try {
            // Both fields are reset first, so only the login itself can set them again.
            RedeClima.servidorAtivo = false;
            RedeClima.mundoClima = "";
            jogador("ClimaRede", LONGE_X, LONGE_Z);
            assertTrue(trafego.contains("valkyrienskiesbeyond:clima #0 Mapa -> ClimaRede"), trafego.toString());
            assertTrue(RedeClima.servidorAtivo, "the client side took the map");
            assertEquals("minecraft:overworld", RedeClima.mundoClima);

            Tempestade tp = tempestade(Tempestade.CHUVA, LONGE_X, LONGE_Z, 400, 1, 0);
            trafego.clear();
            GameHost.tick(20);
            // Within 20 ticks of a storm being added, the list goes out as message #1, and the
            // receiving side holds that storm with the same x0 and radius.
            assertTrue(trafego.contains("valkyrienskiesbeyond:clima #1 Lista -> ClimaRede"), trafego.toString());
            Tempestade recebida = RedeClima.recebidas.stream().filter(r -> r.id == tp.id).findFirst().get();
            assertEquals(tp.x0, recebida.x0, 1e-9);
            assertEquals(400, recebida.raio, 1e-3);

            // The extra 20 ticks let any send caused by the change go out before the count
            // restarts. A list within the next 100 ticks, five seconds at 20 ticks per second,
            // must then come from the timed refresh.
            GameHost.tick(20);
            trafego.clear();
            GameHost.tick(100);
            assertTrue(trafego.stream().anyMatch(l -> l.startsWith("valkyrienskiesbeyond:clima #1 Lista")), "refresh without a change");
        } finally {
            SimpleChannel.traffic = line -> {};
        }
    }

    @Test
    void stormsSpawnUpwindOfAPlayerTurnTowardTheRegionalWindAndGoWhenExpired() {
        GameHost.start();
        jogador("ClimaNasce", LONGE_X, LONGE_Z);
        ClimaServidor.limpar();
        double chanceB = ClimaConfig.chanceBlues, chanceG = ClimaConfig.chanceMineLio;
        int maxB = ClimaConfig.maxBlues, maxG = ClimaConfig.maxMineLio;
        // Chance 1 and a cap of 100 remove both limits on birth. The originals are restored in
        // finally, even if the loop fails.
        ClimaConfig.chanceBlues = ClimaConfig.chanceMineLio = 1;
        ClimaConfig.maxBlues = ClimaConfig.maxMineLio = 100;
        List<Tempestade> nascidas;
        try {
            int i = 0;
            // Small steps, so the storm is checked right after its birth, before it turns with the wind.
            do {
                GameHost.tick(20);
                nascidas = ClimaServidor.copia();
            } while (nascidas.isEmpty() && ++i < 300);
        } finally {
            ClimaConfig.chanceBlues = chanceB;
            ClimaConfig.chanceMineLio = chanceG;
            ClimaConfig.maxBlues = maxB;
            ClimaConfig.maxMineLio = maxG;
        }
        assertFalse(nascidas.isEmpty(), "a storm is born once a minute at chance 1");
        Tempestade tp = nascidas.get(0);
        assertNotEquals(Vento.CALMA, Vento.regiao(tp.x0, tp.z0));
        boolean rumoAUmJogador = false;
        for (ServerPlayerEntity p : w().func_217369_A()) {
            double[] pos = PosicaoReal.mundo(p);
            double dx = pos[0] - tp.x0, dz = pos[2] - tp.z0;
            double d = Math.sqrt(dx * dx + dz * dz), s = Math.sqrt(tp.vx * tp.vx + tp.vz * tp.vz);
            double[] vento = new double[5];
            Vento.em(pos[0], pos[2], tp.nasce, null, vento);
            // Heads toward the player (within 20°) from where the wind blows (against it, within 50°).
            if ((dx * tp.vx + dz * tp.vz) / (d * s) > Math.cos(Math.toRadians(20.5))
                    && (-dx * vento[0] - dz * vento[1]) / (d * Math.hypot(vento[0], vento[1])) < -Math.cos(Math.toRadians(50.5))) {
                rumoAUmJogador = true;
            }
        }
        assertTrue(rumoAUmJogador, "born upwind of a player and heading for them");
        ClimaServidor.limpar();

        // Heading: within a minute, 70% of its own heading and 30% of the regional wind, same speed.
        Tempestade vira = tempestade(Tempestade.CHUVA, LONGE_X, LONGE_Z, 300, 3, 0);
        double t0 = vira.t0;
        double[] antes = new double[5];
        // The wind is sampled at the storm's current position before the minute of ticks, and the
        // storm's first heading is (3, 0).
        Vento.em(vira.x(agora()), vira.z(agora()), agora(), null, antes);
        GameHost.tick(1200);
        Tempestade depois = ClimaServidor.copia().get(0);
        assertEquals(3, Math.hypot(depois.vx, depois.vz), 1e-9, "keeps its own speed");
        assertTrue(depois.t0 > t0, "re-anchored at the turn");
        // acos of the wind's x part gives the old heading (1, 0)'s angle to the wind. Dividing the
        // new velocity's dot product with the wind by the speed 3 gives the new angle. Both read
        // the first two wind entries as a direction of length 1.
        double antesAng = Math.acos(antes[0]), depoisAng = Math.acos((depois.vx * antes[0] + depois.vz * antes[1]) / 3);
        assertTrue(depoisAng < antesAng, "turned toward the wind");

        // Expired storms go within a second.
        ClimaServidor.limpar();
        Tempestade velha = tempestade(Tempestade.CHUVA, LONGE_X, LONGE_Z, 300, 1, 0);
        // An end one second before now marks the storm expired, and 20 ticks (one second) later it
        // is gone.
        velha.some = agora() - 1;
        GameHost.tick(20);
        assertTrue(ClimaServidor.copia().isEmpty());
    }

    @Test
    void noStormIsBornInTheCalmBelt() {
        GameHost.start();
        double[] z = CalmBeltZonas.zonasLista().get(0);
        double cx = (z[0] + z[2]) / 2, cz = (z[1] + z[3]) / 2;
        for (int i = 0; i < 20; i++) {
            // Twenty attempts at the calm zone's centre must all return null, and one attempt at
            // the far test spot must succeed.
            assertNull(ClimaServidor.criar(w(), agora(), Tempestade.TEMPESTADE, cx, cz, 0, false, 0));
        }
        assertNotNull(ClimaServidor.criar(w(), agora(), Tempestade.TEMPESTADE, LONGE_X, LONGE_Z, 0, false, 0));
    }

    @Test
    void aWeatherWizardIsWarnedOfAnOncomingStormOnTheActionBar() {
        GameHost.start();
        ServerPlayerEntity mago = jogador("ClimaMago", LONGE_X, LONGE_Z);
        ServerPlayerEntity outro = jogador("ClimaNaoMago", LONGE_X, LONGE_Z + 50);
        ((EntityStatsBase) EntityStatsCapability.get(mago)).setWeatherWizard(true);
        Mar.texto(mago);
        Mar.texto(outro);
        // The storm starts 1000 blocks west of the wizard with radius 500, moving east at 5. The
        // player 50 blocks away is no wizard and must get no warning.
        tempestade(Tempestade.TEMPESTADE, LONGE_X - 1000, LONGE_Z, 500, 5, 0);
        GameHost.tick(100);
        assertTrue(Mar.texto(mago).contains("[action bar] §9☁ Você sente o ar mudar... uma tempestade vem do oeste e chega em ~2 min."));
        assertFalse(Mar.texto(outro).contains("Você sente o ar mudar"), "only weather wizards feel it");

        ClimaServidor.limpar();
        ServerPlayerEntity dentro = jogador("ClimaMagoDentro", LONGE_X + 5000, LONGE_Z);
        ((EntityStatsBase) EntityStatsCapability.get(dentro)).setWeatherWizard(true);
        Mar.texto(dentro);
        // The wizard already stands in a rain storm, so the thunderstorm 1000 blocks west draws no
        // warning.
        tempestade(Tempestade.CHUVA, LONGE_X + 5000, LONGE_Z, 500, 5, 0);
        tempestade(Tempestade.TEMPESTADE, LONGE_X + 4000, LONGE_Z, 500, 5, 0);
        GameHost.tick(100);
        assertFalse(Mar.texto(dentro).contains("Você sente o ar mudar"), "no warning while already inside a storm");
    }

    @Test
    void vanillaRainIsTurnedOff() {
        GameHost.start();
        // Turns rain and thunder on through the world call. 100 ticks later both must be off, with
        // the clear-weather time at 24000.
        w().func_241113_a_(0, 6000, true, true);
        GameHost.tick(100);
        assertFalse(w().func_72896_J());
        assertFalse(w().func_72911_I());
        assertEquals(24000, w().clearWeatherTime());

        ClimaConfig.desligarChuvaVanilla = false;
        try {
            w().func_241113_a_(0, 6000, true, false);
            GameHost.tick(100);
            assertTrue(w().func_72896_J(), "left alone when the config says so");
        } finally {
            // Restores the config flag and resets the weather to clear, even if the assertion
            // fails.
            ClimaConfig.desligarChuvaVanilla = true;
            w().func_241113_a_(24000, 0, false, false);
        }
    }

    @Test
    void visualOnlyLightningStrikesNearPlayersInsideThunderstormsNotRain() {
        GameHost.start();
        double ax = LONGE_X - 10000, bx = LONGE_X - 20000;
        jogador("ClimaRaio", ax, LONGE_Z);
        jogador("ClimaChuva", bx, LONGE_Z);
        for (double x : new double[]{ax, bx}) {
            for (int cx = -8; cx <= 8; cx++)
                for (int cz = -8; cz <= 8; cz++) w().func_212866_a_(((int) x >> 4) + cx, ((int) LONGE_Z >> 4) + cz);
        }
        tempestade(Tempestade.TEMPESTADE, ax, LONGE_Z, 600, 0, 0);
        tempestade(Tempestade.CHUVA, bx, LONGE_Z, 600, 0, 0);
        // 2000 ticks is 100 seconds, enough for several bolts at about one every 8 seconds. The
        // two spots are 10000 blocks apart, so each 112-block box catches only its own storm's
        // bolts.
        GameHost.tick(2000);
        List<LightningBoltEntity> raios = new ArrayList<>(), naChuva = new ArrayList<>();
        for (Entity e : w().entities()) {
            if (!(e instanceof LightningBoltEntity)) continue;
            if (Math.abs(e.func_226277_ct_() - ax) < 112 && Math.abs(e.func_226281_cx_() - LONGE_Z) < 112) raios.add((LightningBoltEntity) e);
            if (Math.abs(e.func_226277_ct_() - bx) < 112 && Math.abs(e.func_226281_cx_() - LONGE_Z) < 112) naChuva.add((LightningBoltEntity) e);
        }
        assertFalse(raios.isEmpty(), "about one bolt every 8 s");
        for (LightningBoltEntity r : raios) {
            assertTrue(r.effectOnly());
            double dx = r.func_226277_ct_() - ax, dz = r.func_226281_cx_() - LONGE_Z;
            // Each bolt must be effect-only and at least 19 blocks from the player.
            assertTrue(Math.sqrt(dx * dx + dz * dz) >= 19, "20 to 110 blocks away");
        }
        assertTrue(naChuva.isEmpty(), "rain never strikes");
    }

    @Test
    void everyLoadedShipGetsItsWindAttachmentAndSpeedFactor() {
        Mar mar = new Mar();
        ServerPlayerEntity p = mar.jogador("ClimaNavio");
        NaviosData.Navio n = mar.lancar(p);
        ShipData ship = Mar.ship(n.shipId);
        GameHost.tick(4);
        VentoNavio g = ship.getAttachment(VentoNavio.class);
        assertNotNull(g);
        assertEquals(n.shipId, g.shipId);
        assertEquals(0, g.tempestade);
        assertTrue(g.forca > 0, "the sea has wind");
        assertEquals(ClimaConfig.giroTempestade, g.giro);
        // fator is 1.0 for a ship at rest in calm air and for an id that matches no ship.
        assertEquals(1.0, VentoNavio.fator(n.shipId), 1e-9, "at rest and in calm air");
        assertEquals(1.0, VentoNavio.fator(-12345), "an unknown ship");

        org.joml.Vector3dc c = ship.getShipTransform().getShipPositionInWorldCoordinates();
        tempestade(Tempestade.TEMPESTADE, c.x(), c.z(), 300, 0, 0);
        GameHost.tick(4);
        assertSame(g, ship.getAttachment(VentoNavio.class));
        assertTrue(g.tempestade > 0.9, "inside the storm: " + g.tempestade);
        // A storm of radius 300 centred on the ship pushes tempestade above 0.9, and the same
        // attachment object is kept. With no helmsman, fator is about 1 - 0.3 × tempestade, within
        // 0.05, so a full storm gives 0.7.
        assertEquals(1.0 - g.tempestade * 0.3, VentoNavio.fator(n.shipId), 0.05, "no helmsman: up to 30% slower");
    }

    @Test
    void theWindPushesAndTurnsAShipInAStormAndLeavesItAloneInCalmAir() {
        Mar mar = new Mar();
        ServerPlayerEntity p = mar.jogador("ClimaEmpurra");
        NaviosData.Navio n = mar.lancar(p);
        ShipData ship = Mar.ship(n.shipId);
        // A body at the origin with identity rotation and zero velocities, so only the wind's
        // forces can show.
        PhysShip phys = new PhysShip(ship, new RigidBodyReference(new PoseVel(new Vector3d(), new Quaterniond(), new Vector3d(), new Vector3d()), false));
        VentoNavio g = new VentoNavio(n.shipId);
        g.ventoX = 1;
        g.ventoZ = 0;
        g.forca = 1;
        g.pilotado = true;
        ForcesApplier calmo = new ForcesApplier();
        // With tempestade at 0, even full force and a pilot produce zero force and zero torque.
        g.applyForces(calmo, phys);
        assertEquals(0, calmo.force.length());
        assertEquals(0, calmo.torque.length());

        g.tempestade = 1;
        ForcesApplier forte = new ForcesApplier();
        g.applyForces(forte, phys);
        // At tempestade 1 the force lies only along +x, downwind of (1, 0), and the torque is
        // nonzero.
        assertTrue(forte.force.x > 0 && forte.force.y == 0 && forte.force.z == 0, "pushed downwind: " + forte.force);
        assertTrue(forte.torque.length() > 0, "turned and rocked");
    }

    @Test
    void theWindIsTheSameForTheSameInputsAndAStormRisesThenFades() {
        List<Tempestade> lista = new ArrayList<>();
        Tempestade tp = new Tempestade();
        tp.tipo = Tempestade.TEMPESTADE;
        tp.raio = 500;
        tp.forca = 1;
        tp.nasce = 100;
        tp.some = 1000;
        tp.vx = 2;
        lista.add(tp);
        double[] a = new double[5], b = new double[5];
        // Vento.em must give identical arrays for identical inputs, and a different array when the
        // storm list is null.
        Vento.em(1234, 567, 400, lista, a);
        Vento.em(1234, 567, 400, lista, b);
        assertArrayEquals(a, b);
        Vento.em(1234, 567, 400, null, b);
        assertFalse(java.util.Arrays.equals(a, b), "the storm changes the wind");

        // Born at 100 and gone at 1000: 99 gives 0, 145 is half of the 90 s rise, and 500 is full
        // strength. 940 is 60 s before the end, half of the 120 s fade, and 1001 gives 0.
        assertEquals(0, tp.intensidade(99));
        assertEquals(0.5, tp.intensidade(145), 1e-9, "half way through the 90 s rise");
        assertEquals(1, tp.intensidade(500), 1e-9);
        assertEquals(0.5, tp.intensidade(940), 1e-9, "half way through the 120 s fade");
        assertEquals(0, tp.intensidade(1001));
    }
}
