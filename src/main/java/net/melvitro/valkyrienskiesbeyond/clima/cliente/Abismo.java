/*
 * Keeps a 512×512 wrapping byte map of the water-surface height for each block column near the
 * camera, fills it a few chunks per client tick, and uses it in a full-screen pass drawn before
 * the water. tick reads unseen chunks ring by ring and revisits read ones with a rotating cursor.
 * ler writes columns into MAPA and queues changed chunks in SUBIR, which enviarMapa uploads to
 * texture unit 8. antesDaAgua copies the depth buffer to unit 7 and inverts projection times view.
 * The fragment shader then rebuilds each pixel's offset from the camera and blends in water tint
 * along the stretch of water it crosses.
 */
package net.melvitro.valkyrienskiesbeyond.clima.cliente;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayDeque;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.shader.Framebuffer;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.fluid.FluidState;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.world.gen.Heightmap;
import net.minecraftforge.fml.ModList;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

import xyz.pixelatedw.mineminenomi.data.entity.entitystats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.data.entity.entitystats.IEntityStats;

/**
 * O fundo do mar como profundidade de verdade, não como névoa na cara
 * da câmera.
 *
 * Um pós-processo em tela cheia, antes da água: copia a profundidade
 * do jogo, reconstrói onde está cada pixel, lê num mapa por coluna até
 * onde a água vai naquela coluna, e pinta a água que está de fato entre
 * a câmera e o pixel.
 */
final class Abismo {
    private Abismo() {}

    /** Casas por lado do mapa de superfície, que dá a volta no mundo. */
    private static final int TAM = 512;

    /** Altura da superfície da água + 1, por coluna; 0 = sem água. */
    private static final byte[] MAPA = new byte[TAM * TAM];

    /** Qual chunk ocupa cada vaga da grade 32x32. */
    private static final long[] VAGA = new long[1024];

    static {
        // Marks every slot as holding no chunk, so the first ticks read them all.
        Arrays.fill(VAGA, Long.MIN_VALUE);
    }

    /** Quando cada vaga foi lida pela última vez, ms. */
    private static final long[] VAGA_FEITA = new long[1024];
    private static final long VAZIA = Long.MIN_VALUE;
    /**
     * GL name of the map texture; it stays 0 until subirMapa creates it.
     */
    private static int texMapa;
    private static int texProf;
    /**
     * Size texProf was last allocated for; a different framebuffer size makes garantirProf
     * reallocate.
     */
    private static int profL;
    private static int profA;
    private static int vbo;

    /**
     * Built once by pronto; falhou stops any retry after a failed build.
     */
    private static Shader shader;
    private static boolean falhou;

    /** Cursor da revisita em rodízio pelo quadrado em volta da câmera. */
    private static int girar;
    /**
     * 256 bytes, which is one chunk's 16x16 map bytes for glTexSubImage2D.
     */
    private static final ByteBuffer SUB = BufferUtils.createByteBuffer(256);
    /**
     * Scratch buffer for reading one 4x4 matrix at a time.
     */
    private static final FloatBuffer MAT = BufferUtils.createFloatBuffer(16);

    /** Marca que a textura do mapa precisa subir inteira. */
    private static boolean sujo = true;

    /**
     * Whether the mod with the fishman stats is loaded; null until the first tritao call, then
     * cached.
     */
    private static Boolean temMmnm;

    /**
     * Forgets every column and chunk slot and forces a full re-upload, so the next ticks reread
     * chunks from scratch.
     */
    static void limpar() {
        Arrays.fill(MAPA, (byte) 0);
        Arrays.fill(VAGA, Long.MIN_VALUE);
        Arrays.fill(VAGA_FEITA, 0L);
        sujo = true;
    }

    /**
     * Light kept at a depth below the surface, with the first 2 blocks free. Without the tritao
     * flag, depth 11 gives exp(-9/9) ≈ 0.37. With it, the result is 0.4 + 0.6·exp(-9/38) ≈ 0.87
     * and never drops below 0.4. The fragment shader's luz uses the same formula.
     */
    static double luz(double fundura, boolean tritao) {
        double efetiva = Math.max(0, fundura - 2.0);
        return tritao ? 0.4 + 0.6 * Math.exp(-efetiva / 38.0) : Math.exp(-efetiva / 9.0);
    }

    /** Onde está de fato a água naquela coluna, ou NaN se não há. */
    static double superficie(int x, int z) {
        // The stored byte is the water block's y + 1, so 0 can mean no water; a byte of 63 gives
        // 62 + 0.89 = 62.89.
        int v = MAPA[(z & (TAM - 1)) * TAM + (x & (TAM - 1))] & 0xFF;
        return v == 0 ? Double.NaN : v - 1 + 0.89;
    }

    static boolean tritao() {
        // ModList is asked only once; the answer stays in temMmnm.
        if (temMmnm == null) {
            temMmnm = ModList.get() != null && ModList.get().isLoaded("mineminenomi");
        }
        if (!temMmnm) {
            return false;
        }
        // Any failure reading the capability counts as not a fishman, so rendering goes on.
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc.field_71439_g == null) {
                return false;
            }
            IEntityStats props = EntityStatsCapability.get(mc.field_71439_g);
            return props != null && props.isFishman();
        } catch (Throwable ignorado) {
            return false;
        }
    }

    /** Quantos chunks novos são lidos por tick, no máximo. */
    private static final int POR_TICK = 6;

    /**
     * Fills MAPA around the camera chunk within the render distance. Up to POR_TICK unseen chunks
     * are read first, nearest first, then three cells of the rotating refresh are checked. Chunks
     * the client has not loaded are skipped and tried on a later tick.
     */
    static void tick(Minecraft mc) {
        ClientWorld mundo = mc.field_71441_e;
        if (mundo == null || mc.field_71439_g == null) {
            return;
        }
        Vector3d cam = mc.field_71460_t.func_215316_n().func_216785_c();
        // Floor and then >> 4 gives the chunk coordinate for negatives too: x = -1.5 floors to -2
        // and shifts to chunk -1.
        int ccx = (int) Math.floor(cam.field_72450_a) >> 4;
        int ccz = (int) Math.floor(cam.field_72449_c) >> 4;
        // Raio em chunks: a distância de render, entre 2 e 15.
        int raio = Math.min(15, Math.max(2, mc.field_71474_y.field_151451_c));

        long agora = System.currentTimeMillis();
        // Primeiro os chunks que a grade ainda não tem, em anéis a partir
        // da câmera.
        int feita = 0;
        for (int d = 0; d <= raio && feita < POR_TICK; d++) {
            for (int dx = -d; dx <= d && feita < POR_TICK; dx++) {
                for (int dz = -d; dz <= d && feita < POR_TICK; dz++) {
                    // Only cells on the edge of ring d (Chebyshev distance) are taken, so each
                    // ring is visited once; inner cells were handled at smaller d.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != d) {
                        continue;
                    }
                    // The slot is the chunk coordinates masked to 0..31, matching the map's
                    // 512-block wrap. The tag holds chunk x in the high 32 bits and z in the low
                    // 32, so a slot can tell which chunk it holds.
                    int pag = ((ccz + dz) & 0x1F) * 32 + ((ccx + dx) & 0x1F);
                    long tag = ((long) (ccx + dx) << 32) ^ ((ccz + dz) & 0xFFFFFFFFL);
                    if (VAGA[pag] == tag) {
                        continue;
                    }
                    // With false the lookup does not load anything. A null chunk is left for a
                    // later tick, and its slot keeps its old tag.
                    if (mundo.func_72863_F().func_217205_a(ccx + dx, ccz + dz, false) == null) {
                        continue;
                    }
                    ler(mundo, ccx + dx, ccz + dz);
                    VAGA[pag] = tag;
                    VAGA_FEITA[pag] = agora;
                    feita++;
                }
            }
        }
        // Revisita em rodízio o que já foi lido: perto (raio 2) a cada
        // 1,5 s, o resto a cada 5 s.
        for (int i = 0; i < 3; i++) {
            // girar walks the (2r+1)² square row by row. With raio 2 the square has 25 cells, and
            // girar 12 gives dx = 0, dz = 0, the camera's chunk. Three cells are checked per tick,
            // so one lap takes (2r+1)²/3 ticks.
            girar = (girar + 1) % ((2 * raio + 1) * (2 * raio + 1));
            int dx = girar % (2 * raio + 1) - raio;
            int dz = girar / (2 * raio + 1) - raio;
            int pag = ((ccz + dz) & 0x1F) * 32 + ((ccx + dx) & 0x1F);
            long tag = ((long) (ccx + dx) << 32) ^ ((ccz + dz) & 0xFFFFFFFFL);
            // Only slots already holding this chunk are refreshed; unseen chunks are left to the
            // first loop.
            if (VAGA[pag] != tag) {
                continue;
            }
            int anel = Math.max(Math.abs(dx), Math.abs(dz));
            // The age check sets a minimum interval. The real interval is also bounded by how long
            // the cursor takes to come back to the cell.
            if (agora - VAGA_FEITA[pag] > (anel <= 2 ? 1500L : 5000L) && mundo.func_72863_F().func_217205_a(ccx + dx, ccz + dz, false) != null) {
                ler(mundo, ccx + dx, ccz + dz);
                VAGA_FEITA[pag] = agora;
            }
        }
    }

    /**
     * Rescans the 16x16 columns of one chunk for the topmost water within 13 blocks below the
     * motion-blocking heightmap and writes each into MAPA. The chunk is queued for upload if any
     * byte changed or a full upload is pending.
     */
    private static void ler(ClientWorld mundo, int ccx, int ccz) {
        int viu = 0;
        BlockPos.Mutable pos = new BlockPos.Mutable();
        int bx0 = ccx << 4;
        int bz0 = ccz << 4;
        for (int lz = 0; lz < 16; lz++) {
            for (int lx = 0; lx < 16; lx++) {
                int x = bx0 + lx;
                int z = bz0 + lz;
                // Parte do topo MOTION_BLOCKING e desce até 13 blocos
                // procurando a primeira água.
                int topo = mundo.func_201676_a(Heightmap.Type.MOTION_BLOCKING, x, z) - 1;
                int nv = 0;
                if (topo > 0) {
                    // With topo 70 the loop checks y 70 down to 58. A column with no water in that
                    // band stores 0, and so does one with topo ≤ 0.
                    for (int y = topo, minY = Math.max(0, topo - 13); y > minY; y--) {
                        pos.func_181079_c(x, y, z);
                        FluidState fluido = mundo.func_204610_c(pos);
                        if (!fluido.func_206888_e() && fluido.func_206884_a(FluidTags.field_206959_a)) {
                            // The +1 leaves 0 free for no water, and min keeps the value within an
                            // unsigned byte.
                            nv = Math.min(255, y + 1);
                            break;
                        }
                    }
                }
                int pi = (z & (TAM - 1)) * TAM + (x & (TAM - 1));
                if ((MAPA[pi] & 0xFF) != nv) {
                    MAPA[pi] = (byte) nv;
                    viu = 1;
                }
            }
        }
        // Queues the chunk's origin inside the map, a multiple of 16 from 0 to 496, which is also
        // its texel offset.
        if (viu != 0 || sujo) {
            SUBIR.add(new int[] { bx0 & (TAM - 1), bz0 & (TAM - 1) });
        }
    }

    /**
     * Pending chunk origins, as map x and z, for partial upload; tick fills it and rendering
     * drains it in enviarMapa.
     */
    private static final ArrayDeque<int[]> SUBIR = new ArrayDeque<>();

    /** Sobe só os chunks que mudaram, ou o mapa inteiro se está sujo. */
    private static void subirMapa() {
        // The first call creates the texture with nearest filtering and repeat wrap, so the
        // shader's lookups wrap the same way as the & (TAM - 1) masks. Setting sujo makes that
        // first upload allocate the whole image.
        if (texMapa == 0) {
            texMapa = GL11.glGenTextures();
            RenderSystem.bindTexture(texMapa);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_REPEAT);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_REPEAT);
            sujo = true;
        } else {
            RenderSystem.bindTexture(texMapa);
        }
        // The upload goes through Estado.enviarPixels while texMapa is bound on the active unit.
        Estado.enviarPixels(Abismo::enviarMapa);
    }

    private static void enviarMapa() {
        // A full upload already contains every queued chunk, so the queue is dropped.
        if (sujo) {
            ByteBuffer tudo = BufferUtils.createByteBuffer(TAM * TAM);
            tudo.put(MAPA).flip();
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_LUMINANCE, TAM, TAM, 0, GL11.GL_LUMINANCE, GL11.GL_UNSIGNED_BYTE, tudo);
            sujo = false;
            SUBIR.clear();
        }
        int n = 0;
        // At most 64 chunks are sent per call; the rest stay queued for later frames.
        while (!SUBIR.isEmpty() && n++ < 64) {
            int[] p = SUBIR.poll();
            SUB.clear();
            for (int lz = 0; lz < 16; lz++) {
                // Copies 16 rows of 16 bytes. Origins are multiples of 16 below 512, so no row
                // runs past the map edge.
                SUB.put(MAPA, (p[1] + lz) * TAM + p[0], 16);
            }
            SUB.flip();
            GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, p[0], p[1], 16, 16, GL11.GL_LUMINANCE, GL11.GL_UNSIGNED_BYTE, SUB);
        }
    }

    /**
     * Builds the shader and the quad buffer once. If that fails, falhou blocks later attempts and
     * the exception still reaches this first caller.
     */
    private static boolean pronto() {
        if (shader != null) {
            return true;
        }
        if (falhou) {
            return false;
        }
        try {
            shader = Shader.criar("abismo", VERT, FRAG, "aPos");
            vbo = GL15.glGenBuffers();
            FloatBuffer q = BufferUtils.createFloatBuffer(8);
            // The four corners of clip space, drawn as a triangle strip, cover the whole screen.
            q.put(new float[] { -1, -1, 1, -1, -1, 1, 1, 1 }).flip();
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
            GL15.glBufferData(GL15.GL_ARRAY_BUFFER, q, GL15.GL_STATIC_DRAW);
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
            return true;
        } catch (RuntimeException e) {
            falhou = true;
            throw e;
        }
    }

    /**
     * Binds texProf on the active unit and reallocates its storage only when the framebuffer size
     * changed. With compare mode off, the shader reads raw depth through a plain sampler2D.
     */
    private static void garantirProf(int l, int a) {
        if (texProf != 0 && l == profL && a == profA) {
            RenderSystem.bindTexture(texProf);
            return;
        }
        if (texProf == 0) {
            texProf = GL11.glGenTextures();
        }
        RenderSystem.bindTexture(texProf);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL14.GL_TEXTURE_COMPARE_MODE, 0);
        // Null data only allocates storage; antesDaAgua fills it with glCopyTexSubImage2D.
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL14.GL_DEPTH_COMPONENT24, l, a, 0, GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT, (FloatBuffer) null);
        profL = l;
        profA = a;
    }

    /**
     * True only when the camera's fluid is water; any error while reading it counts as outside.
     */
    static boolean cameraNaAgua() {
        Minecraft mc = Minecraft.func_71410_x();
        boolean dentro;
        try {
            FluidState cam = mc.field_71460_t.func_215316_n().func_216771_k();
            dentro = !cam.func_206888_e() && cam.func_206884_a(FluidTags.field_206959_a);
        } catch (Throwable e) {
            dentro = false;
        }
        return dentro;
    }

    /**
     * Quanto a superfície da água está acima da câmera; 0 fora d'água.
     *
     * Se o mapa não tem a coluna ou a dá abaixo da câmera, procura ao
     * vivo, subindo até o primeiro bloco sem água.
     */
    static double fundoCamera() {
        if (!cameraNaAgua()) {
            return 0;
        }
        Minecraft mc = Minecraft.func_71410_x();
        Vector3d cam = mc.field_71460_t.func_215316_n().func_216785_c();
        double sup = superficie((int) Math.floor(cam.field_72450_a), (int) Math.floor(cam.field_72449_c));
        // A map surface below the camera cannot be the water the camera is in, so the live search
        // replaces it.
        if (Double.isNaN(sup) || sup < cam.field_72448_b) {
            sup = procurarSuperficie(mc.field_71441_e, cam);
        }
        return Math.max(0, sup - cam.field_72448_b);
    }

    /** O topo contíguo da água logo acima da câmera, ou a altura onde a busca parou. */
    private static double procurarSuperficie(ClientWorld mundo, Vector3d cam) {
        BlockPos.Mutable pos = new BlockPos.Mutable();
        int x = (int) Math.floor(cam.field_72450_a);
        int z = (int) Math.floor(cam.field_72449_c);
        int y = (int) Math.floor(cam.field_72448_b);
        for (int i = 0; i < 200 && y < 255; i++, y++) {
            FluidState acima = mundo.func_204610_c(pos.func_181079_c(x, y + 1, z));
            if (acima.func_206888_e() || !acima.func_206884_a(FluidTags.field_206959_a)) {
                return y + 0.89;
            }
        }
        return y;
    }

    /**
     * Runs while the bound depth buffer still has no water in it, since that depth is what gets
     * sampled. The depth copy to unit 7 and the map upload to unit 8 come before the draw. Unit 0
     * is made active again between those steps and the draw.
     */
    static void antesDaAgua(MatrixStack ms, double camX, double camY, double camZ) {
        Minecraft mc = Minecraft.func_71410_x();
        ClientWorld mundo = mc.field_71441_e;
        if (mundo == null || !pronto()) {
            return;
        }
        Framebuffer fb = mc.func_147110_a();
        if (fb == null || !fb.field_147619_e) {
            return;
        }
        // Both bindings are read so the prior framebuffer can be bound again at each exit.
        int fboVelho = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
        int slotVelho = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        fb.func_147610_a(false);
        int l = fb.field_147622_a;
        int a = fb.field_147620_b;
        // Copia a profundidade como ela está, antes da água.
        RenderSystem.activeTexture(GL13.GL_TEXTURE7);
        garantirProf(l, a);
        // Copies the bound framebuffer's whole depth buffer into texProf.
        GL11.glCopyTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, 0, 0, l, a);
        RenderSystem.activeTexture(GL13.GL_TEXTURE8);
        subirMapa();
        RenderSystem.activeTexture(GL13.GL_TEXTURE0);
        float[] proj = new float[16];
        MAT.clear();
        GL11.glGetFloatv(GL11.GL_PROJECTION_MATRIX, MAT);
        MAT.get(proj);
        float[] view = new float[16];
        MAT.clear();
        ms.func_227866_c_().func_227870_a_().func_195879_b(MAT);
        MAT.rewind();
        MAT.get(view);
        // The inverse of projection × view turns screen position plus depth back into a point. The
        // shader adds uCam to it, so it treats the result as an offset from the camera.
        Matrix4f inv = new Matrix4f().set(proj).mul(new Matrix4f().set(view)).invert();
        float[] invArr = new float[16];
        inv.get(invArr);
        boolean dentro = cameraNaAgua();
        if (!dentro) {
            // Fora d'água mas abaixo da superfície da coluna: nada a pintar.
            double supC = superficie((int) Math.floor(camX), (int) Math.floor(camZ));
            if (!Double.isNaN(supC) && supC > camY + 0.1) {
                GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, fboVelho);
                return;
            }
        }
        boolean tritao = tritao();
        // GL crus, com o estado SALVO e DEVOLVIDO.
        Vector3d v3d = new Vector3d(camX, camY, camZ);
        // supCam is the absolute surface height above a submerged camera, found by adding the
        // camera's depth to camY.
        double supCam = dentro ? camY + fundoCamera() : camY;
        // O brilho do céu escurece a cor da água rasa, com um piso.
        float brilho = 1.0F;
        try {
            brilho = mundo.func_228326_g_(mc.func_184121_ak());
        } catch (Throwable ignorado) {
        }
        // The 0.08 floor keeps the shallow colour from going black; its blue part stays at least
        // 0.42 × 0.08.
        brilho = Math.max(0.08F, brilho);
        boolean depVelho = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean mascaraProf = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        boolean cull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
        boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
        boolean alpha = GL11.glIsEnabled(GL11.GL_ALPHA_TEST);
        boolean fog = GL11.glIsEnabled(GL11.GL_FOG);
        // Depth test, depth writes, culling, alpha test and fog are turned off so the quad covers
        // every pixel and leaves depth untouched. Each was read just above and is set back after
        // the draw.
        estado(GL11.GL_DEPTH_TEST, false);
        RenderSystem.depthMask(false);
        GL11.glDepthMask(false);
        estado(GL11.GL_CULL_FACE, false);
        // Cor pré-multiplicada por cima do mundo; o alfa do destino fica.
        estado(GL11.GL_BLEND, true);
        // Set through both RenderSystem and raw GL, as is depthMask, so the wrapper's tracked
        // state and the real state agree.
        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA, GlStateManager.SourceFactor.ZERO, GlStateManager.DestFactor.ONE);
        GL14.glBlendFuncSeparate(GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ZERO, GL11.GL_ONE);
        estado(GL11.GL_ALPHA_TEST, false);
        estado(GL11.GL_FOG, false);
        shader.usar();
        shader.i("uProf", 7);
        shader.i("uMapa", 8);
        shader.m4("uInv", invArr);
        shader.f3("uCam", (float) camX, (float) camY, (float) camZ);
        shader.f("uCamDentro", dentro ? 1.0F : 0.0F);
        shader.f("uSupCam", (float) supCam);
        shader.f("uTritao", tritao ? 1.0F : 0.0F);
        shader.f3("uRaso", 0.05F * brilho, 0.26F * brilho, 0.42F * brilho);
        shader.f("uTempestade", (float) ClimaCliente.tempestadeSuave());
        // The value Cascos.preparar returns is handed back to Cascos.soltar after the draw.
        int cascosOn = Cascos.preparar(shader, v3d);
        RenderSystem.activeTexture(GL13.GL_TEXTURE7);
        RenderSystem.bindTexture(texProf);
        RenderSystem.activeTexture(GL13.GL_TEXTURE8);
        RenderSystem.bindTexture(texMapa);
        RenderSystem.activeTexture(GL13.GL_TEXTURE0);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
        GL20.glEnableVertexAttribArray(0);
        // Attribute 0 is two floats per vertex with an 8-byte stride, matching the quad buffer.
        GL20.glVertexAttribPointer(0, 2, GL11.GL_FLOAT, false, 8, 0L);
        GL11.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, 4);
        GL20.glDisableVertexAttribArray(0);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        Cascos.soltar(cascosOn);
        // Solta as unidades de textura usadas.
        RenderSystem.activeTexture(GL13.GL_TEXTURE7);
        RenderSystem.bindTexture(0);
        RenderSystem.activeTexture(GL13.GL_TEXTURE8);
        RenderSystem.bindTexture(0);
        RenderSystem.activeTexture(slotVelho);
        Shader.parar();
        estado(GL11.GL_DEPTH_TEST, depVelho);
        RenderSystem.depthMask(mascaraProf);
        GL11.glDepthMask(mascaraProf);
        estado(GL11.GL_CULL_FACE, cull);
        // The blend function is set to the standard alpha blend, not read back from before the
        // pass.
        RenderSystem.defaultBlendFunc();
        GL14.glBlendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
        estado(GL11.GL_BLEND, blend);
        estado(GL11.GL_ALPHA_TEST, alpha);
        estado(GL11.GL_FOG, fog);
        // Puts back the framebuffer that was bound on entry.
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, fboVelho);
    }

    /**
     * Switches a GL capability through RenderSystem for the five cases listed and always through
     * glEnable/glDisable; any other capability gets only the raw call.
     */
    private static void estado(int coisa, boolean ligar) {
        switch(coisa) {
            case GL11.GL_CULL_FACE:
                if (ligar) {
                    RenderSystem.enableCull();
                } else {
                    RenderSystem.disableCull();
                }
                break;
            case GL11.GL_FOG:
                if (ligar) {
                    RenderSystem.enableFog();
                } else {
                    RenderSystem.disableFog();
                }
                break;
            case GL11.GL_DEPTH_TEST:
                if (ligar) {
                    RenderSystem.enableDepthTest();
                } else {
                    RenderSystem.disableDepthTest();
                }
                break;
            case GL11.GL_ALPHA_TEST:
                if (ligar) {
                    RenderSystem.enableAlphaTest();
                } else {
                    RenderSystem.disableAlphaTest();
                }
                break;
            case GL11.GL_BLEND:
                if (ligar) {
                    RenderSystem.enableBlend();
                } else {
                    RenderSystem.disableBlend();
                }
                break;
        }
        if (ligar) {
            GL11.glEnable(coisa);
        } else {
            GL11.glDisable(coisa);
        }
    }

    /**
     * Passes the quad through unchanged and maps clip coordinates -1..1 to texture coordinates
     * 0..1.
     */
    private static final String VERT = "#version 120\n" + "attribute vec2 aPos;\n" + "varying vec2 vUv;\n" + "void main() {\n" + "  vUv = aPos * 0.5 + 0.5;\n" + "  gl_Position = vec4(aPos, 0.0, 1.0);\n" + "}\n";

    /**
     * Per pixel, depth of 0.99999 or more counts as sky. The point is rebuilt from uInv, pixels
     * inside ship hulls are dropped, and the water path plus the depths at both ends pick the
     * tint. Example from outside: surface 62.89, point at 55.89, so fundoP = 7. Looking down with
     * dir.y = -0.5 gives caminho 14, and with reach 15, t = exp(-14/15) ≈ 0.39. That adds 61% of
     * the water colour over the world, with alpha 1 - luz(7)·t ≈ 0.77.
     */
    private static final String FRAG = "#version 120\n" + "uniform sampler2D uProf;\n" + "uniform sampler2D uMapa;\n" + "uniform mat4 uInv;\n" + "uniform vec3 uCam;\n" + "uniform float uCamDentro;\n" + "uniform float uSupCam;\n" + "uniform float uTritao;\n" + "uniform vec3 uRaso;\n" + "uniform float uTempestade;\n" + "uniform int uNavios;\n" + "uniform mat4 uNavio[4];\n" + "uniform vec3 uNavioTam[4];\n" + "uniform sampler2D uCasco0;\n" + "uniform sampler2D uCasco1;\n" + "uniform sampler2D uCasco2;\n" + "uniform sampler2D uCasco3;\n" + "varying vec2 vUv;\n" + "bool casco(int i, sampler2D tex, vec3 rel) {\n" + "  vec3 l = (uNavio[i] * vec4(rel, 1.0)).xyz;\n" + "  vec3 t = uNavioTam[i];\n" + "  if (l.x < -0.5 || l.z < -0.5 || l.x >= t.x + 0.5 || l.z >= t.z + 0.5) return false;\n" + "  float v = texture2D(tex, (floor(clamp(l.xz, vec2(0.0), t.xz - 0.5)) + 0.5) / t.xz).r * 255.0;\n" + "  return v > 0.5 && l.y >= v - 1.6;\n" + "}\n" + "float luz(float d) {\n" + "  float k = max(0.0, d - 2.0);\n" + "  return uTritao > 0.5 ? 0.4 + 0.6 * exp(-k / 38.0) : exp(-k / 9.0);\n" + "}\n" + "float sup(vec2 xz) {\n" + "  float v = texture2D(uMapa, (floor(xz) + 0.5) / 512.0).r * 255.0;\n" + "  return v < 0.5 ? -1000.0 : floor(v + 0.5) - 1.0 + 0.89;\n" + "}\n" + "void main() {\n" + "  float z = texture2D(uProf, vUv).r;\n" + "  bool ceu = z >= 0.99999;\n" +
    // Câmera fora d'água: o céu não recebe água.
    "  if (ceu && uCamDentro < 0.5) discard;\n" + "  vec4 c = uInv * vec4(vUv * 2.0 - 1.0, z * 2.0 - 1.0, 1.0);\n" + "  vec3 rel = c.xyz / c.w;\n" +
    // O céu não tem profundidade: o ponto fica a 600 blocos.
    "  if (ceu) rel = normalize(rel) * 600.0;\n" +
    // Casco de navio: nada de água dentro da carcaça.
    "  if (uNavios > 0 && casco(0, uCasco0, rel)) discard;\n" + "  if (uNavios > 1 && casco(1, uCasco1, rel)) discard;\n" + "  if (uNavios > 2 && casco(2, uCasco2, rel)) discard;\n" + "  if (uNavios > 3 && casco(3, uCasco3, rel)) discard;\n" + "  float dist = length(rel);\n" + "  vec3 dir = rel / max(dist, 0.001);\n" + "  vec3 p = uCam + rel;\n" + "  float caminho;\n" + "  float fundoP;\n" + "  float fundoIni;\n" + "  if (uCamDentro > 0.5) {\n" +
    // Câmera dentro: a superfície é a da câmera, trocada pela da
    // coluna quando as duas ficam a menos de 3 blocos.
    "    float s = uSupCam;\n" + "    float sp = ceu ? -1000.0 : sup(p.xz);\n" + "    if (sp > -999.0 && abs(sp - s) < 3.0) s = sp;\n" + "    fundoIni = max(0.0, s - uCam.y);\n" + "    if (p.y < s) {\n" + "      caminho = dist;\n" + "      fundoP = s - p.y;\n" + "    } else {\n" +
    // Da água pro ar: o caminho só vai até a superfície.
    "      caminho = dir.y > 0.001 ? min(dist, (s - uCam.y) / dir.y) : dist;\n" + "      fundoP = 0.0;\n" + "    }\n" + "  } else {\n" +
    // Câmera fora: a água entre a superfície e o ponto.
    "    float s = sup(p.xz);\n" + "    if (s < -999.0 || p.y >= s - 0.05) discard;\n" + "    fundoP = s - p.y;\n" + "    fundoIni = 0.0;\n" + "    caminho = min(dist, fundoP / max(-dir.y, 0.03));\n" + "  }\n" +
    // Luz pela FUNDURA MÉDIA do trecho atravessado.
    "  float lp = luz(fundoP);\n" + "  float meio = 0.5 * (fundoP + fundoIni);\n" + "  float lm = luz(meio);\n" + "  vec3 fundo = vec3(0.0, 0.012, 0.03);\n" + "  vec3 agua = mix(fundo, uRaso, lm) * lm;\n" + "  agua *= 1.0 - 0.55 * uTempestade;\n" +
    // O alcance da visão sobe com o tritão.
    "  float alcance = uTritao > 0.5 ? 48.0 : (uCamDentro > 0.5 ? 26.0 : 15.0);\n" + "  float t = exp(-caminho / alcance);\n" + "  if (fundoP < 0.01 && caminho < 0.01) discard;\n" + "  float manter = lp * t;\n" +
    // Cor da água já multiplicada pela cobertura dela.
    "  gl_FragColor = vec4(agua * (1.0 - t), 1.0 - manter);\n" + "}\n";
}
