// Stand-in for Minecraft's IRenderTypeBuffer: hands out the vertex buffer to draw with a texture.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.IVertexBuilder;

import net.minecraft.util.ResourceLocation;

public interface IRenderTypeBuffer {
    IVertexBuilder getBuffer(ResourceLocation texture);

    default IVertexBuilder getBuffer(RenderType type) { return getBuffer(type.texture); }
}
