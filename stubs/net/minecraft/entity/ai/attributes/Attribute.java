// Stand-in for Minecraft's Attribute: a named stat with the base value a new instance starts from.
package net.minecraft.entity.ai.attributes;

import net.minecraftforge.registries.ForgeRegistryEntry;

public class Attribute extends ForgeRegistryEntry<Attribute> {
    private final String name;
    private final double defaultValue;

    public Attribute(String name, double defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    /** getDefaultValue */
    public double func_111110_b() { return defaultValue; }

    /** getAttributeName */
    public String func_233754_c_() { return name; }
}
