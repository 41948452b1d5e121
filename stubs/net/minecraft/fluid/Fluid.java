// Stand-in for Minecraft's Fluid: a fluid and its default state.
package net.minecraft.fluid;

public class Fluid {
    private final FluidState defaultState;

    public Fluid(FluidState defaultState) { this.defaultState = defaultState; }

    /** getDefaultState */
    public FluidState func_207188_f() { return defaultState; }
}
