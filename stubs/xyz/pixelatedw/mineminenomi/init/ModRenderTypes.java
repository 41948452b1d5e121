// Stand-in for Mine Mine no Mi's ModRenderTypes: the render type a zoan texture is drawn with.
package xyz.pixelatedw.mineminenomi.init;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.ResourceLocation;

public class ModRenderTypes {
    public static RenderType getZoanRenderType(ResourceLocation texture) { return new RenderType("zoan", texture); }
}
