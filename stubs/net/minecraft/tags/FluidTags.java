// Stand-in for Minecraft's FluidTags: the water tag.
package net.minecraft.tags;

public class FluidTags {
    /** WATER */
    public static final ITag<net.minecraft.fluid.Fluid> field_206959_a = new ITag<>(net.minecraft.fluid.FluidState.WATER.fluid);
}
