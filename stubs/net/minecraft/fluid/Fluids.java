// Stand-in for Minecraft's Fluids: the empty fluid and water.
package net.minecraft.fluid;

public class Fluids {
    /** EMPTY */
    public static final Fluid field_204541_a = FluidState.EMPTY.fluid;
}
