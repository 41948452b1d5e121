// Stand-in for Minecraft's GameRenderer: each frame moves the camera, asks the fog events for the fog colour and density, clears to the fog colour and has the world renderer draw.
package net.minecraft.client.renderer;

import org.lwjgl.opengl.GL11;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.Minecraft;
import net.minecraft.util.math.vector.Matrix4f;
import net.minecraftforge.client.event.EntityViewRenderEvent;
import net.minecraftforge.common.MinecraftForge;

public class GameRenderer {
    private final Minecraft mc;
    private final ActiveRenderInfo camera = new ActiveRenderInfo();
    private final LightTexture light = new LightTexture();
    /** Host side: the fog of the last frame (red, green, blue, density). */
    public float[] lastFog = new float[4];

    public GameRenderer(Minecraft mc) { this.mc = mc; }

    /** getActiveRenderInfo */
    public ActiveRenderInfo func_215316_n() { return camera; }

    /** getLightTexture */
    public LightTexture func_228384_l_() { return light; }

    /** getFarPlaneDistance */
    public float func_205001_m() { return mc.field_71474_y.field_151451_c * 16.0F; }

    /** renderWorld */
    public void func_228378_a_(float partialTicks, long finishTimeNano, MatrixStack stack) {
        camera.func_216772_a(mc.field_71441_e, mc.field_71439_g, partialTicks);
        // A clear day's fog, and thin fog under water.
        boolean water = !camera.func_216771_k().func_206888_e();
        EntityViewRenderEvent.FogColors colors = new EntityViewRenderEvent.FogColors(camera, partialTicks,
                water ? 0.05F : 0.62F, water ? 0.2F : 0.78F, water ? 0.6F : 1.0F);
        MinecraftForge.EVENT_BUS.post(colors);
        EntityViewRenderEvent.FogDensity density = new EntityViewRenderEvent.FogDensity(camera, partialTicks, water ? 0.05F : 0.0F);
        boolean set = MinecraftForge.EVENT_BUS.post(density);
        lastFog = new float[] {colors.getRed(), colors.getGreen(), colors.getBlue(), set ? density.getDensity() : water ? 0.05F : 0.0F};
        GL11.glClearColor(colors.getRed(), colors.getGreen(), colors.getBlue(), 1.0F);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        Matrix4f projection = new Matrix4f(new org.joml.Matrix4f().perspective((float) Math.toRadians(70), 854F / 480F, 0.05F, func_205001_m() * 4F));
        // The projection goes to OpenGL; the stack turns by the camera's pitch and yaw (the modelview stays identity).
        java.nio.FloatBuffer fb = org.lwjgl.BufferUtils.createFloatBuffer(16);
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadMatrixf(projection.m.get(fb));
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glLoadIdentity();
        stack.func_227866_c_().func_227870_a_().m.rotateX((float) Math.toRadians(mc.field_71439_g.field_70125_A)).rotateY((float) Math.toRadians(mc.field_71439_g.field_70177_z + 180.0F));
        mc.field_71438_f.func_228426_a_(stack, partialTicks, finishTimeNano, camera, this, light, projection);
    }
}
