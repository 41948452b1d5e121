package net.melvitro.valkyrienskiesbeyond.clima.cliente;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import net.melvitro.valkyrienskiesbeyond.clima.Tempestade;
import net.minecraft.client.Minecraft;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;

/**
 * Escurece a água sob as tempestades: tira um retrato das tempestades em
 * intervalos, calcula o nível por chunk e refaz aos poucos as seções cujo
 * nível mudou.
 */
public final class AguaTempestade {
    private AguaTempestade() {}

    /** Níveis de escurecimento da água (0 = intocada, 16 = máximo). */
    private static final int NIVEIS = 16;

    /**
     * Milliseconds between snapshots (6 s).
     */
    private static final long INTERVALO = 6000;

    // Retrato imutável: o tick publica, o frame e a fila só leem.
    private static final class Retrato {
        final Tempestade[] ts;
        final double t;
        Retrato(Tempestade[] ts, double t) {
            this.ts = ts; this.t = t;
        }
    }
    /**
     * Published in one write, so readers never mix storms and time from different snapshots.
     */
    private static volatile Retrato retrato;
    private static volatile boolean ligado;
    /**
     * Touched only by tick and limpar.
     */
    private static long ultimo;

    /** Níveis por chunk (cantos e centro) do último cálculo. */
    private static final Map<Long, int[]> NIVEL = new HashMap<>();
    /** Seções que esperam ser refeitas. */
    private static final ArrayDeque<int[]> REFAZER = new ArrayDeque<>();

    static void limpar() {
        retrato = null;
        ligado = false;
        NIVEL.clear();
        REFAZER.clear();
        ultimo = 0;
    }

    /** Nível de escurecimento num ponto (o maior entre as tempestades). */
    private static int nivel(final Retrato r, final double x, final double z) {
        // A null snapshot gives 0 everywhere; refazerTudo relies on this to compute untinted
        // levels.
        if (r == null) return 0;
        double melhor = 0;
        for (final Tempestade t : r.ts) {
            double raio = t.raio;
            final double intens = t.intensidade(r.t);
            if (intens <= 0) continue;
            final double dx = x - t.x(r.t), dz = z - t.z(r.t);
            // Cheap pre-filter: skips points beyond √1.2 × raio (about 1.095 × raio) from the
            // storm centre.
            if (dx * dx + dz * dz > raio * raio * 1.2) continue;
            final double grau = t.dentro(x, z, r.t);
            // Tempestade conta inteira; chuva, 0.45.
            melhor = Math.max(melhor, grau * intens * (t.tipo == Tempestade.TEMPESTADE ? 1.0 : 0.45));
        }
        // Clamped to 1, then scaled: melhor 0.5 gives level 8, anything at or above 1 gives 16.
        return (int) Math.round(Math.min(1.0, melhor) * NIVEIS);
    }

    /**
     * Mistura a cor da água com um azul escuro conforme o nível da coluna
     * onde o bloco está.
     */
    public static int cor(final int rgb, final BlockPos pos) {
        if (!ligado) return rgb;
        // Sampled at the block's centre.
        final int nv = nivel(retrato, pos.func_177958_n() + 0.5, pos.func_177952_p() + 0.5);
        if (nv <= 0) return rgb;
        // 0.93 de teto: a água nunca vira cor sólida.
        final double f = nv / (double) NIVEIS * 0.93;
        final int vr = rgb >> 16 & 255, vg = rgb >> 8 & 255, vb = rgb & 255;
        // Linear blend toward (10, 16, 24): at level 16 a channel of 200 ends near 200 + (10 −
        // 200) × 0.93 ≈ 23.
        final int r = (int) Math.round(vr + (10 - vr) * f);
        final int g = (int) Math.round(vg + (16 - vg) * f);
        final int b = (int) Math.round(vb + (24 - vb) * f);
        // The alpha byte is kept from the input.
        return rgb & 0xFF000000 | r << 16 | g << 8 | b;
    }

    /** Decide retrato novo, calcula o diff, drena a fila. */
    static void tick(final Minecraft mc, final double t) {
        final ClientWorld mundo = mc.field_71441_e;
        final boolean ligar = ClimaCliente.ativo()
                && mundo != null && mc.field_71439_g != null;
        if (!ligar) {
            if (ligado) {
                ligado = false;
                retrato = null;
                // With esquecer every level computes as 0, so only chunks that were tinted differ
                // and get queued.
                refazerTudo(mc, true); // devolve a água tingida à cor normal
            }
            // No return: the queue below still drains, so the tinted sections get rebuilt.
        }
        final long agora = System.currentTimeMillis();
        // A new snapshot on turning on or after INTERVALO; in between, frames read the same frozen
        // storms.
        if (ligar && (!ligado || agora - ultimo > INTERVALO)) {
            ultimo = agora;
            // Cópia das tempestades: o retrato não pode andar com a tempestade.
            final List<Tempestade> copias = new ArrayList<>();
            for (final Tempestade v : ClimaCliente.tempestades())
                copias.add(v.copia());
            retrato = new Retrato(copias.toArray(new Tempestade[0]), t);
            ligado = true;
            refazerTudo(mc, false);
        }
        // Fila: até 24 seções por tick.
        int n = 0;
        // n++ < 24 caps the drain at 24 sections per tick; the rest wait for later ticks.
        while (!REFAZER.isEmpty() && n++ < 24) {
            final int[] s = REFAZER.poll();
            try {
                mc.field_71438_f.func_215328_b(s[0], s[1], s[2]);
            } catch (Throwable ig) {
                // seção descarregada entre a fila e agora
            }
        }
    }

    /** Recalcula os chunks em volta da câmera contra o retrato e enfileira os que mudaram. */
    private static void refazerTudo(final Minecraft mc, final boolean esquecer) {
        final ClientWorld mundo = mc.field_71441_e;
        if (mundo == null || mc.field_71460_t == null) { NIVEL.clear(); return; }
        final Vector3d cam = mc.field_71460_t.func_215316_n().func_216785_c();
        // floor before >> 4 so negative coordinates map to the right chunk.
        final int cxCam = (int) Math.floor(cam.field_72450_a) >> 4;
        final int czCam = (int) Math.floor(cam.field_72449_c) >> 4;
        // At least 3 chunks of radius.
        final int raioQ = Math.max(2, mc.field_71474_y.field_151451_c) + 1; // um chunk de folga além da distância de render
        final Retrato r = esquecer ? null : retrato;

        final Map<Long, int[]> novoMapa = new HashMap<>();
        final List<int[]> fila = new ArrayList<>(); // {cx, sy, cz, distQchunks}
        for (int dx = -raioQ; dx <= raioQ; dx++)
            for (int dz = -raioQ; dz <= raioQ; dz++) {
                final int cx = cxCam + dx, cz = czCam + dz;
                // cx goes in the high 32 bits; masking cz stops a negative value from flipping
                // them.
                final long chave = (long) cx << 32 ^ cz & 0xFFFFFFFFL;
                final double x0 = cx << 4, z0 = cz << 4;
                final int[] niv = {nivel(r, x0, z0), nivel(r, x0 + 16, z0), nivel(r, x0, z0 + 16),
                        nivel(r, x0 + 16, z0 + 16), nivel(r, x0 + 8, z0 + 8)};
                final int[] velho = NIVEL.get(chave);
                novoMapa.put(chave, niv);
                // A chunk with no prior entry is dirty only if some level is nonzero; otherwise
                // all five levels are compared.
                final boolean sujo = velho == null ? niv[0] + niv[1] + niv[2] + niv[3] + niv[4] > 0
                        : !Arrays.equals(velho, niv);
                if (!sujo) continue;
                // Unloaded chunks are skipped here, but their levels still enter the map.
                if (mundo.func_72863_F().func_217205_a(cx, cz, false) == null) continue;
                for (final int sy : secoesComAgua(cx, cz))
                    fila.add(new int[]{cx, sy, cz, dx * dx + dz * dz});
            }
        // Chunks outside the radius leave the map and count as new if they come back.
        NIVEL.clear();
        NIVEL.putAll(novoMapa);
        // Sections still pending from an earlier pass stay queued: their new levels are already in
        // the map, so no later pass would queue them again.
        fila.addAll(REFAZER);
        // Mais perto da câmera vai primeiro.
        fila.sort((a, b) -> Integer.compare(a[3], b[3]));
        REFAZER.clear();
        REFAZER.addAll(fila);
    }

    /** Seções (em Y) que contêm a superfície da água na coluna, por amostragem. */
    private static int[] secoesComAgua(final int cx, final int cz) {
        // TreeSet removes duplicate sections and keeps them ascending.
        final TreeSet<Integer> ys = new TreeSet<>();
        // Samples at 0, 5, 10 and 15 on each axis: 16 points per chunk.
        for (int lx = 0; lx < 16; lx += 5) for (int lz = 0; lz < 16; lz += 5) {
            final double s = Abismo.superficie((cx << 4) + lx, (cz << 4) + lz);
            if (!Double.isNaN(s)) ys.add((int) Math.floor(s) >> 4);
        }
        if (ys.isEmpty()) ys.add(3); // sem superfície conhecida: seção 3
        final int[] r = new int[ys.size()];
        int i = 0;
        for (final int y : ys) r[i++] = y;
        return r;
    }
}
