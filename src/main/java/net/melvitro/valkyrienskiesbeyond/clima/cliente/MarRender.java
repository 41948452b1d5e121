package net.melvitro.valkyrienskiesbeyond.clima.cliente;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.fluid.FluidState;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.world.gen.Heightmap;

/**
 * Manto d'água: uma malha de quads por pedaço (chunk), um quad por coluna
 * com água. A cor depende da PROFUNDIDADE e da TEMPESTADE; os cascos dos
 * navios são recortados no shader.
 */
final class MarRender {

    private MarRender() {}

    /** Pedaço de água do mundo (declara-o antes dos campos estáticos). */
    private static final class Pedaco {
        final int cx;
        final int cz;
        final Malha malha = new Malha(3, 2);
        long assinatura;
        long feitoEm;
        boolean temAgua;

        Pedaco(int cx, int cz) { this.cx = cx; this.cz = cz; }
    }
    private static final Map<Long, Pedaco> PEDACOS = new HashMap<>();
    private static Shader shader;
    private static boolean shaderFalhou;
    private static int girar;

    static void limpar() {
        Cascos.limpar();
        for (Pedaco p : PEDACOS.values()) p.malha.apagar();
        PEDACOS.clear();
    }

    private static long chave(int cx, int cz) {
        // cx fills the high 32 bits. cz is masked to its low 32 bits so a negative cz cannot
        // sign-extend over cx; cx=1, cz=-1 gives 0x00000001_FFFFFFFF.
        return ((long) cx << 32) ^ (cz & 0xFFFFFFFFL);
    }

    /** Mantém a malha de água perto do jogador. */
    static void tick(Minecraft mc) {
        if (!ClimaCliente.cfgMar || mc.field_71441_e == null || mc.field_71439_g == null) {
            if (!PEDACOS.isEmpty()) limpar();
            return;
        }
        final ClientWorld mundo = mc.field_71441_e;
        Cascos.tick(mc);
        int raio = Math.max(2, mc.field_71474_y.field_151451_c);
        // Floor comes before the shift, and >> is arithmetic, so x=-0.5 gives -1>>4 = -1, the
        // chunk west of zero, not chunk 0.
        int ccx = (int) Math.floor(mc.field_71439_g.func_226277_ct_()) >> 4;
        int ccz = (int) Math.floor(mc.field_71439_g.func_226281_cx_()) >> 4;
        long agora = System.currentTimeMillis();

        // Descarta o que saiu da vizinhança.
        Iterator<Pedaco> ie = PEDACOS.values().iterator();
        while (ie.hasNext()) {
            Pedaco P = ie.next();
            // Chunks are created out to raio but dropped only beyond raio+2, so one at the edge is
            // not rebuilt and deleted again as the player steps back and forth.
            if (Math.abs(P.cx - ccx) > raio + 2 || Math.abs(P.cz - ccz) > raio + 2) {
                P.malha.apagar();
                ie.remove();
            }
        }
        // Novos pedaços, do centro para fora.
        int feitos = 0;
        // At most 8 new chunks per tick, walked in square rings so the nearest are built first.
        for (int r = 0; r <= raio && feitos < 8; r++) {
            for (int i = -r; i <= r && feitos < 8; i++) {
                for (int j = -r; j <= r && feitos < 8; j++) {
                    // Keeps only cells on ring r, whose Chebyshev distance is exactly r.
                    if (Math.max(Math.abs(i), Math.abs(j)) != r) continue;
                    int cx = ccx + i, cz = ccz + j;
                    if (PEDACOS.containsKey(chave(cx, cz))) continue;
                    // With the last argument false, null means the chunk is not loaded; it is
                    // retried on a later tick.
                    if (mundo.func_72863_F().func_217205_a(cx, cz, false) == null) continue;
                    Pedaco P = new Pedaco(cx, cz);
                    montar(mundo, P, agora);
                    PEDACOS.put(chave(cx, cz), P);
                    feitos++;
                }
            }
        }
        // Revisita alguns pedaços por tick, remontando os que já estão velhos.
        if (!PEDACOS.isEmpty()) {
            List<Pedaco> lista = new ArrayList<>(PEDACOS.values());
            for (int n = 0; n < 3; n++) {
                // girar survives between ticks and the modulo keeps it in range after the map
                // shrinks, so the revisit keeps cycling over all chunks.
                girar = (girar + 1) % lista.size();
                Pedaco P = lista.get(girar);
                int dist = Math.max(Math.abs(P.cx - ccx), Math.abs(P.cz - ccz));
                // Chunks within 2 are rechecked after 1 s, farther ones after 4 s; montar only
                // uploads again if the geometry hash changed.
                if (agora - P.feitoEm > (dist <= 2 ? 1000L : 4000L)) montar(mundo, P, agora);
            }
        }
    }

    // ========================= remalhagem ===================================

    private static final float[] BUF = new float[16 * 16 * 4 * 5]; // pior caso: 4 vértices por coluna

    private static final String VERT = "#version 120\n"
        + "attribute vec3 aPos;\nattribute vec2 aInfo;\nuniform mat4 uMV;\nuniform mat4 uProj;\n"
        + "uniform vec3 uOrigem;\nuniform vec3 uCamFrac;\n"
        + "varying vec3 vRel;\nvarying vec2 vInfo;\n"
        + "void main() {\n"
        // a origem do pedaço vem inteira; desloca pela fração da câmera
        + "  vec3 p = (uOrigem + vec3(aPos.x, aPos.y + 0.02, aPos.z)) - uCamFrac;\n"
        + "  vRel = p;\n  vInfo = aInfo;\n  gl_Position = uProj * uMV * vec4(p, 1.0);\n}\n";
    /**
     * A hull texture holds a height per cell in red ×255, read at the cell centre; 0 means no
     * hull, and the fragment is dropped at or above height-1.25 in ship space. Depth under 3 is
     * clear and 9 or more is opaque at 0.97; storm opacity builds between depth 0.5 and 3.
     */
    private static final String FRAG = "#version 120\n"
        // Navio: o fragmento é descartado onde cai dentro do casco correspondente.
        + "uniform float uTempestade;\nuniform float uLuz;\nuniform vec3 uNevoa;\nuniform vec2 uNevoaDist;\n"
        + "uniform int uNavios;\nuniform mat4 uNavio[4];\nuniform vec3 uNavioTam[4];\n"
        + "uniform sampler2D uCasco0;\nuniform sampler2D uCasco1;\nuniform sampler2D uCasco2;\nuniform sampler2D uCasco3;\n"
        + "varying vec3 vRel;\nvarying vec2 vInfo;\n"
        + "bool casco(int i, sampler2D tex) {\n"
        + "  vec3 l = (uNavio[i] * vec4(vRel, 1.0)).xyz;\n  vec3 t = uNavioTam[i];\n"
        + "  if (l.x < 0.0 || l.z < 0.0 || l.x >= t.x || l.z >= t.z) return false;\n"
        + "  float v = texture2D(tex, (floor(l.xz) + 0.5) / t.xz).r * 255.0;\n"
        + "  return v > 0.5 && l.y >= v - 1.25;\n}\n"
        + "void main() {\n"
        + "  if (uNavios > 0 && casco(0, uCasco0)) discard;\n"
        + "  if (uNavios > 1 && casco(1, uCasco1)) discard;\n"
        + "  if (uNavios > 2 && casco(2, uCasco2)) discard;\n"
        + "  if (uNavios > 3 && casco(3, uCasco3)) discard;\n"
        // Água rasa transparente, funda escura e opaca; a tempestade escurece
        + "  float prof = vInfo.x;\n"
        + "  float k = smoothstep(3.0, 9.0, prof);\n"
        + "  vec3 cor = mix(vec3(0.03, 0.12, 0.26), vec3(0.015, 0.05, 0.12), k);\n"
        + "  float alfa = k * 0.97;\n"
        + "  float kt = uTempestade * smoothstep(0.5, 3.0, prof);\n"
        + "  cor = mix(cor, vec3(0.02, 0.03, 0.045), uTempestade * 0.8);\n"
        + "  alfa = max(alfa, kt * 0.95);\n"
        + "  if (alfa < 0.01) discard;\n"
        + "  cor *= uLuz;\n"
        + "  float dist = length(vRel);\n"
        + "  float nev = smoothstep(uNevoaDist.x, uNevoaDist.y, dist);\n"
        + "  cor = mix(cor, uNevoa, nev);\n"
        + "  gl_FragColor = vec4(cor, alfa);\n}\n";

    /** Lê a grade 18×18 (pedaço + borda de 1) e guarda um HASH DA GEOMETRIA:
     *  só remalha quando a superfície ou a profundidade mudam. */
    private static void montar(ClientWorld mundo, Pedaco P, long agora) {
        // Set even when nothing is rebuilt, so the revisit timer in tick restarts.
        P.feitoEm = agora;
        final int ox = P.cx << 4, oz = P.cz << 4;

        // 18×18 = the chunk plus a 1-column ring, so corner averages on the chunk edge see the
        // neighbour's columns.
        float[] prof = new float[18 * 18], sup = new float[18 * 18];
        BlockPos.Mutable m = new BlockPos.Mutable();
        long ass = 1469598103934665603L;
        boolean tem = false;
        for (int gz = 0; gz < 18; gz++) {
            for (int gx = 0; gx < 18; gx++) {
                int X = ox + gx - 1, Z = oz + gz - 1;
                // The heightmap gives the first free Y above the column; -1 makes it the top
                // blocking block.
                int topo = mundo.func_201676_a(Heightmap.Type.MOTION_BLOCKING, X, Z) - 1;
                float y = Float.NaN;
                int d = 0;
                if (topo > 0) {
                    m.func_181079_c(X, topo, Z);
                    FluidState f = mundo.func_204610_c(m);
                    // Topo sem água: procura água logo abaixo
                    if (f.func_206888_e() || !f.func_206884_a(FluidTags.field_206959_a))
                        for (int Y = topo - 1; Y > Math.max(0, topo - 11); Y--) {
                            m.func_181079_c(X, Y, Z);
                            FluidState fa = mundo.func_204610_c(m);
                            if (!fa.func_206888_e() && fa.func_206884_a(FluidTags.field_206959_a)) {
                                topo = Y;
                                f = fa;
                                break;
                            }
                        }
                    if (!f.func_206888_e() && f.func_206884_a(FluidTags.field_206959_a)) {
                        // m still points at the water block found, so the fluid height adds the
                        // fraction of the block that is filled.
                        y = topo + f.func_215679_a(mundo, m);
                        // d counts consecutive water blocks downward from the surface, capped at
                        // 16; it stops at Y=1.
                        for (int Y = topo; d < 16 && Y > 0; Y--, d++) {
                            m.func_181079_c(X, Y, Z);
                            FluidState fb = mundo.func_204610_c(m);
                            if (fb.func_206888_e() || !fb.func_206884_a(FluidTags.field_206959_a)) break;
                        }
                    }
                }
                int idx = gz * 18 + gx;
                prof[idx] = d;
                sup[idx] = y;
                // assinatura da grade toda: a borda entra nas médias dos vértices (profundidade
                // e costa), então um vizinho que carrega depois também remalha.
                // y is quantised to 1/16 block and a dry column folds as -1, so smaller changes in
                // height do not trigger a rebuild.
                ass = (ass ^ (d * 31 + (Float.isNaN(y) ? -1 : (int) (y * 16)))) * 1099511628211L;
                // só o miolo conta como água deste pedaço
                if (gx >= 1 && gx <= 16 && gz >= 1 && gz <= 16 && d > 0) tem = true;
            }
        }
        // A chunk with water but an empty mesh is rebuilt even when the hash matches; this covers
        // a new chunk and a deleted mesh.
        if (tem == P.temAgua && ass == P.assinatura && (!tem || !P.malha.vazia())) return;
        P.assinatura = ass;
        P.temAgua = tem;
        if (!tem) {
            P.malha.apagar();
            return;
        }
        // um quad (4 vértices) por coluna com água
        int n = 0;
        for (int z = 1; z <= 16; z++) {
            for (int x = 1; x <= 16; x++) {
                int idx = z * 18 + x;
                if (prof[idx] <= 0 || Float.isNaN(sup[idx])) continue;
                // Grid index 1..16 maps to local block 0..15. Each corner takes the grid cell
                // whose 2×2 block below-left holds the columns that share that corner.
                n = vert(n, x - 1, sup[idx], z - 1, prof, x, z);
                n = vert(n, x - 1, sup[idx], z, prof, x, z + 1);
                n = vert(n, x, sup[idx], z, prof, x + 1, z + 1);
                n = vert(n, x, sup[idx], z - 1, prof, x + 1, z);
            }
        }
        P.malha.enviar(BUF, n);
    }

    /** Vértice (pos, info): info = [profundidade média das 4 colunas vizinhas,
     *  1 se alguma delas é seca (costa)]. */
    private static int vert(int n, float x, float y, float z, float[] prof,
                            int cgx, int cgz) {
        // Depths 4, 4, 0, 8 average to 4.0 with coast flag 1; cgx and cgz range 1..17, so the
        // reads stay inside the 18×18 grid.
        float p = 0;
        int secoPerto = 0;
        for (int dx = -1; dx <= 0; dx++)
            for (int dz = -1; dz <= 0; dz++) {
                float pp = prof[(cgz + dz) * 18 + (cgx + dx)];
                if (pp <= 0) secoPerto++;
                p += pp;
            }
        BUF[n++] = x; BUF[n++] = y; BUF[n++] = z;
        BUF[n++] = p * 0.25f; BUF[n++] = secoPerto > 0 ? 1 : 0;
        return n;
    }

    // ============================= render ===================================

    private static boolean pronto() {
        if (shader != null) return true;
        if (shaderFalhou) return false;
        // Compiled once. The first failure is thrown to the caller, and later calls return false
        // without retrying.
        try {
            shader = Shader.criar("mar", VERT, FRAG, "aPos", "aInfo");
            return true;
        } catch (RuntimeException e) {
            shaderFalhou = true;
            throw e;
        }
    }

    /** Desenha o manto de água com as matrizes de modelo-visão e projeção dadas. */
    static void desenhar(float[] mv, float[] proj, float pt, double rt) {
        if (PEDACOS.isEmpty()) return;
        Minecraft mc = Minecraft.func_71410_x();
        // câmera dentro de fluido: não desenha
        if (!mc.field_71460_t.func_215316_n().func_216771_k().func_206888_e()) return;
        if (!pronto()) return;
        Vector3d cam = mc.field_71460_t.func_215316_n().func_216785_c();
        final ClientWorld mundo = mc.field_71441_e;
        final double TE = ClimaCliente.tempestadeSuave();
        final double FO = ClimaCliente.forca();
        final double camX = Math.floor(cam.field_72450_a), camY = Math.floor(cam.field_72448_b),
                camZ = Math.floor(cam.field_72449_c);

        Estado.transparente(false, false);
        shader.usar();
        shader.m4("uMV", mv);
        shader.m4("uProj", proj);
        shader.f("uTempo", (float)(rt % 3600.0)); // wrap: mantém a precisão do float
        // Parte FRACIONÁRIA da câmera; a parte inteira vai no uOrigem de cada pedaço
        shader.f3("uCamFrac", (float)(cam.field_72450_a - camX), (float)(cam.field_72448_b - camY),
                (float)(cam.field_72449_c - camZ));
        shader.f2("uVento", (float) ClimaCliente.ventoX(), (float) ClimaCliente.ventoZ());
        shader.f("uOnda", (float)(0.10 + Math.min(1.2, FO) * 0.12 + TE * 0.75));
        shader.f("uComp", (float)(1.0 + TE * 1.3));
        shader.f("uTempestade", (float) TE);
        float luz = 1.0f;
        try { luz = mundo.func_228326_g_(pt); } catch (Throwable ignorado) { }
        // The world light is kept at no less than 0.12, and 1 is used if the call throws.
        shader.f("uLuz", Math.max(0.12f, luz));
        Vector3d rel = mundo.func_228318_a_(new BlockPos(cam), pt);
        shader.f3("uCeu", (float) rel.field_72450_a, (float) rel.field_72448_b, (float) rel.field_72449_c);
        float[] nv = ClimaCliente.corNevoa();
        shader.f3("uNevoa", nv[0], nv[1], nv[2]); // água some no MESMO nevoeiro
        float far = mc.field_71460_t.func_205001_m();
        // Fog ramps from 75% to 100% of the far distance, the same range the shader uses.
        shader.f2("uNevoaDist", far * 0.75f, far);
        int prep = Cascos.preparar(shader, cam); // amostradores + matrizes (cascos)
        for (Pedaco P : PEDACOS.values()) {
            if (!P.temAgua || P.malha.vazia()) continue;
            // Whole-block offsets from the floored camera stay small, so float precision holds far
            // from the world origin.
            double dx = (P.cx << 4) - camX, dz = (P.cz << 4) - camZ;
            // The 32 margin exceeds the chunk diagonal, about 22.6, since dx and dz measure from
            // the chunk corner.
            if (dx * dx + dz * dz > (far + 32.0) * (far + 32.0)) continue; // fora da neblina: pula
            // Mesh y is absolute world Y, so only the floored camera height is subtracted.
            shader.f3("uOrigem", (float) dx, (float) -camY, (float) dz); // só a PARTE INTEIRA; a fração vem do uCamFrac
            shader.f2("uMundo", P.cx << 4, P.cz << 4);
            P.malha.desenhar();
        }
        Cascos.soltar(prep);
        Shader.parar();
        Estado.restaurar();
    }
}
