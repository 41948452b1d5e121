package net.melvitro.valkyrienskiesbeyond.clima.cliente;

import com.mojang.blaze3d.matrix.MatrixStack;

import java.util.List;
import java.util.Random;

import net.melvitro.valkyrienskiesbeyond.clima.RedeClima;
import net.melvitro.valkyrienskiesbeyond.clima.Tempestade;
import net.melvitro.valkyrienskiesbeyond.clima.Vento;
import net.melvitro.valkyrienskiesbeyond.navios.PosicaoReal;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityViewRenderEvent;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL30;

/**
 * Registered on the Forge bus for the client side only; every handler here is static and shares
 * the fields below.
 */
@Mod.EventBusSubscriber(modid = "valkyrienskiesbeyond", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClimaCliente {
    private ClimaCliente() {
    }

    /** Mar fundo escurecendo debaixo d'agua (abismo). */
    static boolean cfgMar = true;
    /** true liga as nuvens novas. */
    static boolean cfgNuvens = true;
    /** true liga as rajadas de vento no ceu. */
    static boolean cfgVento = true;
    /** distancia maxima em que as nuvens aparecem (PC fraco: 900). */
    static int cfgAlcanceNuvens = 1600;
    /** quantas rajadas de vento aparecem. */
    static double cfgQuantidadeVento = 1.0;

    private static boolean cfgLido;

    /**
     * Reads the config once per session, clamps the values, then rewrites the file so it always
     * lists every key with the value in use. A bad value stops parsing there: earlier keys keep
     * what was read, later ones keep their current values.
     */
    static void lerConfig() {
        if (cfgLido) {
            return;
        }
        // Set before reading so a failing read is not retried every tick.
        cfgLido = true;
        java.io.File f = new java.io.File("config", "minelio_clima_cliente.properties");
        java.util.Properties p = new java.util.Properties();
        try {
            if (f.exists()) {
                java.io.Reader r = new java.io.InputStreamReader(new java.io.FileInputStream(f),
                        java.nio.charset.StandardCharsets.UTF_8);
                try {
                    p.load(r);
                } finally {
                    r.close();
                }
            }
            // "mar_novo" is read only when "mar_escuro" is absent; the rewrite below writes only
            // "mar_escuro".
            cfgMar = Boolean.parseBoolean(p.getProperty("mar_escuro", p.getProperty("mar_novo", "true")).trim());
            cfgNuvens = Boolean.parseBoolean(p.getProperty("nuvens_novas", "true").trim());
            cfgVento = Boolean.parseBoolean(p.getProperty("rajadas_de_vento", "true").trim());
            // Clamped to 400..4000: 100 becomes 400, 9000 becomes 4000.
            cfgAlcanceNuvens = Math.max(400, Math.min(4000,
                Integer.parseInt(p.getProperty("alcance_nuvens", "1600").trim())));
            cfgQuantidadeVento = Math.max(0, Math.min(3,
                Double.parseDouble(p.getProperty("quantidade_vento", "1.0").trim())));
        } catch (Throwable t) {
            net.melvitro.valkyrienskiesbeyond.fix.BeyondLog.LOG.warn(
                "[Clima] Config do cliente invalido, usando o padrao: " + t);
        }
        // Runs even after a parse error, so an invalid entry is replaced on disk by the value in
        // use. Write failures are ignored.
        try {
            f.getParentFile().mkdirs();
            java.io.Writer w = new java.io.OutputStreamWriter(new java.io.FileOutputStream(f),
                    java.nio.charset.StandardCharsets.UTF_8);
            try {
                w.write("# Visual do clima do Minelio SMP (so muda o que VOCE ve)\n");
                w.write("# mar fundo escurecendo debaixo d'agua (abismo)\n");
                w.write("mar_escuro=" + cfgMar + "\n");
                w.write("nuvens_novas=" + cfgNuvens + "\n");
                w.write("rajadas_de_vento=" + cfgVento + "\n");
                w.write("# ate onde as nuvens aparecem (blocos, 400-4000). PC fraco: 900\n");
                w.write("alcance_nuvens=" + cfgAlcanceNuvens + "\n");
                w.write("# quantidade de rajadas de vento no ceu (0 a 3)\n");
                w.write("quantidade_vento=" + cfgQuantidadeVento + "\n");
            } finally {
                w.close();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Filled by Vento.em: [0],[1] times [2] give the wind vector, [3] is storm intensity and [4]
     * rain at the sampled point.
     */
    private static final double[] saidaVento = new double[5];
    /**
     * chuva and trovao are smoothed once per tick; the *Antes copies keep the previous tick for
     * interpolation.
     */
    private static double chuva, chuvaAntes, trovao, trovaoAntes;
    /** Vento: direcao suavizada (unitaria) e forca. */
    private static double ventoX;
    /**
     * Starts as a unit vector pointing +Z so the direction is valid before the first sample.
     */
    private static double ventoZ = 1.0;
    private static double forca;
    private static double tempestadeCru;
    private static double chuvaCru;
    /**
     * Replaced, never modified in place, by aoCorDaNevoa; holds this default until the first fog
     * event.
     */
    private static float[] corNevoa = new float[]{0.6F, 0.7F, 0.9F};

    static boolean desligado;

    /**
     * Weather runs only with a loaded level, the server's weather announced, not switched off, and
     * a string taken from the current level equal to RedeClima.mundoClima.
     */
    public static boolean ativo() {
        ClientWorld level = Minecraft.func_71410_x().field_71441_e;
        return level != null && RedeClima.servidorAtivo && !desligado
                && RedeClima.mundoClima.equals(level.func_234923_W_().func_240901_a_().toString());
    }

    private static final long INICIO = System.nanoTime();

    /**
     * Tempo do clima em SEGUNDOS, suavizado por frame: anda com o relogio
     * do computador e escorrega aos poucos na direcao do tempo do jogo, sem
     * pular. Diferencas grandes (mais de 5s) cortam direto.
     *
     * Base do jogo (segundos) suavizada por frame. NaN = ainda sem base.
     */
    private static double jogoSuave = Double.NaN;
    /** Ultimo instante (nanos) em que a base do jogo andou. */
    private static long jogoNano;

    /**
     * Returns seconds. Without a level returns 0 and leaves the smoothing state untouched.
     */
    public static double tempo(float parcial) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71441_e == null) {
            return 0.0;
        }
        // relogio DO JOGO: anda junto com os ticks do mundo
        double alvo = (mc.field_71441_e.func_82737_E() + parcial) / 20.0;
        long agora = System.nanoTime();
        if (Double.isNaN(jogoSuave)) {
            jogoSuave = alvo;
        } else {
            // andamento natural conforme o relogio do PC passa...
            jogoSuave += Math.max(0, Math.min(0.5, (agora - jogoNano) / 1e9));
            // ...corrigido aos poucos na direcao do tempo do jogo
            double dif = alvo - jogoSuave;
            // More than 5 s apart (time changed, world joined) snaps instead of drifting.
            if (Math.abs(dif) > 5) {
                jogoSuave = alvo; // diferenca grande: corta direto
            } else {
                // 2% of the gap per call: a 1 s gap shrinks to about 0.36 s after 50 calls.
                jogoSuave += dif * 0.02;
            }
        }
        // Stored on every call so the next one counts only the time since this one.
        jogoNano = agora;
        return jogoSuave;
    }

    /** Relogio real em segundos, independente do tempo do jogo. */
    public static double relogio() {
        // Counts from class load and keeps running across worlds and pauses.
        return (System.nanoTime() - INICIO) / 1e9;
    }

    public static List<Tempestade> tempestades() {
        return RedeClima.recebidas;
    }

    /**
     * parcial 0 gives the previous tick's value, 1 the current one.
     */
    public static float chuva(float parcial) {
        return (float) (chuvaAntes + (chuva - chuvaAntes) * parcial);
    }

    public static float trovao(float parcial) {
        return (float) (trovaoAntes + (trovao - trovaoAntes) * parcial);
    }

    /** Ha tempestade forte no ponto do jogador agora? */
    public static boolean logPoseGirando() {
        // Uses the raw intensity, not the smoothed one, so it reacts on the same tick.
        return ativo() && tempestadeCru > 0.35;
    }

    static double ventoX() {
        return ventoX;
    }

    static double ventoZ() {
        return ventoZ;
    }

    static double forca() {
        return forca;
    }

    /** Intensidade SUAVIZADA da tempestade. */
    static double tempestadeSuave() {
        // trovao is the storm intensity smoothed in aoTick.
        return trovao;
    }

    static float[] corNevoa() {
        return corNevoa;
    }

    @SubscribeEvent
    public static void aoTick(TickEvent.ClientTickEvent event) {
        // Only the END phase, so this runs once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.func_71410_x();
        // Copied before the early returns so interpolation never mixes values from two different
        // ticks.
        chuvaAntes = chuva;
        trovaoAntes = trovao;

        if (mc.field_71441_e == null || mc.field_71439_g == null) {
            return;
        }
        lerConfig();
        // diagnostico periodico do estado do clima no cliente
        net.melvitro.valkyrienskiesbeyond.fix.BeyondLog.aviso("clima-diag", 600000L,
            "[Clima] cliente: servidorAtivo=" + RedeClima.servidorAtivo
                + " mundo=" + RedeClima.mundoClima
                + " aqui=" + mc.field_71441_e.func_234923_W_().func_240901_a_()
                + " tempestades=" + RedeClima.recebidas.size()
                + " vento=" + String.format("%.2f", forca)
                + " chuva=" + String.format("%.2f", chuva)
                + " mar=" + cfgMar + " nuvens=" + cfgNuvens);
        // Outside the weather world the values are zeroed at once instead of fading, so sounds
        // stop immediately.
        if (!ativo()) {
            // fora do mundo do clima: cala os sons e zera chuva/trovao
            SomChuva.atualizar(0, 0);
            SomMar.parar();
            AguaTempestade.tick(mc, 0); // devolve a água tingida à cor normal
            chuva = 0;
            trovao = 0;
            tempestadeCru = 0;
            return;
        }
        try {
            ClientPlayerEntity player = mc.field_71439_g;
            double[] mundo = PosicaoReal.mundo(player); // posicao REAL (no navio)
            // Tick-side time uses parcial 0, the tick boundary.
            double agora = tempo(0);

            Vento.em(mundo[0], mundo[2], agora, tempestades(), saidaVento);
            tempestadeCru = saidaVento[3];
            chuvaCru = saidaVento[4];
            // aproxima devagar do valor cru
            chuva += (chuvaCru - chuva) * 0.025;
            trovao += (tempestadeCru - trovao) * 0.025;

            // vento: direcao e forca trocam suaves (direcao so atualiza
            // com forca relevante)
            double vx = ventoX * forca;
            double vz = ventoZ * forca;
            double ax = saidaVento[0] * saidaVento[2];
            double az = saidaVento[1] * saidaVento[2];
            vx += (ax - vx) * 0.06;
            vz += (az - vz) * 0.06;
            double novaForca = Math.sqrt(vx * vx + vz * vz);
            // Below 1e-4 the old direction is kept, so calm wind never divides by nearly zero.
            if (novaForca > 1.0E-4) {
                ventoX = vx / novaForca;
                ventoZ = vz / novaForca;
            }
            forca = novaForca;

            // som da chuva e trovoes
            sons(mc, player);

            // rajadas de vento
            VentoRender.tick(mc, relogio());

            // visual: nuvens, cascos, abismo, agua
            NuvensRender.tick(mc, agora, relogio());
            // Hulls and abyss follow the dark-sea option; water and sea sound always run.
            if (cfgMar) {
                Cascos.tick(mc);
                Abismo.tick(mc);
            }
            AguaTempestade.tick(mc, agora);
            SomMar.tick(mc);
        } catch (Throwable erro) {
            net.melvitro.valkyrienskiesbeyond.fix.BeyondLog.erro("clima-cliente", 30_000,
                "[Clima] Erro no tick do clima (cliente)", erro);
        }
    }

    private static final Random SOM = new Random();
    private static int somChuva;

    private static void sons(Minecraft mc, PlayerEntity player) {
        ClientWorld level = mc.field_71441_e;

        // som da chuva com o nivel suavizado
        SomChuva.atualizar(chuva, trovao);

        // dentro da tempestade: trovoes em volta, de uma direcao ao acaso
        if (tempestadeCru > 0.3 && SOM.nextInt(260) == 0) {
            double angulo = SOM.nextDouble() * Math.PI * 2;
            double distancia = 40 + SOM.nextDouble() * 360;
            SomMar.trovao(mc,
                player.func_226277_ct_() + Math.cos(angulo) * distancia,
                player.func_226278_cu_() + 40,
                player.func_226281_cx_() + Math.sin(angulo) * distancia);
        } else if (tempestadeCru < 0.3 && SOM.nextInt(500) == 0) {
            // fora da tempestade: de vez em quando um trovao vindo da direcao
            // de uma tempestade proxima (ate 900 blocos da borda)
            double[] mundo = PosicaoReal.mundo(player);
            double agora = tempo(0);
            for (Tempestade t : tempestades()) {
                if (t.tipo != 1 || t.intensidade(agora) < 0.3) {
                    continue;
                }
                double dx = t.x(agora) - mundo[0];
                double dz = t.z(agora) - mundo[2];
                double d = Math.sqrt(dx * dx + dz * dz);
                // Being past the edge also guarantees d > 0 for the division below. Thunder sits
                // 300 blocks toward the storm; only the first match in list order plays.
                if (d - t.raio > 0 && d - t.raio < 900) {
                    SomMar.trovao(mc, mundo[0] + (dx / d) * 300, mundo[1] + 60, mundo[2] + (dz / d) * 300);
                    break;
                }
            }
        }
    }

    @SubscribeEvent
    public static void aoSairDoMundo(WorldEvent.Unload event) {
        // A failing cleanup skips the rest of this list, but the reset below still runs.
        if (event.getWorld() != null && event.getWorld().func_201670_d()) {
            try {
                Cascos.limpar();
                Abismo.limpar();
                AguaTempestade.limpar();
                SomMar.parar();
                NuvensRender.limpar();
                VentoRender.limpar();
            } catch (Throwable erro) {
                net.melvitro.valkyrienskiesbeyond.fix.BeyondLog.aviso("clima-limpar",
                    30_000, "[Clima] Erro limpando o visual: " + erro);
            }
            // zera chuva/trovao para nao ficarem presos no proximo mundo
            chuva = 0;
            chuvaAntes = 0;
            trovao = 0;
            trovaoAntes = 0;
            jogoSuave = Double.NaN; // sem base antiga para corrigir no mundo novo
            SomChuva.parar();
        }
    }

    /** Escurece a cor da neblina na tempestade e debaixo d'agua. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void aoCorDaNevoa(EntityViewRenderEvent.FogColors event) {
        // At trovao 1, red and green drop to 0.68 and blue to 0.74, leaving a slight blue tint.
        if (ativo() && trovao > 0.01) {
            float fator = (float) (1.0 - 0.32 * trovao);
            event.setRed(event.getRed() * fator);
            event.setGreen(event.getGreen() * fator);
            float azulPlus = fator + 0.06F * (float) trovao;
            event.setBlue(event.getBlue() * azulPlus);
        }
        // debaixo d'agua: a cor da neblina vira o mar ESCURO;
        // na zona do tritao, claro de novo (e a densidade some).
        if (ativo() && cfgMar && Abismo.cameraNaAgua()) {
            float luz = (float) Abismo.luz(Abismo.fundoCamera(), Abismo.tritao());
            float descida = (float) (1.0 - 0.5 * trovao); // tempestade: +escuro
            event.setRed(event.getRed() * luz * descida);
            event.setGreen(event.getGreen() * luz * descida);
            event.setBlue(event.getBlue() * (0.15F + 0.85F * luz) * descida);
        }
        // LOW priority runs after NORMAL handlers, so this holds their changes too.
        corNevoa = new float[]{event.getRed(), event.getGreen(), event.getBlue()};
    }

    /** Some com a neblina na zona do tritao: todo o raso aparece claro. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void aoDensidadeDaNevoa(EntityViewRenderEvent.FogDensity event) {
        if (ativo() && cfgMar && Abismo.cameraNaAgua() && Abismo.tritao()) {
            // densidade fixa bem baixa para o tritao ficar CLARO em
            // qualquer profundidade
            event.setDensity(0.012F);
            // Forge applies the set density only when the event is cancelled.
            event.setCanceled(true);
        }
    }

    // --- estado de desenho ---

    /**
     * Se o GL tem VAO (3.0+): cada desenho do clima entra com o VAO zerado
     * e devolve o VAO anterior ao sair.
     */
    private static boolean temVao = true;

    /**
     * Shared buffer; only valid while used from the render thread.
     */
    private static final java.nio.FloatBuffer MATRIZ = BufferUtils.createFloatBuffer(16);

    /** Matriz da pilha do GL como array de 16 floats (o render usa arrays). */
    private static float[] matrizGl(int pilha) { // 2982 modelview / 2983 projection
        MATRIZ.clear();
        GL11.glGetFloatv(pilha, MATRIZ);
        float[] m = new float[16];
        MATRIZ.get(m);
        return m;
    }

    /** Entra num desenho do clima: zera o VAO. Retorna {vaoAntes, vboAntes}. */
    private static int[] entrar() {
        int vao = 0;
        if (temVao) {
            try {
                if (GL.getCapabilities().OpenGL30) {
                    // Binding VAO 0 keeps the attribute pointers set by the weather draws out of
                    // the VAO the game had bound.
                    vao = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
                    GL30.glBindVertexArray(0);
                } else {
                    // Cleared for the whole session; later calls skip the check.
                    temVao = false; // sem VAO neste GL
                }
            } catch (Throwable ignored) {
                temVao = false;
            }
        }
        // The ARRAY_BUFFER binding is not VAO state, so it is saved separately.
        return new int[]{vao, GL11.glGetInteger(GL15.GL_ARRAY_BUFFER_BINDING)};
    }

    /** Sai do desenho: solta o shader, devolve o VBO e o VAO anteriores. */
    private static void sair(int[] est) {
        Shader.parar();
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, est[1]);
        // A previous VAO of 0 needs no rebind, since 0 is still bound.
        if (temVao && est[0] != 0) {
            GL30.glBindVertexArray(est[0]);
        }
    }

    /**
     * ANTES do vanilla desenhar a chuva: nuvens 3D. Ficam na mesma
     * profundidade da chuva, entao o Z + a chuva por cima escondem as
     * nuvens atras de terreno/navios.
     */
    public static void antesDaChuva(float parcial) {
        if (!ativo() || !cfgNuvens) {
            return;
        }
        if (Minecraft.func_71410_x().field_71441_e == null) {
            return;
        }
        // The finally restores bindings even if reading matrices or time throws outside protegido.
        int[] est = entrar();
        try {
            // matrizes do GL no instante desta fase do desenho
            float[] mv = matrizGl(GL11.GL_MODELVIEW_MATRIX);
            float[] pj = matrizGl(GL11.GL_PROJECTION_MATRIX);
            double agora = tempo(parcial);
            if (cfgNuvens && !Abismo.cameraNaAgua()) {
                protegido("nuvens", () -> NuvensRender.desenhar(mv, pj, parcial, agora, relogio()));
            }
        } finally {
            sair(est);
        }
    }

    /** Na fase AGUA: mar fundo escuro. */
    public static void antesDaAgua(MatrixStack pMatrices, double camX, double camY, double camZ) {
        if (!ativo() || !cfgMar) {
            return;
        }
        int[] est = entrar();
        try {
            protegido("mar", () -> Abismo.antesDaAgua(pMatrices, camX, camY, camZ));
        } finally {
            sair(est);
        }
    }

    /** Ao fim do frame: rajadas de vento no ceu. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void aoDesenhar(RenderWorldLastEvent event) {
        if (!ativo() || !cfgVento || Abismo.cameraNaAgua()) {
            return;
        }
        if (Minecraft.func_71410_x().field_71441_e == null) {
            return;
        }
        int[] est = entrar();
        try {
            float parcial = event.getPartialTicks();
            // Called only for its side effect: keeps the smoothed clock advancing every frame.
            tempo(parcial);
            protegido("vento", () -> VentoRender.desenhar(event.getMatrixStack(), parcial, relogio()));
        } finally {
            sair(est);
        }
    }

    /**
     * Barreira de seguranca: se uma parcela do desenho (driver diferente,
     * matriz bizarra) estourar, NAO crasha o jogo - loga UMA vez e
     * desliga SO aquela parcela pra sessao inteira.
     */
    private static void protegido(String nome, Runnable tudo) {
        try {
            tudo.run();
        } catch (Throwable erro) {
            net.melvitro.valkyrienskiesbeyond.fix.BeyondLog.LOG.error(
                "[Clima] O desenho '" + nome + "' falhou e foi desligado", erro);
            if ("mar".equals(nome)) {
                cfgMar = false;
            } else if ("nuvens".equals(nome)) {
                cfgNuvens = false;
            } else {
                cfgVento = false;
            }
            // Resets blend, depth and cull the failed draw may have left changed.
            Estado.restaurar();
        }
    }

    /**
     * True when these clouds are drawn instead of the game's own.
     */
    public static boolean nuvensProprias() {
        return cfgNuvens && ativo();
    }

}
