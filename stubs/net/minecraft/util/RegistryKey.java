// Stand-in for Minecraft's RegistryKey: the key of a dimension.
package net.minecraft.util;

public class RegistryKey<T> {
    private final ResourceLocation location;

    public RegistryKey(ResourceLocation location) { this.location = location; }

    /** getLocation */
    public ResourceLocation func_240901_a_() { return location; }

    @Override
    public String toString() { return "ResourceKey[" + location + "]"; }
}
