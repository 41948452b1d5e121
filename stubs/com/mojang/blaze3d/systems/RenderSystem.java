// Stand-in for Minecraft's RenderSystem: each call goes straight to the OpenGL state (LWJGL) of the current context.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;

/**
 * Each call goes straight to GL, unlike Minecraft, which asserts the render thread and skips
 * GlStateManager calls that change no cached state.
 */
public class RenderSystem {
    public static void activeTexture(int unit) { GL13.glActiveTexture(unit); }
    public static void bindTexture(int texture) { GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture); }
    public static void blendFuncSeparate(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst, GlStateManager.SourceFactor srcAlpha, GlStateManager.DestFactor dstAlpha) {
        GL14.glBlendFuncSeparate(src.param, dst.param, srcAlpha.param, dstAlpha.param);
    }
    /**
     * The alpha destination is ONE_MINUS_SRC_ALPHA here, while Minecraft's default blend uses
     * ZERO.
     */
    public static void defaultBlendFunc() { blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA); }
    public static void color4f(float r, float g, float b, float a) { GL11.glColor4f(r, g, b, a); }
    public static void depthFunc(int func) { GL11.glDepthFunc(func); }
    public static void depthMask(boolean mask) { GL11.glDepthMask(mask); }
    public static void shadeModel(int mode) { GL11.glShadeModel(mode); }
    public static void enableBlend() { GL11.glEnable(GL11.GL_BLEND); }
    public static void disableBlend() { GL11.glDisable(GL11.GL_BLEND); }
    public static void enableCull() { GL11.glEnable(GL11.GL_CULL_FACE); }
    public static void disableCull() { GL11.glDisable(GL11.GL_CULL_FACE); }
    public static void enableDepthTest() { GL11.glEnable(GL11.GL_DEPTH_TEST); }
    public static void disableDepthTest() { GL11.glDisable(GL11.GL_DEPTH_TEST); }
    public static void enableAlphaTest() { GL11.glEnable(GL11.GL_ALPHA_TEST); }
    public static void disableAlphaTest() { GL11.glDisable(GL11.GL_ALPHA_TEST); }
    public static void enableFog() { GL11.glEnable(GL11.GL_FOG); }
    public static void disableFog() { GL11.glDisable(GL11.GL_FOG); }
    public static void enableTexture() { GL11.glEnable(GL11.GL_TEXTURE_2D); }
    public static void disableTexture() { GL11.glDisable(GL11.GL_TEXTURE_2D); }
    public static void disableLighting() { GL11.glDisable(GL11.GL_LIGHTING); }
}
