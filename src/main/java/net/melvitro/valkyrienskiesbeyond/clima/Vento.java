package net.melvitro.valkyrienskiesbeyond.clima;

import java.util.ArrayList;
import java.util.List;

/**
 * Clima determinístico: o vento é uma função pura de (semente, posição, tempo).
 *
 * vento(x, z, t) = camada_base(x, z, t) modificada pelas tempestades que cobrem (x, z)
 *
 * A camada base interpola uma malha de células com dois regimes: AZUL (direção que
 * oscila com o tempo) e GRAND LINE (direção que salta por segmentos, com transição
 * suave). Perto dos olhos de calmaria a força cai até zero.
 */
public final class Vento {

    private Vento() {
    }

    // Estado (a rede atualiza no cliente)
    /** Voláteis: escritos pela rede e lidos por outras threads sem lock. */
    public static volatile long semente = 7177;
    /** Retângulo [minX, minZ, maxX, maxZ]. */
    public static volatile double[] mineLio = {366, 71, 24319, 6657};
    public static volatile List<double[]> calmas = new ArrayList<>();
    public static volatile List<double[]> calmasExcecoes = new ArrayList<>();

    public static boolean naMineLio(double x, double z) {
        // Read once, so a network update between comparisons can't mix two rectangles. Bounds are
        // inclusive.
        double[] g = mineLio;
        return x >= g[0] && x <= g[2] && z >= g[1] && z <= g[3];
    }

    /** É um olho de calmaria (e não está dentro de uma exceção específica)? */
    public static boolean noCalmBelt(double x, double z) {
        // Exceptions only count inside an eye. Outside every eye the answer is already false.
        boolean numOlho = false;
        for (double[] c : calmas) {
            if (x >= c[0] && x <= c[2] && z >= c[1] && z <= c[3]) {
                numOlho = true;
                break;
            }
        }
        if (!numOlho) return false;
        for (double[] c : calmasExcecoes) {
            if (x >= c[0] && x <= c[2] && z >= c[1] && z <= c[3]) return false;
        }
        return true;
    }

    /** Regime climático da posição: azul, Grand Line ou calma. */
    public static final int AZUL = 0, GRAND_LINE = 1, CALMA = 2;

    public static int regiao(double x, double z) {
        if (noCalmBelt(x, z)) return CALMA;
        return naMineLio(x, z) ? GRAND_LINE : AZUL;
    }

    /** Profundidade (metros) dentro de um retângulo, 0 fora. */
    private static double profundidadeDentro(double[] g, double x, double z) {
        if (x < g[0] || x > g[2] || z < g[1] || z > g[3]) return 0;
        // Distance to the nearest edge. Example: rectangle [0,0,100,50] and point (10,20) give
        // min(10,90,20,30)=10.
        return Math.min(Math.min(x - g[0], g[2] - x), Math.min(z - g[1], g[3] - z));
    }

    /** 0 num olho de calmaria, cresce até 1 nos 120m ao redor. Sem olhos definidos =
     *  sem freio. */
    private static double fatorCalmaria(double x, double z) {
        if (calmas.isEmpty()) return 1;
        if (noCalmBelt(x, z)) return 0;
        double menor = Double.MAX_VALUE;
        for (double[] g : calmas) {
            // This is the distance to the rectangle, not its centre: each axis is zero while the
            // point lies within that span. Example: 60 m past one side and 80 m past the other
            // give d=100, a factor of about 0.93.
            double dx = Math.max(Math.max(g[0] - x, 0), x - g[2]);
            double dz = Math.max(Math.max(g[1] - z, 0), z - g[3]);
            double d = Math.sqrt(dx * dx + dz * dz);
            // Inside an eye (and so inside an exception, as noCalmBelt said no), the calm begins
            // at the exception's nearest edge.
            if (d == 0) for (double[] e : calmasExcecoes) d = Math.max(d, profundidadeDentro(e, x, z));
            if (d < menor) menor = d;
        }
        return Tempestade.suave(0, 120, menor);
    }

    // ------------------------------------------------------------------
    // Hashes deterministas
    // ------------------------------------------------------------------

    static double hash(long a, long b, long salt) {
        // The global semente is mixed in, so changing the seed changes every cell and segment. The
        // top 53 bits scaled by 2^-53 give a value in [0,1).
        long h = semente * 0x9E3779B97F4A7C15L ^ a * 0xBF58476D1CE4E5B9L;
        h = Long.rotateLeft(h, 31) * 0x94D049BB133111EBL ^ b * 0xD6E8FEB86659FD93L;
        h = Long.rotateLeft(h, 27) * 0x9E3779B97F4A7C15L ^ salt * 0xC2B2AE3D27D4EB4FL;
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        return (h >>> 11) * (1.0 / (1L << 53)); // 0..1
    }

    private static double angulo(double a, double b, double peso) {
        // The difference is wrapped into [-π, π] so the blend turns the short way. From 350° to
        // 10° it goes +20°, not -340°.
        double d = b - a;
        while (d > Math.PI) d -= 2 * Math.PI;
        while (d < -Math.PI) d += 2 * Math.PI;
        return a + d * peso;
    }

    // ------------------------------------------------------------------
    // Malha da camada base
    // ------------------------------------------------------------------

    private static final double CELULA_AZUL = 3000, CELULA_GL = 1500, SEGMENTO_GL = 25;

    /** Vento AZUL na célula: [direção oscilante, intensidade em torno de 0.45]. */
    private static void azul(long ci, long cj, double t, double[] o) {
        double fase = hash(ci, cj, 11) * Math.PI * 2;
        double freq = hash(ci, cj, 12), freq2 = hash(ci, cj, 13);
        double dir = fase
                + 0.6 * Math.sin(t / 900 + freq * 6.283)
                + 0.25 * Math.sin(t / 317 + freq2 * 6.283);
        // Strength stays within 0.45±0.17, that is 0.28 to 0.62.
        double ond = 0.45 + 0.12 * Math.sin(t / 240 + freq * 6.283)
                + 0.05 * Math.sin(t / 37 + freq2 * 6.283);
        o[0] = dir;
        o[1] = ond;
    }

    /** Último segmento em que a célula muda de direção (chance de 38% por segmento).
     *  Recuo ≤ 16 segmentos. */
    private static long ultimaMudanca(long ci, long cj, long g) {
        // All 16 checks fail with probability 0.62^16, about 0.05%, and then g-16 is used.
        for (int i = 0; i < 16; i++) {
            long k = g - i;
            if (hash(ci * 31 + cj, k, 21) < 0.38) return k;
        }
        return g - 16;
    }

    /** Vento da Grand Line na célula em t: [direção, intensidade].
     *  A direção salta no segmento da última mudança e faz a transição suave a
     *  partir da mudança anterior; por cima vai uma ondulação leve. */
    private static void mineLio(long ci, long cj, double t, double[] o) {
        // The offset lies in [0, 25), so neighbouring cells don't switch at the same moment.
        double tdef = t + hash(ci, cj, 20) * SEGMENTO_GL; // desloca os segmentos por célula
        long seg = (long) Math.floor(tdef / SEGMENTO_GL);
        long base = ultimaMudanca(ci, cj, seg);
        long h = ci * 31 + cj;
        double dirAtual = hash(h, base, 22) * Math.PI * 2;
        double intAtual = 0.25 + 0.8 * hash(h, base, 24);
        double menos = tdef - base * SEGMENTO_GL;
        double via = hash(h, base, 23);
        // Quick turns take 1.2 to 1.9 time units, slow ones 5.1 to 9.0.
        double em = via < 0.35 ? 1.2 + via * 2.0 : 3.0 + via * 6.0; // duração da transição
        if (menos < em) { // virada: vem da mudança anterior
            // Searching from base-1 finds the change before this one, which holds the previous
            // direction.
            long antBase = ultimaMudanca(ci, cj, base - 1);
            double dirAnt = hash(h, antBase, 22) * Math.PI * 2;
            double intAnt = 0.25 + 0.8 * hash(h, antBase, 24);
            double k = Tempestade.suave(0, em, menos);
            dirAtual = angulo(dirAnt, dirAtual, k);
            intAtual = intAnt + (intAtual - intAnt) * k;
        }
        double r = hash(h, base, 25);
        double ond = 0.12 * Math.sin(t * 0.9 + r * 6.283) + 0.06 * Math.sin(t * 2.1 + r * 3.1);
        o[0] = dirAtual + 0.12 * Math.sin(t * 0.31 + r * 9);
        // intAtual lies in 0.25..1.05. The floor of 0.05 keeps the ripple from zeroing the
        // strength or making it negative.
        o[1] = Math.max(0.05, intAtual + ond);
    }

    /** Camada base interpolada bilinearmente entre as 4 células vizinhas.
     *  Saída: [direção X normalizada, direção Z normalizada, intensidade]. */
    private static void base(double x, double z, double t, boolean gl, double[] s) {
        double celula = gl ? CELULA_GL : CELULA_AZUL;
        // The -0.5 shift puts node i at the centre of cell i. Example with 3000 m cells: x=4500
        // gives gx=1.0 and fx=0, so cell 1 alone decides.
        double gx = x / celula - 0.5, gz = z / celula - 0.5;
        long i0 = (long) Math.floor(gx), j0 = (long) Math.floor(gz);
        double fx = gx - i0, fz = gz - j0;
        double xs = 0, xc = 0, amp = 0;
        double[] t2 = new double[2];
        for (int di = 0; di < 2; di++) {
            for (int dj = 0; dj < 2; dj++) {
                double w = (di == 0 ? 1 - fx : fx) * (dj == 0 ? 1 - fz : fz);
                if (gl) mineLio(i0 + di, j0 + dj, t, t2);
                else azul(i0 + di, j0 + dj, t, t2);
                // Directions are blended as vectors, so opposite cells cancel instead of averaging
                // angles. amp is the weighted mean of strengths, not the vector length.
                xs += Math.sin(t2[0]) * t2[1] * w;
                xc += Math.cos(t2[0]) * t2[1] * w;
                amp += t2[1] * w;
            }
        }
        double n = Math.sqrt(xs * xs + xc * xc);
        if (n < 1e-6) s[0] = 0;
        else s[0] = xs / n;
        s[1] = n < 1e-6 ? 1 : xc / n;
        s[2] = amp;
    }

    // ------------------------------------------------------------------
    // Composição
    // ------------------------------------------------------------------

    /**
     * @param lista (pode ser null = sem tempestades)
     * @param t tempo
     * @param out [dirX, dirZ, forca, dentroTempestade, dentroChuva] — força do vento
     *        (0 em calma) + cobertura das nuvens (tipo tempestade / qualquer tipo).
     */
    public static void em(double x, double z, double t, List<Tempestade> lista, double[] out) {
        double calma = fatorCalmaria(x, z);
        // transição de 200m na borda da Grand Line
        double k = Tempestade.suave(0, 200, profundidadeDentro(mineLio, x, z));
        double[] tmpAz = new double[3], tmpGl = new double[3];
        double bx, bz;
        if (k <= 0) {
            base(x, z, t, false, tmpAz);
            bx = tmpAz[0] * tmpAz[2];
            bz = tmpAz[1] * tmpAz[2];
        } else if (k >= 1) {
            base(x, z, t, true, tmpGl);
            bx = tmpGl[0] * tmpGl[2];
            bz = tmpGl[1] * tmpGl[2];
        } else { // só na borda
            base(x, z, t, false, tmpAz);
            base(x, z, t, true, tmpGl);
            bx = tmpAz[0] * tmpAz[2] * (1 - k) + tmpGl[0] * tmpGl[2] * k;
            bz = tmpAz[1] * tmpAz[2] * (1 - k) + tmpGl[1] * tmpGl[2] * k;
        }
        // Storms apply in list order. Each storm blends toward its own vector from the wind left
        // by earlier ones, so order changes the result.
        double vx = bx, vz = bz;
        double ftorm = 0, fchuva = 0;
        if (lista != null) {
            for (int ti = 0; ti < lista.size(); ti++) {
                Tempestade tp = lista.get(ti);
                double intens = tp.intensidade(t);
                if (intens <= 0) continue;
                double tcx = tp.x(t), tcz = tp.z(t);
                double dx = x - tcx, dz = z - tcz;
                double d = Math.sqrt(dx * dx + dz * dz);
                // a força do vento da tempestade alcança até 1.5× o raio
                if (d > tp.raio * 1.5) continue;
                // fo is full up to 0.8·raio and fades to 0 at 1.5·raio.
                double fo = 1 - Tempestade.suave(tp.raio * 0.8, tp.raio * 1.5, d); // 1 no olho
                fo *= intens;
                double fin = tp.dentro(x, z, t) * intens; // 1 dentro da nuvem
                fchuva = Math.max(fchuva, fin);
                // The low 16 bits of the seed give a per-storm phase in [0, 1).
                double h = (tp.semente & 0xFFFFL) / 65536.0;
                if (tp.tipo == Tempestade.TEMPESTADE) {
                    // vento tangencial + leve entrada radial + movimento da tempestade,
                    // reorientado em espiral por senos
                    ftorm = Math.max(ftorm, fin);
                    // Within 1 m of the centre the radial part is dropped, to avoid dividing by a
                    // tiny d.
                    double rdx = d > 1 ? dx / d : 0, rdz = d > 1 ? dz / d : 0; // radial
                    double vm = Math.sqrt(tp.vx * tp.vx + tp.vz * tp.vz);
                    double mvx = vm > 0.01 ? tp.vx / vm : 0, mvz = vm > 0.01 ? tp.vz / vm : 0;
                    // The tangent (-rdz, rdx) is weighted 0.75, with a 0.3 pull toward the centre
                    // and 0.45 along the track.
                    double px = -rdz * 0.75 - rdx * 0.3 + mvx * 0.45;
                    double pz = rdx * 0.75 - rdz * 0.3 + mvz * 0.45;
                    double esp = 0.45 * Math.sin(t * 0.37 + h * 40) + 0.2 * Math.sin(t * 1.3 + h * 7);
                    double ca = Math.cos(esp), cs = Math.sin(esp);
                    double vxq = px * ca - pz * cs, vzq = px * cs + pz * ca;
                    double ml = Math.sqrt(vxq * vxq + vzq * vzq);
                    double mml = Math.sqrt(vx * vx + vz * vz);
                    double nx = mml > 1e-6 ? vx / mml : 0, nz = mml > 1e-6 ? vz / mml : 1;
                    double rx, rz;
                    if (ml > 0.25) {
                        rx = vxq / ml;
                        rz = vzq / ml;
                    } else { // giro fraco: mistura com a direção do vento atual
                        // c runs from 0 to 1 as the swirl grows to 0.25, fading from the current
                        // wind toward the swirl.
                        double c = ml / 0.25;
                        double wx = ml > 1e-6 ? vxq / ml * c + nx * (1 - c) : nx;
                        double wz = ml > 1e-6 ? vzq / ml * c + nz * (1 - c) : nz;
                        double wl = Math.sqrt(wx * wx + wz * wz);
                        if (wl > 1e-6) {
                            rx = wx / wl;
                            rz = wz / wl;
                        } else {
                            rx = nx;
                            rz = nz;
                        }
                    }
                    // força oscilante em torno de 1.35
                    double tor = 1.35 + 0.3 * Math.sin(t * 0.8 + h * 13) + 0.15 * Math.sin(t * 2.7 + h * 3);
                    // tor swings from 0.9 to 1.8. At fo=1 the base wind is fully replaced.
                    vx = vx * (1 - fo) + rx * tor * fo;
                    vz = vz * (1 - fo) + rz * tor * fo;
                } else {
                    // chuva: reforça o vento existente
                    vx *= 1 + 0.6 * fo;
                    vz *= 1 + 0.6 * fo;
                }
            }
        }
        // Only the direction is normalized. Strength comes from the raw length, so rain can raise
        // it.
        double n = Math.sqrt(vx * vx + vz * vz);
        if (n > 1e-6) {
            out[0] = vx / n;
            out[1] = vz / n;
        } else {
            out[0] = 0;
            out[1] = 1;
        }
        // The calm factor applies after storms, so a storm over an eye still yields zero strength.
        out[2] = n * calma;
        // ftorm counts only TEMPESTADE clouds, while fchuva counts every type.
        out[3] = ftorm;
        out[4] = fchuva;
    }
}
