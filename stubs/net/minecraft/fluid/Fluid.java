// Stand-in for Minecraft's Fluid: a kind of fluid, by name, with its default state.
package net.minecraft.fluid;

public class Fluid {
    public final String name;
    FluidState defaultState;

    public Fluid(String name) { this.name = name; }

    /** getDefaultState */
    public FluidState func_207188_f() { return defaultState; }

    @Override
    public String toString() { return name; }
}
