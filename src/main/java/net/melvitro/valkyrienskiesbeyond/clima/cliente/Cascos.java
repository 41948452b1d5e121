package net.melvitro.valkyrienskiesbeyond.clima.cliente;

import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.melvitro.valkyrienskiesbeyond.ship.VSClientShipAccess;
import net.minecraft.client.Minecraft;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;

import org.joml.Matrix4d;
import org.joml.Vector3dc;
import org.joml.primitives.AABBic;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.valkyrienskies.core.game.ships.ShipObjectClient;
import org.valkyrienskies.core.game.ships.ShipTransform;

/**
 * Hull bottom maps for the shader: one texture per loaded ship, rebuilt on the tick and bound in
 * preparar.
 */
final class Cascos {
    private Cascos() {}

    /**
     * Mapa do fundo de um navio: cada texel guarda a altura, em blocos a
     * partir de minY, do primeiro bloco não-ar da coluna (0 = coluna vazia).
     */
    private static final class Casco {
        /**
         * tex 0 means no GL texture yet; preparar skips such entries.
         */
        int tex, largura, fundo;
        // Origem do mapa em coordenadas do navio.
        int minX, minY, minZ;
        long feitoEm;
    }

    private static final Map<Long, Casco> CASCOS = new HashMap<>();
    /**
     * Matches the uCasco0..3 samplers and texture units 3 to 6.
     */
    private static final int MAX = 4;

    static void limpar() {
        for (final Casco c : CASCOS.values()) if (c.tex != 0) GL11.glDeleteTextures(c.tex);
        CASCOS.clear();
    }

    /** Refaz um casco novo ou vencido por tick e descarta os navios que sumiram. */
    static void tick(final Minecraft mc) {
        final ClientWorld mundo = mc.field_71441_e;
        if (mundo == null || mc.field_71439_g == null) return;
        final long agora = System.currentTimeMillis();
        final Set<Long> vistos = new HashSet<>();
        // Limits rebuilds to one ship per tick; the loop keeps going to fill vistos.
        boolean montou = false;
        try { for (final ShipObjectClient c : VSClientShipAccess.getLoadedShips()) {
            final long id = c.getShipData().getId();
            vistos.add(id);
            if (montou) continue;
            final Casco v = CASCOS.get(id);
            // 3 s de validade por mapa.
            if (v != null && agora - v.feitoEm <= 3000) continue;
            // novo registers the entry before montar; if montar returns early, tex stays 0 and the
            // ship isn't drawn.
            montar(mundo, c, v != null ? v : novo(id), agora);
            montou = true; // só um por tick
        }} catch (Throwable ignorar) {}
        final Iterator<Map.Entry<Long, Casco>> it = CASCOS.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry<Long, Casco> e = it.next();
            if (!vistos.contains(e.getKey())) {
                if (e.getValue().tex != 0) GL11.glDeleteTextures(e.getValue().tex);
                it.remove();
            }
        }
    }

    private static Casco novo(final long id) {
        final Casco c = new Casco();
        CASCOS.put(id, c);
        return c;
    }

    private static void montar(final ClientWorld mundo, final ShipObjectClient c, final Casco casco, final long agora) {
        // Set before the checks, so an unusable ship is retried only after 3 s.
        casco.feitoEm = agora;
        final AABBic aabb = c.getShipData().getShipVoxelAABB();
        if (aabb == null) return;
        // Voxel bounds are inclusive, hence the +1.
        final int larg = aabb.maxX() - aabb.minX() + 1;
        final int prof = aabb.maxZ() - aabb.minZ() + 1;
        // Tamanho fora do limite: mantém o mapa anterior, se houver.
        if (larg <= 0 || prof <= 0 || larg > 256 || prof > 256
                || aabb.maxY() - aabb.minY() > 255) return;

        final ByteBuffer dados = BufferUtils.createByteBuffer(larg * prof);
        final BlockPos.Mutable pos = new BlockPos.Mutable();
        // x runs fastest, matching texture rows of width larg.
        for (int z = 0; z < prof; z++) for (int x = 0; x < larg; x++) {
            int alt = 0; // de baixo pra cima: o primeiro bloco não-ar marca o fundo
            for (int y = aabb.minY(); y <= aabb.maxY(); y++) {
                pos.func_181079_c(aabb.minX() + x, y, aabb.minZ() + z);
                // The +1 makes a solid block at minY read as 1, keeping 0 for empty columns.
                if (!mundo.func_180495_p(pos).func_196958_f()) { alt = Math.min(255, y - aabb.minY() + 1); break; }
            }
            dados.put((byte) alt);
        }
        // flip sets the limit to larg × prof bytes for the upload.
        dados.flip();

        if (casco.tex == 0) casco.tex = GL11.glGenTextures();
        RenderSystem.bindTexture(casco.tex);
        // NEAREST keeps the heights of neighbouring columns from being blended.
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP);
        // 1 byte por texel (luminância).
        Estado.enviarPixels(() ->
                GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_LUMINANCE, larg, prof,
                        0, GL11.GL_LUMINANCE, GL11.GL_UNSIGNED_BYTE, dados));
        RenderSystem.bindTexture(0);

        // Dimensions change only after the upload.
        casco.largura = larg;
        casco.fundo = prof;
        casco.minX = aabb.minX(); casco.minY = aabb.minY(); casco.minZ = aabb.minZ();
    }

    /**
     * Liga no shader as texturas e matrizes dos até 4 navios mais próximos da
     * câmera (a menos de 350 blocos em XZ). Retorna quantos foram ligados.
     */
    static int preparar(final Shader shader, final Vector3d camera) {
        int n = 0;
        final List<Object[]> perto = new ArrayList<>(); // {dist2, casco, pose}
        try { for (final ShipObjectClient c : VSClientShipAccess.getLoadedShips()) {
            final Casco casco = CASCOS.get(c.getShipData().getId());
            final ShipTransform rt = c.getRenderTransform();
            if (casco == null || casco.tex == 0 || rt == null) continue;
            final Vector3dc o = rt.getShipPositionInWorldCoordinates();
            final double dx = o.x() - camera.field_72450_a, dz = o.z() - camera.field_72449_c;
            final double d2 = dx * dx + dz * dz;
            // Horizontal distance from the ship origin only.
            if (d2 < 350.0 * 350.0) perto.add(new Object[]{d2, casco, rt});
        }} catch (Throwable e) {
            // falha ao listar navios: segue com os que já entraram
        }
        // Nearest first, so the MAX slots go to the closest ships.
        perto.sort((a, b) -> Double.compare((double) a[0], (double) b[0]));
        for (final Object[] pa : perto) {
            if (n >= MAX) break;
            final Casco casco = (Casco) pa[1];
            final ShipTransform rt = (ShipTransform) pa[2];
            // Da posição relativa à câmera para o espaço do mapa do casco.
            final Matrix4d matriz = new Matrix4d()
                    .translation(-casco.minX, -casco.minY, -casco.minZ)
                    .mul(rt.getWorldToShipMatrix())
                    .translate(camera.field_72450_a, camera.field_72448_b, camera.field_72449_c);
            // JOML writes the 16 floats column-major.
            final float[] v = new float[16];
            matriz.get(v);
            shader.m4("uNavio[" + n + "]", v);
            shader.f3("uNavioTam[" + n + "]", casco.largura, 0f, casco.fundo);
            // 33987 is GL_TEXTURE3, so ship n uses unit 3 + n, the same value given to its
            // sampler.
            RenderSystem.activeTexture(33987 + n);
            RenderSystem.bindTexture(casco.tex);
            shader.i("uCasco" + n, 3 + n);
            n++;
        }
        for (int i = n; i < MAX; i++) shader.i("uCasco" + i, 3 + i); // slots sem navio apontam pras suas unidades
        // 33984 is GL_TEXTURE0; later binds go back to unit 0.
        RenderSystem.activeTexture(33984);
        shader.i("uNavios", n);
        return n;
    }

    /**
     * Pass the count preparar returned, so exactly the units it bound are cleared.
     */
    static void soltar(final int n) {
        for (int i = 0; i < n; i++) {
            RenderSystem.activeTexture(33987 + i);
            RenderSystem.bindTexture(0);
        }
        RenderSystem.activeTexture(33984);
    }

}
