// Stand-in for Minecraft's IRenderTypeBuffer: hands out the vertex buffer to draw with a texture (Impl records them).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.IVertexBuilder;

import net.minecraft.util.ResourceLocation;

public interface IRenderTypeBuffer {
    IVertexBuilder getBuffer(ResourceLocation texture);

    default IVertexBuilder getBuffer(RenderType type) { return getBuffer(type.texture); }

    /** Records what is drawn: one BufferBuilder per texture. */
    class Impl implements IRenderTypeBuffer {
        public final java.util.Map<ResourceLocation, BufferBuilder> buffers = new java.util.LinkedHashMap<>();

        @Override
        public IVertexBuilder getBuffer(ResourceLocation texture) { return buffers.computeIfAbsent(texture, t -> new BufferBuilder()); }

        @Override
        public IVertexBuilder getBuffer(RenderType type) { return getBuffer(type.texture); }
    }
}
