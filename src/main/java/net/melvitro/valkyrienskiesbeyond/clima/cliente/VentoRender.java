package net.melvitro.valkyrienskiesbeyond.clima.cliente;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.melvitro.valkyrienskiesbeyond.clima.Vento;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Matrix4f;
import net.minecraft.util.math.vector.Vector3d;
import org.lwjgl.opengl.GL11;

/**
 * Efeito de vento no clima: <b>rajadas</b>, cada uma com posição, orientação, forma e tempo de
 * vida próprios, seguindo a direção do vento, em quantidade que cresce com a intensidade.
 *
 * <h3>Visualização</h3>
 * Cada rajada é desenhada como uma <b>fita</b> RASTREADA seguindo a própria trajetória (as
 * últimas posições, com largura e alpha afinando).
 *
 * <p><b>Caminho</b>: avançar no vento + um TREMOR lateral (duas senoides) + um GANCHO curto
 * aleatório, de onde vêm as dobras e os loops. Ao longo do caminho (base → ponta) a
 * <b>largura</b> e o <b>alpha</b> recuam até nada. <b>Tempestade</b> = rajadas mais retorcidas,
 * com mais voltas e cor mais acinzentada.
 */
final class VentoRender {

    private VentoRender() {}

    /** Máx. de rajadas vivas ao mesmo tempo. */
    private static final int MAX = 90;

    // =====================================================================
    // Rajada: um caminho paramétrico dono de TUDO (nascimento, trajetória, forma)
    // =====================================================================
    private static final class Rajada {
        double nasce, vida;          // momento em que se forma e por quanto tempo vive
        double ox, oz, yOff;         // ponto de partida (recuado contra o vento + deslocamento lateral) e altura
        double dx, dz;               // direção desta rajada (direção do vento levemente girada)
        double vel;                  // velocidade ao longo do vento
        double amp, freq, fase;      // tremor lateral
        // gancho CURTO aleatório: um loop breve → dobras, desvios e loops
        boolean loop;
        double tLoop, durLoop, raioLoop;
        double largura;              // base da fita (w)
        boolean tempestade;          // turbulência mais ampla

        double fim() { return nasce + vida; }

        /** Posição da rajada na idade 'age', escrevendo em {@code out[3]} (reuso por rajada). */
        void pos(double age, double[] out) {
            // ortogonal ao vento, p/ o tremor andar sempre LATERAL, não p/ frente
            double px = -dz, pz = dx;
            double trem = amp * Math.sin(freq * age + fase);
            double tremY = amp * 0.35 * Math.sin(freq * 0.63 * age + fase * 1.7);   // 2ª freq no Y quebra a regularidade

            double dist = vel * age;     // avanço ao longo do vento
            double y = 0;
            if (loop && age > tLoop) {                        // GANCHO: dá uma volta em arco
                // Once the loop is over, s stays at 1 and the angle at 2π. Both offsets return to
                // zero and the gust continues in a straight line.
                double s = Math.min(1, (age - tLoop) / durLoop);               // 0→1 durante o loop
                double e = s * s * (3 - 2 * s);                                // ease: sai e volta suave
                double a = 2 * Math.PI * e;
                dist += raioLoop * Math.sin(a);               // avança e RECUA (fecha a malha)
                y = raioLoop * (1 - Math.cos(a));              // sobe o arco e desce de volta (>= 0)
            }
            // tremor LATERAL (px,pz); loop avança ao longo do vento e sobe em Y
            out[0] = ox + dx * dist + px * trem;
            out[1] = yOff + tremY + y;
            out[2] = oz + dz * dist + pz * trem;
        }
    }

    private static final Random RNG = new Random();
    /** Quantos pontos da trajetória a fita percorre. */
    private static final int PONTOS = 26;
    /** passo de tempo entre os pontos da trajetória (seg) */
    private static final double PASSO = 0.032;

    private static final List<Rajada> RAJADAS = new ArrayList<>();
    private static double alturaRef = Double.NaN;       // altura dos olhos suavizada (evita as fitas saltarem)

    // =====================================================================
    // Ciclo de vida
    // =====================================================================

    static void limpar() { RAJADAS.clear(); alturaRef = Double.NaN; }

    static void tick(Minecraft mc, double abs) {
        // The loop runs backwards so remove(i) does not skip the element that shifts into slot i.
        for (int i = RAJADAS.size() - 1; i >= 0; i--) {          // 1) limpa as mortas (fim da vida OU tempo voltou)
            // The clock moving back by more than 5 s drops the gust. A start up to 0.30 s in the
            // future is kept.
            if (abs > RAJADAS.get(i).fim() || abs < RAJADAS.get(i).nasce - 5) RAJADAS.remove(i);
        }
        if (!ClimaCliente.cfgVento) return;                       // desligado na config
        ClientPlayerEntity p = mc.field_71439_g;
        double f = ClimaCliente.forca();
        double t = ClimaCliente.tempestadeSuave();
        if (!mc.field_71460_t.func_215316_n().func_216771_k().func_206888_e()) return;   // câmera dentro de fluido: sem vento

        // 2) quantidade alvo (cresce/some com a força e a tempestade)
        double target = (f * 18 + t * 22) * ClimaCliente.cfgQuantidadeVento;
        // Living gusts still finish their lifetime here; only new spawns stop.
        if (Vento.noCalmBelt(p.func_226277_ct_(), p.func_226281_cx_())) target = 0;   // nada nasce no cinturão calmo
        // The goal is ceil of the shortfall, capped at 3 per tick: target 20.4 with 10 alive gives
        // 11, then 3. Above target the value is negative and nothing spawns; the excess only
        // leaves by dying.
        int precisa = (int) Math.min(3, Math.ceil(target - RAJADAS.size())); // spawn gradual
        for (int i = 0; i < precisa && RAJADAS.size() < MAX; i++) nascer(mc, p, abs, f, t);
    }

    /** Desenha TODAS as rajadas: fita rastreada (largura/alpha afunilando → dobras e loops visíveis).
     *  A altura segue os olhos do jogador (alturaRef suavizada), então as fitas sobem junto quando
     *  o jogador pula/voa. */
    static void desenhar(MatrixStack matrix, float pt, double abs) {
        // Returning here leaves the GL state untouched when there is nothing to draw.
        if (RAJADAS.isEmpty()) return;
        Minecraft mc = Minecraft.func_71410_x();
        ClientPlayerEntity p = mc.field_71439_g;
        if (p == null) return;
        Vector3d proj = mc.field_71460_t.func_215316_n().func_216785_c();

        // altura dos olhos SUAVIZADA: segue contínuo; salto grande (> 30) reposiciona direto
        double olhos = p.field_70137_T + (p.func_226278_cu_() - p.field_70137_T) * pt + p.func_70047_e();
        // NaN happens on the first frame and after limpar(). From then on the height moves 12% of
        // the gap per frame.
        if (Double.isNaN(alturaRef) || Math.abs(olhos - alturaRef) > 30) alturaRef = olhos;
        else alturaRef += (olhos - alturaRef) * 0.12;

        // LUZ do mundo: só escurece a cor. Se a leitura falhar, mantém 1.
        float lum = 1f;
        // A reading of 0 gives 0.30, so the ribbons never go fully black.
        try { lum = 0.30f + 0.70f * mc.field_71441_e.func_228326_g_(pt); } catch (Throwable ignore) { }

        Matrix4f mat = matrix.func_227866_c_().func_227870_a_();
        // This must stay paired with Estado.restaurar() below.
        Estado.transparente(false, false);
        RenderSystem.shadeModel(GL11.GL_SMOOTH);

        Tessellator t = Tessellator.func_178181_a();
        BufferBuilder b = t.func_178180_c();
        b.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181706_f);       // quads POSITION_COLOR (sem textura)

        double[] trilho = new double[3];   // reuso por rajada
        // n never exceeds PONTOS, so this buffer always fits.
        double[] verts  = new double[PONTOS * 3];                      // reuso por rajada
        // ALPHA MÁXIMO DO EFEITO: cresce com a força, com teto em 1.
        double alphaMax = Math.min(1.0, 0.45 + ClimaCliente.forca() * 0.50);

        for (Rajada r : RAJADAS) {
            double age = abs - r.nasce;
            if (age <= 0) continue;
            // The gust fades in over the first 0.45 s and out over the last 0.7 s. With vida ≥ 2.2
            // the two ramps never overlap.
            double env = suave(0.0, 0.45, age) * (1 - suave(r.vida - 0.7, r.vida, age)); // fade suave nas pontas
            if (env <= 0.01) continue;

            int n = 0;
            for (int i = 0; i < PONTOS; i++) {                       // amostra a TRAJETÓRIA (base → ponta)
                double a = age - i * PASSO;                          // i=0 = posição atual
                if (a < 0) break;                                    // nasceu há pouco: o que ainda não existe não entra
                // Later samples only get older, so the first negative age ends the loop. Points
                // are never ordered around a gap.
                r.pos(a, trilho);
                // Subtracting the camera before the float conversion in quad keeps the numbers
                // small. This avoids float precision loss far from the origin.
                verts[n * 3]     = trilho[0] - proj.field_72450_a;   // relativo à câmera
                // Absolute height comes from alturaRef, not the spawn height, so all ribbons move
                // vertically with the player.
                verts[n * 3 + 1] = alturaRef + trilho[1] - proj.field_72448_b;  // acompanha a altura do jogador (pula/voa)
                verts[n * 3 + 2] = trilho[2] - proj.field_72449_c;
                n++;
            }
            // Fewer than 3 samples are not drawn.
            if (n < 3) continue;

            float rr = r.tempestade ? 0.74f : 0.97f;   // COR BASE: quase branca, acinzentada na tempestade
            float gg = r.tempestade ? 0.80f : 0.99f;
            float bb = r.tempestade ? 0.86f : 1.00f;
            double iq = r.tempestade ? 0.62 : 0.50;
            double base = iq * env * alphaMax;        // pico de alpha da fita
            // Position along the ribbon is divided by PONTOS-1, not n-1. A young gust with n=10
            // only reaches x=9/25=0.36 and is drawn as the wide, opaque base rather than a
            // stretched full ribbon.
            for (int i = 0; i < n - 1; i++) quad(b, mat, verts, i, n, r.largura, i / (double) (PONTOS - 1), (i + 1) / (double) (PONTOS - 1), rr * lum, gg * lum, bb * lum, base);
        }
        t.func_78381_a();                       // envia o lote de todas as fitas

        // volta o estado global sem vazar pro resto da cena
        RenderSystem.shadeModel(GL11.GL_FLAT);
        Estado.restaurar();
    }

    private static void nascer(Minecraft mc, PlayerEntity p, double abs, double f, double t) {
        double nx = ClimaCliente.ventoX(), nz = ClimaCliente.ventoZ();   // direção do vento (clima)
        Rajada r = new Rajada();
        r.tempestade = t > 0.4;
        r.vel = 5 + f * 7 + RNG.nextDouble() * 2;                         // ao longo do vento (mais rápida com mais força)
        r.vida = 2.2 + RNG.nextDouble() * 2.0;
        // gira levemente a direção desta rajada em torno do eixo Y → rajadas de vários ângulos
        double a = (RNG.nextDouble() - 0.5) * (r.tempestade ? 0.70 : 0.30);
        double c = Math.cos(a), s = Math.sin(a);
        r.dx = nx * c - nz * s;  r.dz = nx * s + nz * c;
        // nasce ao redor do jogador (deslocamento em ângulo aleatório) e recuada contra o vento,
        // para atravessar a área do jogador durante a vida
        double ang = RNG.nextDouble() * Math.PI * 2, lat = 6 + RNG.nextDouble() * 30;
        // The start is pulled back 25–55% of the full path vel*vida. With vel 8 and vida 3 that is
        // 6 to 13.2 blocks, so the gust crosses the player's area partway through its life.
        double dist = r.vel * r.vida * (0.25 + RNG.nextDouble() * 0.30);
        r.ox = p.func_226277_ct_() + Math.cos(ang) * lat - r.dx * dist;
        r.oz = p.func_226281_cx_() + Math.sin(ang) * lat - r.dz * dist;
        r.yOff = 2.6 + RNG.nextDouble() * (r.tempestade ? 7 : 9);   // altura acima dos olhos

        // só nasce onde o céu é visível (sem rajada dentro de caverna)
        BlockPos bp = new BlockPos(r.ox, p.func_226278_cu_() + p.func_70047_e() + r.yOff, r.oz);
        // A rejected spot uses up this spawn attempt with no retry. With no world the sky check is
        // skipped and the gust is kept.
        if (mc.field_71441_e != null && !mc.field_71441_e.func_226660_f_(bp)) return;

        r.amp = 0.25 + RNG.nextDouble() * (r.tempestade ? 1.4 : 0.8);   // AMPLITUDE do tremor
        r.freq = 1.6 + RNG.nextDouble() * 2.2;   // frequência do tremor
        r.fase = RNG.nextDouble() * Math.PI * 2;
        // o GANCHO CURTO aleatório por rajada: é ele que arma as dobras e os loops.
        // Chance maior na tempestade.
        r.loop = RNG.nextDouble() < (r.tempestade ? 0.35 : 0.22);
        r.durLoop = 0.75 + RNG.nextDouble() * 0.35;
        // The hook starts at 25–60% of the lifetime. With vida 2.2 it can start at 1.32 and last
        // 1.1, so the loop may be cut off by death before it closes.
        r.tLoop   = r.vida * (0.25 + RNG.nextDouble() * 0.35);          // enfia o gancho cedo no percurso
        r.raioLoop = 0.9 + RNG.nextDouble() * 0.9;                        // arco pequeno e fechado
        r.largura = 0.045 + RNG.nextDouble() * 0.035;                    // base FINA da fita
        r.nasce = abs + RNG.nextDouble() * 0.30;
        RAJADAS.add(r);
    }

    // =====================================================================
    // Desenho da fita rastreada
    // =====================================================================

    /** Largura relativa ao longo do percurso (t=0 base → t=1 ponta): abre rápido e AFUNILA até nada. */
    private static double larguraEm(double x) {
        double abre = suave(0.0, 0.10, x);
        // The result is 0 at both x=0 and x=1. x never exceeds 1, because the index is at most
        // PONTOS-1.
        return abre * Math.pow(1 - x, 0.7);      // expoente <1 segura um pouco mais, depois afunila e some
    }

    /** Alpha relativo ao longo do percurso: sobe rápido na base e some até a ponta. */
    private static double alfaEm(double x) {
        return suave(0.0, 0.06, x) * Math.pow(1 - x, 1.4);
    }

    /** Um quad da fita entre o ponto i e i+1 da trajetória, com largura e alpha afinando. */
    private static void quad(BufferBuilder b, Matrix4f m, double[] v, int i, int n, double baseW,
                             double x1, double x2, float r, float g, float bl, double baseA) {
        double[] n1 = lado(v, i, n), n2 = lado(v, i + 1, n);
        double w1 = baseW * larguraEm(x1), w2 = baseW * larguraEm(x2);   // largura afina pela trajetória
        float aV1 = (float) (baseA * alfaEm(x1)), aV2 = (float) (baseA * alfaEm(x2));   // alpha afina pela trajetória

        // borda de um lado (+lado) e do outro (-lado) no ponto i
        float ax = (float) (v[i * 3]     + n1[0] * w1);
        float ay = (float) (v[i * 3 + 1] + n1[1] * w1);
        float az = (float) (v[i * 3 + 2] + n1[2] * w1);
        float cx = (float) (v[i * 3]     - n1[0] * w1);
        float cy = (float) (v[i * 3 + 1] - n1[1] * w1);
        float cz = (float) (v[i * 3 + 2] - n1[2] * w1);
        // The vertex order +i, -i, -(i+1), +(i+1) walks the quad's outline. Swapping the last two
        // would draw a crossed bow-tie.
        b.func_227888_a_(m, ax, ay, az).func_227885_a_(r, g, bl, aV1).func_181675_d();   // +lado no ponto i
        b.func_227888_a_(m, cx, cy, cz).func_227885_a_(r, g, bl, aV1).func_181675_d();   // -lado no ponto i
        b.func_227888_a_(m, (float) (v[(i + 1) * 3]     - n2[0] * w2), (float) (v[(i + 1) * 3 + 1] - n2[1] * w2), (float) (v[(i + 1) * 3 + 2] - n2[2] * w2))
          .func_227885_a_(r, g, bl, aV2).func_181675_d();   // -lado no ponto i+1
        b.func_227888_a_(m, (float) (v[(i + 1) * 3]     + n2[0] * w2), (float) (v[(i + 1) * 3 + 1] + n2[1] * w2), (float) (v[(i + 1) * 3 + 2] + n2[2] * w2))
          .func_227885_a_(r, g, bl, aV2).func_181675_d();   // +lado no ponto i+1
    }

    /** Vetor unitário lateral da fita no ponto i: tangente (v[i-1]-v[i+1], limitada a [0, n-1])
     *  cruzada com a direção da câmera até o ponto, para a fita ficar de frente para o jogador. */
    private static double[] lado(double[] v, int i, int n) {
        // At the ends the index is clamped, so the tangent there is one-sided, e.g. i=0 uses
        // v[0]-v[1].
        int a = Math.max(0, i - 1), b = Math.min(n - 1, i + 1);
        double tx = v[a * 3] - v[b * 3], ty = v[a * 3 + 1] - v[b * 3 + 1], tz = v[a * 3 + 2] - v[b * 3 + 2];
        double hx = v[i * 3],            hy = v[i * 3 + 1],                hz = v[i * 3 + 2];
        // lado = tangente × (ponto relativo à câmera)
        double rx = ty * hz - tz * hy, ry = tz * hx - tx * hz, rz = tx * hy - ty * hx;
        double len = Math.sqrt(rx * rx + ry * ry + rz * rz);
        // This happens when the trail points straight along the view ray or two samples coincide.
        // World up is used so the quad still gets a direction.
        if (len < 1e-9) return new double[] {0, 1, 0};
        rx /= len; ry /= len; rz /= len;
        return new double[] {rx, ry, rz};
    }

    /** smoothstep 0..1 entre [a,b]. Vai de 0 em a até 1 em b (ease in-out). */
    private static double suave(double a, double b, double x) {
        // Every caller passes b > a; equal bounds would divide by zero.
        double u = (x - a) / (b - a);
        if (u <= 0) return 0;
        if (u >= 1) return 1;
        return u * u * (3 - 2 * u);
    }
}
