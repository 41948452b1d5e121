// Stand-in for Minecraft's WorldRenderer: draws a frame in the game's order (solid layer, entities, block entities, translucent layer, clouds, weather, RenderWorldLastEvent), recording each step it is given; each entity in view goes to the renderer the game picks, into the frame's buffers.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.jozufozu.flywheel.backend.instancing.InstancedRenderRegistry;
import com.jozufozu.flywheel.backend.instancing.tile.TileInstanceManager;
import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.vector.Matrix4f;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.world.chunk.Chunk;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;

public class WorldRenderer {
    private final Minecraft mc;
    private final TileInstanceManager instances = new TileInstanceManager();
    /** Host side: what the last frame drew, in order ("layer solid", "entity <id> at x y z", "tile x y z", "clouds", "weather"). */
    public final List<String> drawn = new ArrayList<>();

    public WorldRenderer(Minecraft mc) { this.mc = mc; }

    /** Host side: the frame's buffers, one per texture. */
    private IRenderTypeBuffer.Impl frameBuffers = new IRenderTypeBuffer.Impl();

    /** updateCameraAndRender */
    public void func_228426_a_(MatrixStack stack, float partialTicks, long finishTimeNano, ActiveRenderInfo camera, GameRenderer renderer, LightTexture light, Matrix4f projection) {
        drawn.clear();
        Vector3d c = camera.func_216785_c();
        frameBuffers = new IRenderTypeBuffer.Impl();
        IRenderTypeBuffer buffers = frameBuffers;
        func_228441_a_(RenderType.func_228639_c_(), stack, c.field_72450_a, c.field_72448_b, c.field_72449_c);
        for (Entity e : new ArrayList<>(mc.field_71441_e.entities())) {
            if (e == camera.func_216773_g()) continue;
            if (e.func_70092_e(c.field_72450_a, c.field_72448_b, c.field_72449_c) > Math.pow(mc.field_71474_y.field_151451_c * 16, 2)) continue;
            func_228418_a_(e, c.field_72450_a, c.field_72448_b, c.field_72449_c, partialTicks, stack, buffers);
        }
        for (Chunk chunk : mc.field_71441_e.source.func_72863_F().chunks()) {
            for (TileEntity te : chunk.func_177434_r().values()) {
                instances.add(te);
                if (!InstancedRenderRegistry.getInstance().shouldSkipRender(te)) drawn.add("tile " + te.func_174877_v());
            }
        }
        func_228441_a_(RenderType.func_228645_f_(), stack, c.field_72450_a, c.field_72448_b, c.field_72449_c);
        func_228425_a_(stack, partialTicks, c.field_72450_a, c.field_72448_b, c.field_72449_c);
        // The weather is drawn with the stack's camera turn on OpenGL's modelview.
        org.lwjgl.opengl.GL11.glPushMatrix();
        org.lwjgl.opengl.GL11.glMultMatrixf(stack.func_227866_c_().func_227870_a_().m.get(org.lwjgl.BufferUtils.createFloatBuffer(16)));
        func_228438_a_(light, partialTicks, c.field_72450_a, c.field_72448_b, c.field_72449_c);
        org.lwjgl.opengl.GL11.glPopMatrix();
        MinecraftForge.EVENT_BUS.post(new RenderWorldLastEvent(this, stack, partialTicks, projection, finishTimeNano));
    }

    /** renderBlockLayer */
    public void func_228441_a_(RenderType type, MatrixStack stack, double camX, double camY, double camZ) {
        drawn.add("layer " + type.name);
    }

    /** renderEntity: at its position interpolated between the last tick's and the current one */
    public void func_228418_a_(Entity entity, double camX, double camY, double camZ, float partialTicks, MatrixStack stack, IRenderTypeBuffer buffers) {
        double x = entity.field_70142_S + (entity.func_226277_ct_() - entity.field_70142_S) * partialTicks;
        double y = entity.field_70137_T + (entity.func_226278_cu_() - entity.field_70137_T) * partialTicks;
        double z = entity.field_70136_U + (entity.func_226281_cx_() - entity.field_70136_U) * partialTicks;
        drawn.add(String.format(java.util.Locale.ROOT, "entity %d at %.2f %.2f %.2f", entity.func_145782_y(), x, y, z));
        drawEntity(entity, x - camX, y - camY, z - camZ, partialTicks, stack, buffers);
    }

    /** renderClouds */
    public void func_228425_a_(MatrixStack stack, float partialTicks, double camX, double camY, double camZ) {
        drawn.add("clouds");
    }

    /** renderRainSnow */
    public void func_228438_a_(LightTexture light, float partialTicks, double camX, double camY, double camZ) {
        if (mc.field_71441_e.func_72867_j(partialTicks) > 0.0F) drawn.add("weather");
    }

    /** Host side: the chunk sections marked for a rebuild ("x y z"). */
    public final java.util.Set<String> rerender = new java.util.HashSet<>();

    /** markForRerender: the section is rebuilt on the next frame */
    public void func_215328_b(int sectionX, int sectionY, int sectionZ) { rerender.add(sectionX + " " + sectionY + " " + sectionZ); }

    /** Host side: the block entities Flywheel instanced. */
    public TileInstanceManager instances() { return instances; }

    /** Host side: the renderer the game picks draws the entity at its place from the camera, into the frame's buffers (full light). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void drawEntity(Entity entity, double x, double y, double z, float partialTicks, MatrixStack stack, IRenderTypeBuffer buffers) {
        net.minecraft.client.renderer.entity.EntityRenderer renderer = mc.func_175598_ae().drawing(entity);
        if (renderer == null) return;
        stack.func_227860_a_();
        stack.func_227861_a_(x, y, z);
        try {
            renderer.func_225623_a_(entity, entity.field_70177_z, partialTicks, stack, buffers, 15728880);
        } finally {
            stack.func_227865_b_();
        }
    }

    /** Host side: the buffers the last frame drew into (one per texture). */
    public IRenderTypeBuffer.Impl buffers() { return frameBuffers; }
}
