// Stand-in for Minecraft's Fluid: a kind of fluid, by name.
package net.minecraft.fluid;

public class Fluid {
    public final String name;

    public Fluid(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
