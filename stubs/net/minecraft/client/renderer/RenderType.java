// Stand-in for Minecraft's RenderType: how a texture is drawn.
package net.minecraft.client.renderer;

import net.minecraft.util.ResourceLocation;

public class RenderType {
    private final String name;
    private final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    /** getEntityCutoutNoCull */
    public static RenderType func_228640_c_(ResourceLocation texture) { return new RenderType("entity_cutout_no_cull", texture); }

    /** Host side: the texture drawn with. */
    public ResourceLocation texture() { return texture; }

    @Override
    public String toString() { return name + "[" + texture + "]"; }
}
