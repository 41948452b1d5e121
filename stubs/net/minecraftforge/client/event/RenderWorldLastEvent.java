// Stand-in for Forge's RenderWorldLastEvent: posted after the world renderer has drawn a frame.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.renderer.WorldRenderer;
import net.minecraft.util.math.vector.Matrix4f;
import net.minecraftforge.eventbus.api.Event;

public class RenderWorldLastEvent extends Event {
    private final WorldRenderer context;
    private final MatrixStack mat;
    private final float partialTicks;
    private final Matrix4f projection;
    private final long finishTimeNano;

    public RenderWorldLastEvent(WorldRenderer context, MatrixStack mat, float partialTicks, Matrix4f projection, long finishTimeNano) {
        this.context = context;
        this.mat = mat;
        this.partialTicks = partialTicks;
        this.projection = projection;
        this.finishTimeNano = finishTimeNano;
    }

    public WorldRenderer getContext() { return context; }
    public MatrixStack getMatrixStack() { return mat; }
    public float getPartialTicks() { return partialTicks; }
    public Matrix4f getProjectionMatrix() { return projection; }
    public long getFinishTimeNano() { return finishTimeNano; }
}
