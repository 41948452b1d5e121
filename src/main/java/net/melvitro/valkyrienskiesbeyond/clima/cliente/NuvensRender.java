/*
 * Builds and draws voxel clouds on the client: weather-cloud tiles on a grid around the camera
 * shifted by wind drift, cloud tiles and rain curtains centred on each storm, and lightning
 * flashes on type 1 storms. tick updates the drift, drops tiles that are too far away, and submits
 * generation jobs for missing tiles or tiles at the wrong detail level to one background thread.
 * Those jobs read only noise and the arguments they were given, and post their results to the
 * concurrent PRONTOS queue, which tick drains and uploads. The tile and storm maps are touched
 * only by tick, limpar and desenhar. desenhar draws the uploaded meshes with two lazily compiled
 * shaders: weather tiles first, then storm tiles, then rain curtains.
 */
package net.melvitro.valkyrienskiesbeyond.clima.cliente;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.melvitro.valkyrienskiesbeyond.clima.Tempestade;
import net.melvitro.valkyrienskiesbeyond.clima.Vento;
import net.melvitro.valkyrienskiesbeyond.fix.BeyondLog;
import net.minecraft.client.Minecraft;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;

import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL32;

/**
 * Nuvens volumetricas feitas de voxels.
 *
 * <h3>Nuvens do tempo</h3>
 * Ladrilhos de 192 blocos numa grade em torno da camera, deslocados pela deriva
 * do vento. Cada coluna (x,z) tem uma base e um topo tirados de ruido, e as
 * faces expostas dos voxels cheios viram quads com sombreamento por face.
 *
 * <h3>Tempestade</h3>
 * Ladrilhos de 256 blocos em torno do centro de cada tempestade, descartados
 * quando o raio muda mais de 4%, com detalhe por distancia (8, 16 ou 32 blocos
 * por voxel). Cada tempestade tem tambem cortinas de chuva.
 *
 * <h3>Relampago</h3>
 * Na tempestade do tipo 1, clarões em intervalos aleatorios iluminam a nuvem
 * no fragment shader, decaindo em menos de um segundo.
 *
 * <h3>Performance</h3>
 * A geracao das malhas roda numa thread unica de baixa prioridade; as malhas
 * prontas sao enviadas no tick, no maximo 10 por tick.
 */
final class NuvensRender {
    /**
     * Side of a weather tile in blocks; grid cells are indexed by floor((camera - drift) / TILE).
     */
    private static final double TILE = 192.0;

    private NuvensRender() {}

    /**
     * Because there is one worker thread, jobs run one at a time in submission order. It is a
     * daemon thread, so a pending job never keeps the JVM alive.
     */
    private static final ExecutorService FILA = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Minelio-Nuvens");
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        return t;
    });

    /**
     * Result handed from a worker job to tick. chave names its target ("L" tile, "T" storm piece,
     * "C" curtain), and raio records the storm radius used to build it so that stale pieces can be
     * discarded.
     */
    private static final class Pronto {
        final String chave;
        final float[] dados;
        final int n;
        final int lod;
        final double raio;

        Pronto(String chave, float[] dados, int n, int lod, double raio) {
            this.chave = chave;
            this.dados = dados;
            this.n = n;
            this.lod = lod;
            this.raio = raio;
        }
    }
    /**
     * PRONTOS is the only structure shared between the worker thread and the thread calling tick,
     * which is why it is a concurrent queue.
     */
    private static final ConcurrentLinkedQueue<Pronto> PRONTOS = new ConcurrentLinkedQueue<>();

    // ── Ladrilhos da tempestade ── seguem a tempestade, gerados no eixo dela ──
    private static final double TILE_T = 256.0;

    // ── Estado ──
    private static final Map<Long, Ladrilho> LADRILHOS = new HashMap<>();

    /**
     * Accumulated wind offset in blocks. It is subtracted from the camera to choose tiles and
     * added back when placing them, so the clouds move while their noise stays fixed to the grid.
     */
    private static double derivaX, derivaZ;
    /**
     * NaN marks "no previous tick", so the first tick after limpar adds no drift.
     */
    private static double ultimoT = Double.NaN;
    /**
     * Starts at a value that forces the first tick whose seed differs to wipe everything.
     */
    private static long sementeUsada = Long.MIN_VALUE;

    /**
     * Compiled on first use by prontos(); both stay null until compilation succeeds.
     */
    private static Shader shaderNuvem, shaderCortina;
    /**
     * Set after a failed shader compile, so that desenhar stops retrying every frame.
     */
    private static boolean falhou;
    /**
     * Used only for lightning timing on the tick thread. The worker jobs use their own seeded
     * Random or noise instead.
     */
    private static final Random RNG = new Random();

    // vertex: posicao relativa a camera; aInfo.x = tom da face, aInfo.y = altura local 0..1
    private static final String VERT =
        "#version 120\n" +
        "attribute vec3 aPos;\n" +
        "attribute vec2 aInfo;\n" +
        "uniform mat4 uMV;\n" +
        "uniform mat4 uProj;\n" +
        "uniform vec3 uOrigem;\n" +
        "uniform float uEscalaY;\n" +
        "uniform float uBaseY;\n" +
        "varying vec3 vRel;\n" +
        "varying vec2 vInfo;\n" +
        "void main() {\n" +
        "  vec3 p = aPos;\n" +
        "  p.y = uBaseY + (p.y - uBaseY) * uEscalaY;\n" +
        "  vRel = uOrigem + p;\n" +
        "  vInfo = aInfo;\n" +
        "  gl_Position = uProj * uMV * vec4(vRel, 1.0);\n" +
        "}\n";

    // fragment: cor por altura local, escurecimento perto das tempestades, clarao do relampago
    // e esmaecimento com a distancia
    private static final String FRAG =
        "#version 120\n" +
        "uniform vec3 uCorTopo;\n" +
        "uniform vec3 uCorBase;\n" +
        "uniform vec3 uCeu;\n" +
        "uniform float uAlfa;\n" +
        "uniform float uAlcance;\n" +
        "uniform float uFlash;\n" +
        "uniform int uTempN;\n" +
        "uniform vec4 uTemp[4];\n" +
        "varying vec3 vRel;\n" +
        "varying vec2 vInfo;\n" +
        "void main() {\n" +
        "  float tom = vInfo.x;\n" +
        "  float h = clamp(vInfo.y, 0.0, 1.0);\n" +
        "  vec3 cor = mix(uCorBase, uCorTopo, smoothstep(0.0, 1.0, h)) * tom;\n" +
        "  float esc = 0.0;\n" +
        "  for (int i = 0; i < 4; i++) {\n" +
        "    if (i >= uTempN) break;\n" +
        "    float dd = length(vRel.xz - uTemp[i].xy);\n" +
        "    esc = max(esc, uTemp[i].w * (1.0 - smoothstep(uTemp[i].z * 0.7, uTemp[i].z * 1.2, dd)));\n" +
        "  }\n" +
        "  cor *= 1.0 - esc * (0.88 - 0.6 * h);\n" +
        "  cor += vec3(0.55, 0.6, 0.8) * uFlash * (0.35 + 0.65 * (1.0 - h));\n" +
        "  float d = length(vRel.xz);\n" +
        "  cor = mix(cor, uCeu, smoothstep(uAlcance * 0.3, uAlcance, d) * 0.75);\n" +
        "  float a = uAlfa * (1.0 - smoothstep(uAlcance * 0.8, uAlcance, d));\n" +
        "  if (a < 0.01) discard;\n" +
        "  gl_FragColor = vec4(cor, a);\n" +
        "}\n";

    // aUv: x = u ao longo do plano, y = v (0 embaixo, 1 em cima), z = posicao na largura
    private static final String VERT_CORTINA =
        "#version 120\n" +
        "attribute vec3 aPos;\n" +
        "attribute vec3 aUv;\n" +
        "uniform mat4 uMV;\n" +
        "uniform mat4 uProj;\n" +
        "uniform vec3 uOrigem;\n" +
        "varying vec3 vRel;\n" +
        "varying vec3 vUv;\n" +
        "void main() {\n" +
        "  vRel = uOrigem + aPos;\n" +
        "  vUv = aUv;\n" +
        "  gl_Position = uProj * uMV * vec4(vRel, 1.0);\n" +
        "}\n";

    // fiapos de chuva por coluna de u, com velocidades diferentes; somem perto da camera
    // e viram neblina com a distancia
    private static final String FRAG_CORTINA =
        "#version 120\n" +
        "uniform float uTempo;\n" +
        "uniform float uForca;\n" +
        "uniform vec3 uCor;\n" +
        "uniform vec3 uCeu;\n" +
        "uniform float uAlcance;\n" +
        "varying vec3 vRel;\n" +
        "varying vec3 vUv;\n" +
        "float hash(float n) { return fract(sin(n) * 43758.5453); }\n" +
        "void main() {\n" +
        "  float col = floor(vUv.x * 10.0);\n" +
        "  float s = hash(col);\n" +
        "  float fio = fract(vUv.y * (2.0 + s * 2.0) + uTempo * (0.9 + s * 0.8) + s * 7.0);\n" +
        "  float riscos = 0.55 + 0.45 * smoothstep(0.0, 0.25, fio) * (1.0 - smoothstep(0.6, 1.0, fio));\n" +
        "  float faixa = 0.75 + 0.25 * sin(vUv.x * 0.35 + s * 3.0);\n" +
        "  float a = uForca * 0.75 * riscos * faixa * smoothstep(0.0, 0.18, vUv.y) * (1.0 - smoothstep(0.82, 1.0, vUv.y));\n" +
        "  float d = length(vRel);\n" +
        "  a *= sin(3.14159 * clamp(vUv.z, 0.0, 1.0));\n" +
        "  a *= smoothstep(12.0, 70.0, d);\n" +
        "  a *= 1.0 - smoothstep(uAlcance * 0.85, uAlcance, length(vRel.xz));\n" +
        "  vec3 cor = mix(uCor, uCeu, smoothstep(uAlcance * 0.4, uAlcance, d) * 0.5);\n" +
        "  if (a < 0.005) discard;\n" +
        "  gl_FragColor = vec4(cor, a);\n" +
        "}\n";

    /**
     * null means depth-clamp support has not been queried yet; desenhar fills it in once.
     */
    private static Boolean temClamp;

    /**
     * Frees every weather tile, storm piece and curtain mesh and drops queued results. Drift is
     * kept, but the clock is reset so the next tick adds no jump.
     */
    static void limpar() {
        for (Ladrilho l : LADRILHOS.values()) l.malha.apagar();
        LADRILHOS.clear();
        for (NuvemTempestade n : TEMPESTADES.values()) apagar(n);
        TEMPESTADES.clear();
        PRONTOS.clear();
        ultimoT = Double.NaN;
    }

    /**
     * Frees a storm's pieces and curtain but keeps the storm entry, so it can be rebuilt at a new
     * radius.
     */
    private static void apagar(NuvemTempestade n) {
        for (Ladrilho l : n.pedacos.values()) l.malha.apagar();
        n.pedacos.clear();
        n.cortina.apagar();
    }

    /**
     * Packs x into the high 32 bits and z into the low 32 bits. The mask stops a negative z from
     * sign-extending over x, so every (x, z) pair gets its own key, e.g. chave(1, -1) =
     * 0x00000001FFFFFFFF.
     */
    private static long chave(int x, int z) {
        return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }

    // ── Ciclo ──
    static void tick(Minecraft mc, double t, double relogio) {
        // With clouds disabled, everything is freed once; later ticks find both maps empty and
        // return at once.
        if (!ClimaCliente.cfgNuvens) {
            if (!LADRILHOS.isEmpty() || !TEMPESTADES.isEmpty()) limpar();
            return;
        }
        // Tiles built from another seed would not match the new noise, so all of them are thrown
        // away.
        if (sementeUsada != Vento.semente) {
            limpar();
            sementeUsada = Vento.semente;
        }

        // Deriva: o vento empurra as nuvens, mais rapido quanto mais forte
        if (!Double.isNaN(ultimoT)) {
            // The time step is clamped to 0..1 s, so a pause or a backwards clock moves the clouds
            // by at most one second's worth of drift.
            double ddt = Math.max(0, Math.min(1, relogio - ultimoT));
            // Speed in blocks per second per unit of wind, e.g. forca 0.5 gives 1.2 + 1.5 = 2.7.
            double vel = 1.2 + ClimaCliente.forca() * 3.0;
            derivaX += ClimaCliente.ventoX() * vel * ddt;
            derivaZ += ClimaCliente.ventoZ() * vel * ddt;
        }
        ultimoT = relogio;

        Vector3d camPos = mc.field_71460_t.func_215316_n().func_216785_c();
        double raio = ClimaCliente.cfgAlcanceNuvens;

        // ── Ladrilhos do tempo na grade da camera ──
        double px = camPos.field_72450_a - derivaX, pz = camPos.field_72449_c - derivaZ;
        // Grid cell under the drift-corrected camera, using floor so that negatives round down: px
        // = -10 gives cx = -1, not 0.
        int cx = (int) Math.floor(px / TILE), cz = (int) Math.floor(pz / TILE);
        // Number of rings to scan. One extra ring covers tiles whose centre is beyond the range
        // but whose edge is inside it, e.g. raio 600 gives ceil(3.125) + 1 = 5.
        int anel = (int) Math.ceil(raio / TILE) + 1;

        // Descarta os que ficaram longe
        Iterator<Ladrilho> it = LADRILHOS.values().iterator();
        while (it.hasNext()) {
            Ladrilho l = it.next();
            double dx = (l.tx + 0.5) * TILE - px, dz = (l.tz + 0.5) * TILE - pz;
            // A tile is dropped only beyond 1.25 * raio + TILE, while it is requested only within
            // raio + TILE. The gap keeps tiles at the edge from being freed and rebuilt as the
            // camera wobbles.
            if (dx * dx + dz * dz > (raio * 1.25 + TILE) * (raio * 1.25 + TILE)) {
                l.malha.apagar();
                it.remove();
            }
        }

        int pedidas = 0;
        // Scans square rings outward from the camera cell, so the nearest tiles are requested
        // first. At most 4 jobs are submitted per tick; the rest wait for later ticks.
        for (int r = 0; r <= anel && pedidas < 4; r++) {
            for (int dx = -r; dx <= r && pedidas < 4; dx++) {
                for (int dz = -r; dz <= r && pedidas < 4; dz++) {
                    // Keeps only cells on the border of ring r, because the inner cells were
                    // visited by smaller r.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    int tx = cx + dx, tz = cz + dz;
                    double ldx = (tx + 0.5) * TILE - px, ldz = (tz + 0.5) * TILE - pz;
                    double dist = Math.sqrt(ldx * ldx + ldz * ldz);
                    if (dist > raio + TILE) continue;

                    // LOD por distancia: perto 8/voxel, longe 16/voxel
                    int lod = dist < 650 ? 1 : 2;
                    // Detail level by distance: 1 means 8 blocks per voxel and 2 means 16, so a
                    // tile that crosses 650 blocks is rebuilt at the other level.
                    long k = chave(tx, tz);
                    Ladrilho l = LADRILHOS.get(k);
                    if (l == null) { l = new Ladrilho(tx, tz); LADRILHOS.put(k, l); }
                    // A new tile starts at lod 0, which never equals 1 or 2, so it is always
                    // requested. A pending tile is never requested twice, because pedido stays set
                    // until its result arrives.
                    if (l.pedido || (l.lod == lod && !(l.malha.vazia() && l.lod == 0))) continue;
                    l.pedido = true;
                    l.lodPedido = lod;
                    final int ltx = tx, ltz = tz, llod = lod;
                    // The seed is captured now, so the job uses the seed of the tick that
                    // requested it.
                    final long sem = Vento.semente;
                    FILA.submit(() -> gerarLadrilho(sem, ltx, ltz, llod));
                    pedidas++;
                }
            }
        }

        // ── Tempestade ── um grupo de ladrilhos por tempestade, seguindo a posicao
        List<Tempestade> tempestades = ClimaCliente.tempestades();
        // One-element array so that pedirPedacos can count across every storm; the 6-per-tick cap
        // is shared by all storms, not applied per storm.
        int[] pedidasT = {0};
        // Ids seen this tick; storm entries whose id is missing are freed after the loop.
        Set<Integer> vivas = new HashSet<>();
        for (Tempestade ts : tempestades) {
            vivas.add(ts.id);
            NuvemTempestade n = TEMPESTADES.get(ts.id);
            if (n == null) {
                n = new NuvemTempestade(ts.id);
                TEMPESTADES.put(ts.id, n);
                // A new storm's first flash comes 2 to 8 seconds after it appears.
                n.proximoRaio = relogio + 2 + RNG.nextDouble() * 6;
            }
            // Raio mudou: descarta os pedacos e regera as cortinas de chuva
            if (Math.abs(n.raio - ts.raio) > ts.raio * 0.04) {
                // A new entry has raio 0, so this branch always runs on its first tick, building
                // its first curtain. Later it runs when the radius drifts more than 4%, e.g. 1000
                // to 1041.
                apagar(n);
                n.raio = ts.raio;
                final Tempestade snap = ts.copia();
                FILA.submit(() -> gerarCortinas(snap));
            }
            // Requests pieces even when the radius has just changed, so rebuilding starts in the
            // same tick as the discard.
            pedirPedacos(n, ts, t, camPos, pedidasT);

            // Relampago: dispara um clarao e agenda o proximo num intervalo aleatorio
            if (ts.tipo == 1 && relogio > n.proximoRaio) {
                // Records the strike start for desenhar's flash, with a strength of 0.6 to 1.0,
                // and schedules the next strike 2.5 to 11.5 seconds later.
                n.raioInicio = relogio;
                n.forcaRaio = 0.6 + RNG.nextDouble() * 0.4;
                n.proximoRaio = relogio + 2.5 + RNG.nextDouble() * 9.0;
            }
        }
        // Os que sumiram
        Iterator<Map.Entry<Integer, NuvemTempestade>> itT = TEMPESTADES.entrySet().iterator();
        while (itT.hasNext()) {
            Map.Entry<Integer, NuvemTempestade> e = itT.next();
            // Storms that the client no longer lists lose their GPU meshes here, before the entry
            // is removed.
            if (!vivas.contains(e.getKey())) {
                apagar(e.getValue());
                itT.remove();
            }
        }

        // ── Recebe malhas prontas (amortecido) ──
        for (int i = 0; i < 10; i++) {
            // Uploads at most 10 results per tick so that a burst of finished jobs cannot stall
            // one frame; the rest stay queued.
            Pronto p = PRONTOS.poll();
            if (p == null) break;
            // Key "L" + tx + "," + tz. If the tile was dropped while its job ran, the lookup
            // returns null and the result is ignored.
            if (p.chave.startsWith("L")) {
                String[] q = p.chave.substring(1).split(",");
                Ladrilho l = LADRILHOS.get(chave(Integer.parseInt(q[0]), Integer.parseInt(q[1])));
                if (l != null) {
                    // Setting lod and clearing pedido marks the tile as current, so an empty or
                    // failed result is not requested again until the wanted lod changes.
                    l.malha.enviar(p.dados, p.n);
                    l.lod = p.lod;
                    l.pedido = false;
                    if (p.n == 0) l.malha.quads = 0;
                }
            } else if (p.chave.startsWith("T")) {
                // Key "T" + id + ":" + tx + "," + tz; splitting on ':' or ',' gives id, tx, tz,
                // and a leading '-' stays part of each number.
                String[] q = p.chave.substring(1).split("[:,]");
                NuvemTempestade n = TEMPESTADES.get(Integer.parseInt(q[0]));
                // Pieces built for a radius past the same 4% that regenerates the storm are
                // thrown away, since they belong to a storm shape that has been replaced.
                if (n == null || Math.abs(n.raio - p.raio) > p.raio * 0.04) continue;
                // A piece dropped in the meantime, for example by apagar after a radius change, is
                // skipped.
                Ladrilho l = n.pedacos.get(chave(Integer.parseInt(q[1]), Integer.parseInt(q[2])));
                if (l == null) continue;
                l.malha.enviar(p.dados, p.n);
                if (p.n == 0) l.malha.quads = 0;
                l.lod = p.lod;
                l.pedido = false;
            } else if (p.chave.startsWith("C")) {
                NuvemTempestade n = TEMPESTADES.get(Integer.parseInt(p.chave.substring(1)));
                // Key "C" + id; a curtain result is uploaded only if its storm still exists.
                if (n != null) n.cortina.enviar(p.dados, p.n);
            }
        }
    }

    // ────────────────────────── Geracao de malha ──────────────────────────

    /** Volume de celulas (x,y,z) cheias + altura local pra colorir. */
    private static final class Volume {
        /**
         * The arrays carry one padding cell on every side, indices -1..n, so generators can mark
         * cells that belong to the neighbouring tile. Faces on a tile border are then culled
         * against real neighbours, e.g. nx = ny = nz = 24 gives 26^3 = 17576 cells.
         */
        final int nx, ny, nz;
        final boolean[] cheio;
        final float[] altura; // 0=base 1=topo da coluna
        Volume(int nx, int ny, int nz) {
            this.nx = nx; this.ny = ny; this.nz = nz;
            this.cheio = new boolean[(nx + 2) * (ny + 2) * (nz + 2)];
            this.altura = new float[(nx + 2) * (ny + 2) * (nz + 2)];
        }
        int idx(int x, int y, int z) {
            // x-major, then y, then z; the +1 shifts index -1 to 0.
            return ((x + 1) * (ny + 2) + (y + 1)) * (nz + 2) + (z + 1);
        }
        boolean em(int x, int y, int z) {
            // Anything past the padding counts as empty, so a face that looks out of the volume is
            // always emitted.
            if (x < -1 || y < -1 || z < -1 || x > nx || y > ny || z > nz) return false;
            return cheio[idx(x, y, z)];
        }
    }

    // Cresce o buffer dobrando a capacidade quando falta espaco.
    private static float[] crescer(float[] d, int preciso) {
        // Amortised growth: starting from 4096 floats, one face (20 floats) more than fits doubles
        // the capacity to 8192.
        if (preciso <= d.length) return d;
        float[] novo = new float[Math.max(preciso, d.length * 2)];
        System.arraycopy(d, 0, novo, 0, d.length);
        return novo;
    }

    /** Gera as faces de cada celula cheia, sem as faces encostadas em vizinha cheia.
     *  Tom por face (sombreamento) + altura local pra variar a cor no shader. */
    private static Object[] malha(Volume v, double ox, double oy0, double oz0,
                                  double escXZ, double escY) {
        // Each emitted face writes 4 vertices of 5 floats: x, y, z, face shade, local height.
        float[] d = new float[4096];
        int n = 0;
        // faces: cima, baixo, +x, -x, +z, -z com tom por face
        final int[][] NORMAIS = {{0,1,0},{0,-1,0},{1,0,0},{-1,0,0},{0,0,1},{0,0,-1}};
        // Shade per face in NORMAIS order: tops are full brightness and bottoms darkest at 0.72.
        final float[] LUZ = {1.0f, 0.72f, 0.88f, 0.84f, 0.80f, 0.83f};

        for (int x = 0; x < v.nx; x++) {
            for (int y = 0; y < v.ny; y++) {
                for (int z = 0; z < v.nz; z++) {
                    if (!v.cheio[v.idx(x, y, z)]) continue;
                    float h = v.altura[v.idx(x, y, z)];
                    for (int s = 0; s < 6; s++) {
                        int nx = NORMAIS[s][0], ny = NORMAIS[s][1], nz = NORMAIS[s][2];
                        // Skips faces whose neighbour is filled, including padding cells, so only
                        // the outer shell of the volume produces quads.
                        if (v.em(x + nx, y + ny, z + nz)) continue;
                        d = crescer(d, n + 20);
                        // 4 cantos da face
                        double x0 = ox + x * escXZ, x1 = x0 + escXZ;
                        double y0 = oy0 + y * escY, y1 = y0 + escY;
                        double z0 = oz0 + z * escXZ, z1 = z0 + escXZ;
                        float luz = LUZ[s];
                        double[][] canto;
                        switch (s) {
                            case 0:
                                canto = new double[][]{{x0,y1,z0},{x0,y1,z1},{x1,y1,z1},{x1,y1,z0}};
                                break;
                            case 1:
                                canto = new double[][]{{x0,y0,z0},{x1,y0,z0},{x1,y0,z1},{x0,y0,z1}};
                                break;
                            case 2:
                                canto = new double[][]{{x1,y0,z0},{x1,y1,z0},{x1,y1,z1},{x1,y0,z1}};
                                break;
                            case 3:
                                canto = new double[][]{{x0,y0,z0},{x0,y0,z1},{x0,y1,z1},{x0,y1,z0}};
                                break;
                            case 4:
                                canto = new double[][]{{x0,y0,z1},{x1,y0,z1},{x1,y1,z1},{x0,y1,z1}};
                                break;
                            default:
                                canto = new double[][]{{x0,y0,z0},{x0,y1,z0},{x1,y1,z0},{x1,y0,z0}};
                                break;
                        }
                        for (double[] c : canto) {
                            d[n++] = (float) c[0];
                            d[n++] = (float) c[1];
                            d[n++] = (float) c[2];
                            d[n++] = luz;
                            // metade de cima do voxel um pouco mais clara, metade de baixo mais escura
                            d[n++] = Math.max(0, Math.min(1, h + (c[1] > y0 + 0.5 * escY ? 0.06f : -0.06f)));
                        }
                    }
                }
            }
        }
        // n counts floats written, not vertices or quads; callers pass it on with the array.
        return new Object[]{d, n};
    }

    // ── Nuvens do tempo: volume na altitude cheia ──
    private static void gerarLadrilho(long sem, int tx, int tz, int lod) {
        try {
            // lod 1 gives 24 cells across the tile and 9 layers (ceil(72/8)); lod 2 gives 12 cells
            // and 5 layers (ceil(72/16)).
            double step = 8.0 * lod;                // tamanho do voxel horizontal
            int res = (int) Math.round(TILE / step); // celulas por ladrilho
            int nyV = (int) Math.ceil(72.0 / step);  // ate 72 de altura de nuvem
            double ox = tx * TILE, oz = tz * TILE;
            double base = 140.0;                     // base do volume das nuvens do tempo

            Volume v = new Volume(res, nyV, res);
            // Fills x and z from -1 through res, including the padding ring, so that border faces
            // are culled the same way as in the neighbouring tile.
            for (int x = -1; x <= res; x++) {
                for (int z = -1; z <= res; z++) {
                    double wx = ox + (x + 0.5) * step, wz = oz + (z + 0.5) * step;
                    // campo de cobertura horizontal
                    double cob = Ruido.fbm2(sem, wx / 900.0, wz / 900.0, 4);
                    double limiar = 0.56;
                    if (cob < limiar) continue;
                    // Coverage above the threshold is rescaled and boosted, e.g. cob 0.7 gives
                    // 0.14 / 0.44 * 2.4 = 0.76, and anything above about 0.74 saturates at 1.
                    double forca = Math.min(1.0, (cob - limiar) / (1.0 - limiar) * 2.4);
                    // With forca 0.76 and neutral noise the top is about 160 + 44 = 204 and the
                    // floor about 152 - 5 = 147, so denser cover is both taller and lower. Cells
                    // above base + 72 are never filled, because the y loop stops there.
                    double topo = base + 20 + forca * 58 + (Ruido.fbm2(sem + 77, wx / 140.0, wz / 140.0, 2) - 0.5) * 20;
                    double colo = base + 12 - forca * 7 + (Ruido.r2(sem + 91, wx / 90.0, wz / 90.0) - 0.5) * 6;
                    for (int y = -1; y <= nyV; y++) {
                        double wy = base + (y + 0.5) * step;
                        if (wy < colo || wy > topo) continue;
                        // erosao 3D
                        double er = Ruido.r3(sem + 5, wx / 56.0, wy / 30.0, wz / 56.0);
                        // Denser columns erode less: the threshold drops from 0.36 at forca 0 to
                        // -0.04 at forca 1.
                        if (er > 0.36 - forca * 0.4) {
                            v.cheio[v.idx(x, y, z)] = true;
                            // Local height 0 at the column floor and 1 at its top; the max(1, ...)
                            // avoids division by zero when the two meet.
                            v.altura[v.idx(x, y, z)] = (float) ((wy - colo) / Math.max(1.0, topo - colo));
                        }
                    }
                }
            }
            // coordenadas locais ao ladrilho; o canto do ladrilho entra no render
            Object[] m = malha(v, 0.0, base, 0.0, step, step);
            PRONTOS.add(new Pronto("L" + tx + "," + tz, (float[]) m[0], (int) m[1], lod, 0));
        } catch (Throwable t) {
            BeyondLog.aviso("nuvens-gerar", 30000L,
                "[Clima] Falha gerando nuvens: " + t);
            // An empty result is still posted, so tick clears pedido and the tile is not
            // resubmitted every tick after a failure.
            PRONTOS.add(new Pronto("L" + tx + "," + tz, new float[0], 0, lod, 0));
        }
    }

    // ── Ladrilho: pedaco de malha de nuvem, do tempo ou de tempestade ──
    private static final class Ladrilho {
        /**
         * Grid index; for storm pieces it is relative to the storm centre in TILE_T steps.
         */
        final int tx, tz; // posicao na grade
        /**
         * The arguments 3 and 2 match the three position floats and two info floats that malha()
         * writes for each vertex.
         */
        final Malha malha = new Malha(3, 2);
        int lod, lodPedido;
        boolean pedido;
        Ladrilho(int tx, int tz) { this.tx = tx; this.tz = tz; }
    }

    /**
     * Per-storm render state keyed by storm id: its pieces, its rain curtain, the radius its
     * meshes were built for, and lightning timing.
     */
    private static final class NuvemTempestade {
        final int id;
        final Map<Long, Ladrilho> pedacos = new HashMap<>();
        final Malha cortina = new Malha(3, 3); // cortinas de chuva
        double raio, raioPedido;
        boolean pedido;
        double proximoRaio;          // relampago
        /**
         * raioInicio starts far in the past, so no flash shows before the first strike.
         */
        double raioInicio = -100, forcaRaio;
        NuvemTempestade(int id) { this.id = id; }
    }
    private static final Map<Integer, NuvemTempestade> TEMPESTADES = new HashMap<>();

    /** LOD pela distancia do pedaco a camera. */
    private static int lodTempestade(double dist) {
        // Three levels: under 700 blocks gives 8 per voxel, under 1500 gives 16, and beyond that
        // 32.
        return dist < 700 ? 1 : dist < 1500 ? 2 : 4;
    }

    private static void pedirPedacos(NuvemTempestade n, Tempestade ts, double t,
                                     Vector3d cam, int[] pedidas) {
        // Storms stay visible farther than weather clouds: 1.5 times the configured range, but
        // never less than 2200 blocks.
        double alcance = Math.max(ClimaCliente.cfgAlcanceNuvens * 1.5, 2200);
        // Vector from the camera to the storm centre; piece centres are this plus their offset
        // from the centre.
        double ox = ts.x(t) - cam.field_72450_a, oz = ts.z(t) - cam.field_72449_c;
        // Pede so ladrilhos que cruzam o circulo da tempestade
        double raioPed = ts.raio * 1.2;
        // Pieces are requested out to 1.2 * raio, so noise at the storm edge is not cut off. raio
        // 500 gives 600 and lim = ceil(600 / 256) = 3, scanning indices -3..2.
        int lim = (int) Math.ceil(raioPed / TILE_T);
        // Descarta longe
        Iterator<Map.Entry<Long, Ladrilho>> it = n.pedacos.entrySet().iterator();
        while (it.hasNext()) {
            Ladrilho l = it.next().getValue();
            double wx = ox + (l.tx + 0.5) * TILE_T, wz = oz + (l.tz + 0.5) * TILE_T;
            // Pieces are dropped beyond alcance + 1.5 * TILE_T but requested only within alcance +
            // TILE_T, which keeps pieces at the edge from being freed and rebuilt.
            if (Math.sqrt(wx * wx + wz * wz) > alcance + TILE_T * 1.5) {
                l.malha.apagar();
                it.remove();
            }
        }
        // Pedidos em ordem de proximidade, no maximo 6 por tick
        List<double[]> lista = new ArrayList<>();
        for (int ix = -lim; ix < lim; ix++) {
            for (int iz = -lim; iz < lim; iz++) {
                // ponto do ladrilho mais perto do centro da tempestade, dentro do raio
                double mx = Math.max(ix * TILE_T, Math.min(0, (ix + 1) * TILE_T));
                double mz = Math.max(iz * TILE_T, Math.min(0, (iz + 1) * TILE_T));
                if (Math.sqrt(mx * mx + mz * mz) > raioPed) continue;
                double wx = ox + (ix + 0.5) * TILE_T, wz = oz + (iz + 0.5) * TILE_T;
                double dist = Math.sqrt(wx * wx + wz * wz);
                if (dist > alcance + TILE_T) continue;
                lista.add(new double[]{dist, ix, iz});
            }
        }
        // Sorted by distance to the camera, so with a capped budget the nearest pieces are built
        // first.
        lista.sort((a, b) -> Double.compare(a[0], b[0]));
        for (double[] e : lista) {
            if (pedidas[0] >= 6) return;
            int ix = (int) e[1], iz = (int) e[2];
            int lod = lodTempestade(e[0]);
            long k = chave(ix, iz);
            Ladrilho l = n.pedacos.get(k);
            if (l == null) { l = new Ladrilho(ix, iz); n.pedacos.put(k, l); }
            // Same request rule as weather tiles, but here the wanted lod depends on camera
            // distance, so moving towards a storm rebuilds its pieces at finer detail.
            if (l.pedido || (l.lod == lod && !(l.malha.vazia() && l.lod == 0))) continue;
            l.pedido = true;
            l.lodPedido = lod;
            // The job gets the result of copia() rather than ts, and builds from the storm as it
            // was when requested.
            final Tempestade snap = ts.copia();
            final int fx = ix, fz = iz, flod = lod;
            FILA.submit(() -> gerarPedacoTempestade(snap, fx, fz, flod));
            pedidas[0]++;
        }
    }

    private static void gerarPedacoTempestade(Tempestade ts, int tx, int tz, int lod) {
        // The key includes the storm id, so tick can find the owning storm and check the radius
        // this piece was built with.
        String chv = "T" + ts.id + ":" + tx + "," + tz;
        try {
            boolean vermelha = ts.tipo == 1;
            double step = 8.0 * lod;
            // Vertical steps stop at 16 blocks, so lod 4 pieces are 32 wide but only 16 tall and
            // keep more height detail.
            double stepY = 8.0 * Math.min(lod, 2);   // altura mantida mais fina que o plano
            int res = (int) Math.round(TILE_T / step);
            // Type 1 storms reach lower and higher: base 130 and top 248, against 138 and 222.
            // With lod 1 that gives ceil(118/8) + 1 = 16 layers.
            double base = 152.0 - (vermelha ? 22 : 14);
            double altoMax = 152.0 + (vermelha ? 96 : 70);
            int nyV = (int) Math.ceil((altoMax - base) / stepY) + 1;
            Volume v = new Volume(res, nyV, res);
            long sem = ts.semente;
            double ox = tx * TILE_T, oz = tz * TILE_T;

            boolean algo = false;
            for (int x = -1; x <= res; x++) {
                for (int z = -1; z <= res; z++) {
                    double wx = ox + (x + 0.5) * step, wz = oz + (z + 0.5) * step;
                    // Distance from the storm centre in storm radii; the 1.35 cut leaves room for
                    // the edge noise to push clouds out past the radius.
                    double n = Math.sqrt(wx * wx + wz * wz) / ts.raio;
                    if (n > 1.35) continue; // margem pro ruido da borda
                    // mascara radial com ruido na borda
                    double mord = Ruido.fbm2(sem, wx / 420.0, wz / 420.0, 3);
                    double mordFino = Ruido.fbm2(sem + 2, wx / 120.0, wz / 120.0, 2);
                    // The radial mask is near 1 inside 0.45 radii and falls towards 0 at 1.0, with
                    // noise moving that boundary inward or outward by up to about half a radius.
                    double mask = 1 - Tempestade.suave(0.45, 1.0, n + ((mord - 0.5) * 0.7 + (mordFino - 0.5) * 0.3));
                    // cobertura: ruido somado a mascara
                    double cov = Ruido.fbm2(sem + 1, wx / 320.0, wz / 320.0, 4) * 0.7 + mask * 0.5;
                    double lim2 = 0.55;
                    if (cov < lim2) continue;
                    // Same rescaling as the weather clouds, with threshold 0.55: cov 0.7 gives
                    // 0.15 / 0.45 * 2.4 = 0.8.
                    double forca = Math.min(1.0, (cov - lim2) / (1.0 - lim2) * 2.4);
                    double topo = 160.0 + forca * (vermelha ? 80 : 58)
                        + (Ruido.fbm2(sem + 77, wx / 140.0, wz / 140.0, 2) - 0.5) * 22;
                    double colo = base + (1 - forca) * 12
                        + (Ruido.r2(sem + 91, wx / 90.0, wz / 90.0) - 0.5) * 8;
                    for (int y = -1; y <= nyV; y++) {
                        double wy = base + (y + 0.5) * stepY;
                        if (wy < colo || wy > topo) continue;
                        double er = Ruido.r3(sem + 5, wx / 56.0, wy / 30.0, wz / 56.0);
                        if (er > 0.36 - forca * 0.45) {
                            v.cheio[v.idx(x, y, z)] = true;
                            v.altura[v.idx(x, y, z)] = (float) ((wy - colo) / Math.max(1.0, topo - colo));
                            algo = true;
                        }
                    }
                }
            }
            // A piece with no filled cell posts an empty result without building a mesh; tick
            // still clears pedido and records its lod.
            if (!algo) {
                PRONTOS.add(new Pronto(chv, new float[0], 0, lod, ts.raio));
                return;
            }
            // Unlike weather tiles, the origin includes ox and oz, so vertices are relative to the
            // storm centre and desenhar places every piece with one uOrigem.
            Object[] m = malha(v, ox, base, oz, step, stepY);
            PRONTOS.add(new Pronto(chv, (float[]) m[0], (int) m[1], lod, ts.raio));
        } catch (Throwable t) {
            BeyondLog.aviso("nuvens-tempestade", 30000L,
                "[Clima] Falha gerando a nuvem da tempestade: " + t);
            PRONTOS.add(new Pronto(chv, new float[0], 0, lod, ts.raio));
        }
    }

    // ── Cortinas de chuva de uma tempestade ──
    // Pares de planos cruzados em posicoes aleatorias dentro do disco da tempestade.
    private static void gerarCortinas(Tempestade ts) {
        try {
            boolean vermelha = ts.tipo == 1;
            long sem = ts.semente;
            double base = 152.0 - (vermelha ? 22 : 14);
            // Seeded with the storm seed, so rebuilding after a radius change keeps curtains in
            // the same relative places.
            Random r = new Random(sem);
            // Count grows with area above 290 blocks of radius, e.g. a type 1 storm of radius 580
            // gives 46 * 4 = 184, and is capped at 900.
            int total = (int) Math.min(900, (vermelha ? 46 : 28)
                * Math.max(1, (ts.raio / 290.0) * (ts.raio / 290.0)));
            // por cortina: 2 planos cruzados × 4 verts × 6 floats (pos+uv)
            float[] d = new float[total * 2 * 4 * 6];
            // Up to 8 tries per curtain; samples the mask rejects do not count, so fewer than
            // total may be made. The array is sized for total, so n never overruns it.
            int n = 0, gerados = 0;
            for (int i = 0; i < total * 8 && gerados < total; i++) {
                double ang = r.nextDouble() * Math.PI * 2;
                // The square root spreads positions evenly over the disc's area, not bunched at
                // the centre, within 0.9 radii.
                double dist = Math.sqrt(r.nextDouble()) * ts.raio * 0.9;
                double gx = Math.cos(ang) * dist, gz = Math.sin(ang) * dist;
                // mascara radial, como a dos pedacos da tempestade
                double nrm = dist / ts.raio;
                double mord = Ruido.fbm2(sem, gx / 420.0, gz / 420.0, 3);
                double mask = 1 - Tempestade.suave(0.45, 1.0, nrm + (mord - 0.5) * 0.7);
                if (mask < 0.55) continue;
                gerados++;
                double largura = (vermelha ? 40 : 30) + r.nextDouble() * 60;
                double altoTopo = 30, altoBase = base + 12; // de perto do chao ate a base da nuvem
                double a2 = r.nextDouble() * Math.PI;       // direcao do primeiro plano
                for (int k = 0; k < 2; k++) {
                    // Second plane turned 90 degrees from the first, so each curtain looks solid
                    // from any side.
                    double dir = a2 + k * Math.PI / 2;
                    double ddx = Math.cos(dir) * largura * 0.5, ddz = Math.sin(dir) * largura * 0.5;
                    float x0 = (float) (gx - ddx), z0 = (float) (gz - ddz);
                    float x1 = (float) (gx + ddx), z1 = (float) (gz + ddz);
                    // u runs to width / 6, so the shader's 10 columns per u unit give about 1.7
                    // rain streaks per block of width.
                    float u1 = (float) (largura / 6.0);
                    // 4 verts·[x,y,z,u,v,w], v=0 embaixo, v=1 em cima
                    float[][] v = {
                        {x0, (float) altoTopo, z0, 0, 0, 0},
                        {x1, (float) altoTopo, z1, u1, 0, 1},
                        {x1, (float) altoBase, z1, u1, 1, 1},
                        {x0, (float) altoBase, z0, 0, 1, 0},
                    };
                    for (float[] vv : v) for (float fv : vv) d[n++] = fv;
                }
            }
            // A curtain whose every sample was rejected still posts an empty array with n = 0.
            PRONTOS.add(new Pronto("C" + ts.id, d, n, 1, ts.raio));
        } catch (Throwable t) {
            // On failure nothing is posted, so the curtain stays empty until the next radius
            // change requests it again.
            BeyondLog.aviso("nuvens-cortina", 30000L,
                "[Clima] Falha gerando a chuva da tempestade: " + t);
        }
    }

    // ────────────────────────── Render ──────────────────────────

    private static boolean prontos() {
        // Both shaders are compiled on the first call; after a failure, later calls return false
        // without retrying.
        if (shaderNuvem != null && shaderCortina != null) return true;
        if (falhou) return false;
        try {
            shaderNuvem = Shader.criar("nuvem", VERT, FRAG, "aPos", "aInfo");
            shaderCortina = Shader.criar("cortina", VERT_CORTINA, FRAG_CORTINA, "aPos", "aUv");
            return true;
        } catch (RuntimeException e) {
            falhou = true;
            // The first failure is rethrown to the caller; later calls just return false.
            throw e;
        }
    }

    static void desenhar(float[] view, float[] proj, float parcial, double t, double relogio) {
        Minecraft mc = Minecraft.func_71410_x();
        ClientWorld w = mc.field_71441_e;
        // Nothing is drawn without a world or shaders; GL state is only changed after this check.
        if (w == null || !prontos()) return;

        // GL_DEPTH_CLAMP, quando houver: nuvens alem do plano distante nao sao cortadas
        if (temClamp == null) {
            try {
                // Depth clamp is core in OpenGL 3.2 and also comes as an extension; any error
                // while querying counts as unsupported.
                temClamp = GL.getCapabilities().OpenGL32
                    || GL.getCapabilities().GL_ARB_depth_clamp;
            } catch (Throwable e) { temClamp = false; }
        }

        Vector3d cam = mc.field_71460_t.func_215316_n().func_216785_c();
        Vector3d nuvem = w.func_228328_h_(parcial);
        Vector3d sky = w.func_228318_a_(new BlockPos(cam), parcial);

        float[] cn = ClimaCliente.corNevoa();
        float sr = (float) nuvem.field_72450_a, sg = (float) nuvem.field_72448_b, sb = (float) nuvem.field_72449_c;
        float gloom = (float) ClimaCliente.tempestadeSuave();
        float rain = ClimaCliente.chuva(parcial);
        double alcance = ClimaCliente.cfgAlcanceNuvens;

        // Escurece com tempestade e chuva
        float escurece = 1.0f - 0.45f * Math.max(gloom, rain * 0.6f);

        if (temClamp) GL11.glEnable(GL32.GL_DEPTH_CLAMP);
        Estado.transparente(true, false);

        // ── Nuvens do tempo ──
        shaderNuvem.usar();
        shaderNuvem.m4("uMV", view);
        shaderNuvem.m4("uProj", proj);
        // The colour clouds fade into is the average of the fog colour and the sky colour at the
        // camera.
        shaderNuvem.f3("uCeu", (cn[0] + (float) sky.field_72450_a) * 0.5f,
            (cn[1] + (float) sky.field_72448_b) * 0.5f, (cn[2] + (float) sky.field_72449_c) * 0.5f);
        shaderNuvem.f3("uCorTopo", sr * escurece, sg * escurece, sb * escurece);
        // base interna levemente mais escura pra dar volume
        shaderNuvem.f3("uCorBase", sr * 0.74f * escurece, sg * 0.77f * escurece, sb * 0.86f * escurece);
        shaderNuvem.f("uAlfa", 0.94f);
        shaderNuvem.f("uAlcance", (float) alcance);
        shaderNuvem.f("uEscalaY", 1.0f);
        shaderNuvem.f("uBaseY", 152.0f);
        shaderNuvem.f("uFlash", 0.0f);
        // Tempestades escurecem as nuvens do tempo ao redor delas (ate 4)
        List<Tempestade> temps = ClimaCliente.tempestades();
        // The shader array holds 4 entries; storms with intensity 0.01 or less take no slot. Type
        // 1 storms darken at full weight and others at 0.6.
        int tu = 0;
        for (Tempestade ts : temps) {
            if (tu >= 4) break;
            double k = ts.intensidade(t);
            if (k <= 0.01) continue;
            shaderNuvem.f4("uTemp[" + tu + "]", (float) (ts.x(t) - cam.field_72450_a),
                (float) (ts.z(t) - cam.field_72449_c),
                (float) ts.raio, (float) (k * (ts.tipo == 1 ? 1.0 : 0.6)));
            tu++;
        }
        shaderNuvem.i("uTempN", tu);

        for (Ladrilho l : LADRILHOS.values()) {
            if (l.malha.vazia()) continue;
            // Tile corner plus drift, relative to the camera. The y origin is -camera y because
            // the mesh y is world height.
            double rx = l.tx * TILE + derivaX - cam.field_72450_a;
            double rz = l.tz * TILE + derivaZ - cam.field_72449_c;
            // corte grosseiro: o ladrilho inteiro fora do alcance some
            double dx = rx + TILE / 2, dz = rz + TILE / 2;
            // Culls on the tile's centre; the extra TILE keeps tiles whose corner is still in
            // range.
            if (dx * dx + dz * dz > (alcance + TILE) * (alcance + TILE)) continue;
            shaderNuvem.f3("uOrigem", (float) rx, (float) -cam.field_72448_b, (float) rz);
            l.malha.desenhar();
        }

        // ── Tempestade ── mesmo shader, ladrilhos seguindo a posicao
        List<Tempestade> tsReais = ClimaCliente.tempestades();
        double alcTs = Math.max(alcance * 1.5, 2200);
        shaderNuvem.f("uAlcance", (float) alcTs);
        List<Object[]> cortinas = new ArrayList<>();
        for (Tempestade ts : tsReais) {
            NuvemTempestade nt = TEMPESTADES.get(ts.id);
            if (nt == null || nt.pedacos.isEmpty()) continue;
            double k = ts.intensidade(t);
            if (k <= 0.01) continue;
            double ox = ts.x(t) - cam.field_72450_a, oz = ts.z(t) - cam.field_72449_c;
            // distancia ao centro menos o raio da tempestade (corte grosseiro)
            if (Math.sqrt(ox * ox + oz * oz) - ts.raio * 1.2 > alcTs) continue;
            boolean vermelha = ts.tipo == 1;
            // uTempN is set to 0 so storm clouds are not darkened a second time by their own
            // entry.
            shaderNuvem.i("uTempN", 0);
            float ta = vermelha ? 0.38f : 0.60f, na = vermelha ? 0.08f : 0.25f;
            shaderNuvem.f3("uCorTopo", sr * ta, sg * ta, sb * (ta + 0.03f));
            shaderNuvem.f3("uCorBase", sr * na, sg * na, sb * (na + 0.03f));
            shaderNuvem.f("uAlfa", (float) Math.min(1.0, k * 1.15));
            // Height scales about the storm base from 35% at zero intensity to full height at
            // intensity 1.
            shaderNuvem.f("uEscalaY", (float) (0.35 + 0.65 * k));  // nasce baixinha, ganha altura
            shaderNuvem.f("uBaseY", (float) (152.0 - (vermelha ? 22 : 14)));
            double flash = 0;
            // A flash lasts 0.6 s and decays with exp(-9t): 0.3 s after a strike of strength 1 it
            // is about 0.067, flickering by |sin(40t)|.
            if (vermelha && relogio - nt.raioInicio < 0.6) {
                double fa = relogio - nt.raioInicio;
                flash = nt.forcaRaio * Math.exp(-fa * 9) * (0.6 + 0.4 * Math.abs(Math.sin(fa * 40)));
            }
            shaderNuvem.f("uFlash", (float) flash);
            // One origin for the whole storm, because its pieces carry their offset from the
            // centre in their vertices.
            shaderNuvem.f3("uOrigem", (float) ox, (float) -cam.field_72448_b, (float) oz);
            for (Ladrilho l : nt.pedacos.values()) {
                if (l.malha.vazia()) continue;
                double px = ox + (l.tx + 0.5) * TILE_T, pz = oz + (l.tz + 0.5) * TILE_T;
                if (Math.sqrt(px * px + pz * pz) > alcTs + TILE_T) continue;
                l.malha.desenhar();
            }
            // Curtains are collected and drawn after all clouds, under their own shader and blend
            // state.
            if (!nt.cortina.vazia())
                cortinas.add(new Object[]{nt, ts, k, ox, oz});
        }

        // ── Cortinas de chuva ──
        if (!cortinas.isEmpty()) {
            Estado.transparente(false, false);
            shaderCortina.usar();
            shaderCortina.m4("uMV", view);
            shaderCortina.m4("uProj", proj);
            // The time is wrapped every hour so the float passed to the shader stays small and
            // keeps its precision.
            shaderCortina.f("uTempo", (float) (relogio % 3600));
            shaderCortina.f3("uCeu", cn[0], cn[1], cn[2]);
            shaderCortina.f("uAlcance", (float) alcTs);
            for (Object[] c : cortinas) {
                NuvemTempestade nt = (NuvemTempestade) c[0];
                boolean vermelha = ((Tempestade) c[1]).tipo == 1;
                float a = vermelha ? 0.32f : 0.48f;
                shaderCortina.f3("uCor", sr * a, sg * a, sb * (a + 0.05f));
                // Curtains of type 1 storms use full intensity and others 0.7; c[2], c[3], c[4]
                // are the intensity and the centre offset boxed in the list above.
                shaderCortina.f("uForca", (float) ((double) c[2] * (vermelha ? 1.0 : 0.7)));
                shaderCortina.f3("uOrigem", (float) (double) c[3], (float) -cam.field_72448_b, (float) (double) c[4]);
                nt.cortina.desenhar();
            }
        }

        // Undoes the depth clamp and blend changes made at the start, so later rendering is not
        // affected.
        Shader.parar();
        if (temClamp) GL11.glDisable(GL32.GL_DEPTH_CLAMP);
        Estado.restaurar();
    }
}
