// Stand-in for Minecraft's Framebuffer: a real OpenGL framebuffer object (colour texture, depth buffer) the frame is drawn into and read back from.
package net.minecraft.client.shader;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * Minecraft's constructor takes whether to use depth, but this one always attaches a combined
 * depth-stencil renderbuffer and fixes useDepth true. Reading back flips the rows, since OpenGL's
 * origin is bottom left, so row y comes from (height - 1 - y), and it drops alpha.
 */
public class Framebuffer {
    /** framebufferWidth, framebufferHeight */
    public final int field_147622_a, field_147620_b;
    /** framebufferObject */
    public final int field_147616_f;
    /** framebufferTexture */
    public final int field_147617_g;
    private final int depth;
    /** useDepth: this framebuffer has a depth buffer */
    public final boolean field_147619_e = true;

    public Framebuffer(int width, int height) {
        field_147622_a = width;
        field_147620_b = height;
        field_147616_f = GL30.glGenFramebuffers();
        field_147617_g = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, field_147617_g);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
        depth = GL30.glGenRenderbuffers();
        GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, depth);
        GL30.glRenderbufferStorage(GL30.GL_RENDERBUFFER, GL30.GL_DEPTH24_STENCIL8, width, height);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, field_147616_f);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, field_147617_g, 0);
        GL30.glFramebufferRenderbuffer(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_STENCIL_ATTACHMENT, GL30.GL_RENDERBUFFER, depth);
        if (GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER) != GL30.GL_FRAMEBUFFER_COMPLETE) throw new IllegalStateException("Framebuffer incomplete");
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }

    /** bindFramebuffer */
    public void func_147610_a(boolean setViewport) {
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, field_147616_f);
        if (setViewport) GL11.glViewport(0, 0, field_147622_a, field_147620_b);
    }

    /** unbindFramebuffer */
    public void func_147609_e() { GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0); }

    /** Host side: the drawn frame read back with glReadPixels (what a screenshot saves). */
    public BufferedImage read() {
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, field_147616_f);
        ByteBuffer px = BufferUtils.createByteBuffer(field_147622_a * field_147620_b * 4);
        GL11.glPixelStorei(GL11.GL_PACK_ALIGNMENT, 1);
        GL11.glReadPixels(0, 0, field_147622_a, field_147620_b, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, px);
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, 0);
        BufferedImage img = new BufferedImage(field_147622_a, field_147620_b, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < field_147620_b; y++) {
            for (int x = 0; x < field_147622_a; x++) {
                int i = ((field_147620_b - 1 - y) * field_147622_a + x) * 4;
                img.setRGB(x, y, (px.get(i) & 0xFF) << 16 | (px.get(i + 1) & 0xFF) << 8 | (px.get(i + 2) & 0xFF));
            }
        }
        return img;
    }
}
