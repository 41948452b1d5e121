// Stand-in for Minecraft's FluidState: water (a full source block) or empty.
package net.minecraft.fluid;

import net.minecraft.tags.ITag;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockReader;

public class FluidState {
    public static final FluidState EMPTY = new FluidState(new Fluid("empty"), 0f), WATER = new FluidState(new Fluid("water"), 8f / 9f);

    public final Fluid fluid;
    /**
     * Returned whatever the position, unlike vanilla, which gives 1 when the same fluid lies
     * above.
     */
    private final float height;

    private FluidState(Fluid fluid, float height) {
        this.fluid = fluid;
        this.height = height;
        fluid.defaultState = this;
    }

    /** isEmpty */
    public boolean func_206888_e() { return this == EMPTY; }

    /** isTagged */
    public boolean func_206884_a(ITag<Fluid> tag) { return tag.func_230235_a_(fluid); }

    /** getActualHeight */
    public float func_215679_a(IBlockReader world, BlockPos pos) { return height; }
}
