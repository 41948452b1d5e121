// Stand-in for Minecraft's RegistryKey: the key of a dimension.
package net.minecraft.util;

public class RegistryKey<T> {
    private final ResourceLocation location;

    public RegistryKey(ResourceLocation location) { this.location = location; }

    /** getLocation */
    public ResourceLocation func_240901_a_() { return location; }

    @Override
    public String toString() { return "ResourceKey[" + location + "]"; }

    /** getOrCreateKey: the key of a location inside a registry (only the location matters here) */
    public static <T> RegistryKey<T> func_240903_a_(RegistryKey<? extends net.minecraft.util.registry.Registry<T>> registry, ResourceLocation location) {
        return new RegistryKey<>(location);
    }
}
