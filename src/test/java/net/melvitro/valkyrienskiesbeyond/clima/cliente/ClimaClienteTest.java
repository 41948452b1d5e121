/*
 * Checks the climate client in the client JVM. Storms added on the server through ClimaServidor
 * make ClimaCliente drive the client world's rain and thunder levels, the rain loop and thunder
 * sounds, the frame's layers, fog and water colour, and the log pose needle on the HUD.
 * sobTempestade is the shared setup: it places a player, centres a full-strength storm on them and
 * ticks. semTempestades clears every storm after each test. RedeClima flags and ClimaCliente
 * config fields changed by a test are put back in finally.
 */
package net.melvitro.valkyrienskiesbeyond.clima.cliente;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import net.melvitro.valkyrienskiesbeyond.clima.ClimaServidor;
import net.melvitro.valkyrienskiesbeyond.clima.RedeClima;
import net.melvitro.valkyrienskiesbeyond.clima.Tempestade;
import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.ISound;
import net.minecraft.client.audio.SimpleSound;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.biome.BiomeColors;
import net.minecraftforge.fml.loading.GameHost;

/** The climate's client, in the client's JVM: storms received from the server drawn, heard and felt. */
@Tag("client")
class ClimaClienteTest {

    @AfterEach
    void semTempestades() {
        ClimaServidor.limpar();
    }

    /** The client's player under a full-strength storm, after the given client ticks. */
    private static Minecraft sobTempestade(String nome, int ticks) {
        ServerPlayerEntity p = GameHost.join(nome);
        // The x offset grows by 3000 per letter of the name, so storms of tests with different
        // name lengths lie apart. CliTempestade (13 letters) stands at -100000, CliDesliga (10) at
        // -91000 and CliGiro (7) at -82000.
        p.func_70107_b(-61000 - nome.length() * 3000, 63, 31000);
        Minecraft mc = GameHost.client(nome);
        double t = ClimaServidor.agora(ClimaServidor.mundo(GameHost.server()));
        Tempestade tp = new Tempestade();
        tp.tipo = Tempestade.TEMPESTADE;
        tp.x0 = p.func_226277_ct_();
        tp.z0 = p.func_226281_cx_();
        tp.t0 = t;
        tp.raio = 900;
        tp.forca = 1;
        // The storm was born 200 units of ClimaServidor.agora before now and vanishes 3000 after,
        // so it is already alive for the whole test.
        tp.nasce = t - 200;
        tp.some = t + 3000;
        tp.semente = 7;
        ClimaServidor.adicionar(tp);
        GameHost.tick(ticks);
        return mc;
    }

    /**
     * Name of the sound the client's sound handler played last, read after each thunder is played.
     */
    private static String ultimoSom(Minecraft mc) {
        return mc.func_147118_V().played.get(mc.func_147118_V().played.size() - 1).func_147650_b().toString();
    }

    /**
     * After 120 ticks the rain level exceeds 0.5 and thunder exceeds 0.3. The non-tile, non-entity
     * draws are exactly solid, translucent and weather, with no vanilla clouds. The config flags
     * are still on, wind ribbons were tessellated and the first fog value is under 0.62 * 0.8 =
     * 0.496. The water colour at y 62 below the player differs from 0x3F76E4.
     */
    @Test
    void aStormOverheadBringsRainThunderSoundsAndItsOwnSky() {
        Minecraft mc = sobTempestade("CliTempestade", 120);
        assertTrue(ClimaCliente.ativo());
        assertTrue(mc.field_71441_e.func_72867_j(1) > 0.5F, "the client world rains by the climate: " + mc.field_71441_e.func_72867_j(1));
        assertTrue(mc.field_71441_e.func_72819_i(1) > 0.3F);
        assertTrue(mc.func_147118_V().playing().stream().anyMatch(s -> s.func_147650_b().toString().equals("minecraft:weather.rain")), "the rain loop plays");
        java.util.List<String> quadro = mc.field_71438_f.drawn.stream().filter(d -> !d.startsWith("tile") && !d.startsWith("entity")).collect(Collectors.toList());
        assertEquals("[layer solid, layer translucent, weather]", quadro.toString(), "vanilla clouds are skipped");
        assertTrue(ClimaCliente.cfgNuvens && ClimaCliente.cfgMar && ClimaCliente.cfgVento, "no drawing failed");
        assertTrue(Tessellator.func_178181_a().lastDrawn > 0, "wind ribbons drawn");
        float[] nevoa = mc.field_71460_t.lastFog;
        assertTrue(nevoa[0] < 0.62F * 0.8F, "a storm darkens the fog: " + nevoa[0]);
        assertTrue(ClimaCliente.logPoseGirando());
        int agua = BiomeColors.func_228363_c_(mc.field_71441_e, new BlockPos(mc.field_71439_g.func_226277_ct_(), 62, mc.field_71439_g.func_226281_cx_()));
        assertTrue(agua != 0x3F76E4, "storm water colour");
        // Vanilla thunder becomes the near, medium or far sound by the distance to the camera.
        double x = mc.field_71439_g.func_226277_ct_(), z = mc.field_71439_g.func_226281_cx_();
        // A thunder 500 blocks east at height 100 must turn into the far sound. One 20 blocks east
        // at height 80 must turn into the near sound.
        mc.func_147118_V().func_147682_a(new SimpleSound(new ResourceLocation("minecraft", "entity.lightning_bolt.thunder"), SoundCategory.WEATHER,
                1, 1, false, 0, ISound.AttenuationType.LINEAR, x + 500, 100, z, false));
        assertEquals("valkyrienskiesbeyond:clima.trovao_longe", ultimoSom(mc));
        mc.func_147118_V().func_147682_a(new SimpleSound(new ResourceLocation("minecraft", "entity.lightning_bolt.thunder"), SoundCategory.WEATHER,
                1, 1, false, 0, ISound.AttenuationType.LINEAR, x + 20, 80, z, false));
        assertEquals("valkyrienskiesbeyond:clima.trovao_perto", ultimoSom(mc));
    }

    /**
     * Chunk (-91000 >> 4, 31000 >> 4), where CliDesliga's storm is centred, is loaded first.
     * Naming the nether as the climate world makes the client inactive, sets rain to 0 and brings
     * vanilla clouds back. servidorAtivo false also deactivates it. After 40 normal ticks rain
     * returns. Switching off again must queue rerenders. func_213231_b(null) then leaves rain and
     * thunder at 0.
     */
    @Test
    void theClimateIsOffInAnotherWorldOrWhenTheServerSaysSoAndLeavingFreesIt() {
        GameHost.server().func_241755_D_().func_212866_a_(-91000 >> 4, 31000 >> 4); // the chunk under the storm is loaded
        Minecraft mc = sobTempestade("CliDesliga", 40);
        assertTrue(ClimaCliente.chuva(1) > 0);
        String mundo = RedeClima.mundoClima;
        RedeClima.mundoClima = "minecraft:the_nether";
        try {
            GameHost.tick(1);
            assertFalse(ClimaCliente.ativo());
            assertEquals(0, ClimaCliente.chuva(1), 1e-6);
            assertTrue(mc.field_71438_f.drawn.contains("clouds"), "vanilla clouds are back");
        } finally {
            RedeClima.mundoClima = mundo;
        }
        RedeClima.servidorAtivo = false;
        try {
            GameHost.tick(1);
            assertFalse(ClimaCliente.ativo());
        } finally {
            RedeClima.servidorAtivo = true;
        }
        GameHost.tick(40);
        assertTrue(ClimaCliente.chuva(1) > 0);
        // Switched off again: the water the storm tinted here is rebuilt.
        RedeClima.servidorAtivo = false;
        mc.field_71438_f.rerender.clear();
        try {
            GameHost.tick(1);
        } finally {
            RedeClima.servidorAtivo = true;
        }
        assertFalse(mc.field_71438_f.rerender.isEmpty(), "the storm-tinted water is rebuilt");
        mc.func_213231_b(null);
        assertEquals(0, ClimaCliente.chuva(1), 1e-6);
        assertEquals(0, ClimaCliente.trovao(1), 1e-6);
    }

    /**
     * Writes clouds off, cloud range 99999 and wind amount -4. cfgLido is reset through reflection
     * so lerConfig reads the file again. The range is clamped to 4000 and the wind to 0, and the
     * file is rewritten with alcance_nuvens=4000. finally puts back cfgNuvens and
     * cfgQuantidadeVento.
     */
    @Test
    void theClientConfigIsReadClampedAndWrittenBack() throws Exception {
        File f = new File("config", "minelio_clima_cliente.properties");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), "nuvens_novas=false\nalcance_nuvens=99999\nquantidade_vento=-4\n".getBytes(StandardCharsets.UTF_8));
        java.lang.reflect.Field lido = ClimaCliente.class.getDeclaredField("cfgLido");
        lido.setAccessible(true);
        lido.setBoolean(null, false);
        try {
            ClimaCliente.lerConfig();
            assertFalse(ClimaCliente.cfgNuvens);
            assertEquals(4000, ClimaCliente.cfgAlcanceNuvens);
            assertEquals(0, ClimaCliente.cfgQuantidadeVento, 1e-9);
            assertTrue(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains("alcance_nuvens=4000"));
        } finally {
            ClimaCliente.cfgNuvens = true;
            ClimaCliente.cfgQuantidadeVento = 1.0;
        }
    }

    @Test
    void inAStrongStormTheLogPoseNeedleSpins() throws Exception {
        Minecraft mc = sobTempestade("CliGiro", 40);
        assertTrue(ClimaCliente.logPoseGirando());
        // A log pose in the Curios slot: the client's own server sends its island to the HUD.
        ServerPlayerEntity p = GameHost.join("CliGiro");
        com.minelio.logpose.MinelioLogPose plugin = (com.minelio.logpose.MinelioLogPose) org.bukkit.Bukkit.getPluginManager().getPlugin("MinelioLogPose");
        // The island lies 5000 blocks south of the player and becomes their destination. The pose
        // item carries the player's UUID under grandlinelogpose:dono in PublicBukkitValues and
        // sits in slot 0 of the logpose Curios handler.
        plugin.ilha("Ilha Giro", p.func_226277_ct_(), p.func_226281_cx_() + 5000, p.func_226277_ct_(), p.func_226281_cx_() + 5000);
        plugin.destino(p.func_110124_au(), "Ilha Giro");
        net.minecraft.item.ItemStack pose = new net.minecraft.item.ItemStack(new net.minecraft.item.Item(new net.minecraft.item.Item.Properties()));
        net.minecraft.nbt.CompoundNBT bukkit = new net.minecraft.nbt.CompoundNBT();
        bukkit.func_74778_a("grandlinelogpose:dono", p.func_110124_au().toString());
        pose.func_196082_o().func_218657_a("PublicBukkitValues", bukkit);
        top.theillusivec4.curios.api.CuriosApi.getCuriosHelper().getCuriosHandler(p).resolve().get()
                .getStacksHandler("logpose").get().getStacks().setStackInSlot(0, pose);
        GameHost.tick(10);
        java.util.Set<Integer> marcador = new java.util.HashSet<>();
        // Over eight frames 140 ms apart, the fills of colour 0xFFFFD34D and width 3 are collected
        // by their left x. At least three distinct x values show the needle moving.
        for (int i = 0; i < 8; i++) {
            net.minecraft.client.gui.AbstractGui.fills.clear();
            GameHost.tick(1);
            net.minecraft.client.gui.AbstractGui.fills.stream().filter(f -> f[4] == 0xFFFFD34D && f[2] - f[0] == 3).forEach(f -> marcador.add(f[0]));
            Thread.sleep(140);
        }
        assertTrue(marcador.size() >= 3, "the HUD's needle turns from frame to frame: " + marcador);
    }
}
