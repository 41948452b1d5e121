/*
 * Sets and resets the fixed GL state that the climate drawings use, with no attribute push/pop.
 * transparente prepares blended, depth-tested, untextured, unfogged, unlit drawing. restaurar puts
 * fixed values back and is what ClimaCliente.protegido calls after a drawing throws. enviarPixels
 * clears the pixel-unpack settings and any bound unpack buffer for one upload, then restores them.
 */
package net.melvitro.valkyrienskiesbeyond.clima.cliente;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL21;

/** Estado do GL para desenhos translucidos, sem push/pop de atributos (que nao salva VAO). */
final class Estado {
    private Estado() {
    }

    /**
     * escreverProfundidade decides whether depth is written. bloquearLados turns back-face culling
     * on; otherwise both faces draw. The prior state is not recorded, so pair this with restaurar.
     */
    static void transparente(boolean escreverProfundidade, boolean bloquearLados) {
        RenderSystem.enableBlend();
        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA,
            GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
            GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
        // With false the translucent surface is still hidden by terrain but does not hide things
        // drawn after it.
        RenderSystem.depthMask(escreverProfundidade);
        if (bloquearLados) {
            RenderSystem.enableCull();
        } else {
            RenderSystem.disableCull();
        }
        RenderSystem.disableAlphaTest();
        RenderSystem.disableTexture();
        RenderSystem.disableFog();
        RenderSystem.disableLighting();
    }

    /**
     * Sets fixed values, not whatever was current before transparente.
     */
    static void restaurar() {
        RenderSystem.depthMask(true);
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableTexture();
        RenderSystem.enableAlphaTest();
        RenderSystem.color4f(1, 1, 1, 1);
    }

    /**
     * Rows are read tightly packed from offset 0: a 5-pixel RGB row is 15 bytes, which alignment 4
     * would pad to 16.
     */
    static void enviarPixels(Runnable leituras) {
        int linha = GL11.glGetInteger(GL11.GL_UNPACK_ROW_LENGTH);
        int pularPixels = GL11.glGetInteger(GL11.GL_UNPACK_SKIP_PIXELS);
        int pularLinhas = GL11.glGetInteger(GL11.GL_UNPACK_SKIP_ROWS);
        int alinhamento = GL11.glGetInteger(GL11.GL_UNPACK_ALIGNMENT);
        int pbo = 0;
        try {
            // A bound unpack buffer would turn upload pointers into offsets inside it. If the
            // query throws, pbo stays 0 and nothing is rebound.
            pbo = GL11.glGetInteger(GL21.GL_PIXEL_UNPACK_BUFFER_BINDING);
            if (pbo != 0) GL15.glBindBuffer(GL21.GL_PIXEL_UNPACK_BUFFER, 0);
        } catch (Throwable ignored) {
            pbo = 0;
        }
        GL11.glPixelStorei(GL11.GL_UNPACK_ROW_LENGTH, 0);
        GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_PIXELS, 0);
        GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_ROWS, 0);
        GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 1);
        try {
            leituras.run();
        } finally {
            GL11.glPixelStorei(GL11.GL_UNPACK_ROW_LENGTH, linha);
            GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_PIXELS, pularPixels);
            GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_ROWS, pularLinhas);
            GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, alinhamento);
            if (pbo != 0) GL15.glBindBuffer(GL21.GL_PIXEL_UNPACK_BUFFER, pbo);
        }
    }
}
