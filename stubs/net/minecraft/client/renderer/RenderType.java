// Stand-in for Minecraft's RenderType: a named way of drawing with one texture.
package net.minecraft.client.renderer;

import net.minecraft.util.ResourceLocation;

public class RenderType {
    public final String name;
    public final ResourceLocation texture;

    public RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    private static final RenderType SOLID = new RenderType("solid", null), TRANSLUCENT = new RenderType("translucent", null);

    /** getSolid */
    public static RenderType func_228639_c_() { return SOLID; }

    /** getTranslucent: the water's layer */
    public static RenderType func_228645_f_() { return TRANSLUCENT; }

    /** getEntityCutoutNoCull */
    public static RenderType func_228640_c_(ResourceLocation texture) { return new RenderType("entity_cutout_no_cull", texture); }
}
