// Stand-in for Forge's ForgeRegistryEntry: an object with its registry name.
package net.minecraftforge.registries;

import net.minecraft.util.ResourceLocation;

/**
 * setRegistryName replaces any earlier name, where Forge throws.
 */
public class ForgeRegistryEntry<V> implements IForgeRegistryEntry<V> {
    private ResourceLocation registryName;

    @SuppressWarnings("unchecked")
    public final V setRegistryName(String namespace, String path) {
        registryName = new ResourceLocation(namespace, path);
        return (V) this;
    }

    @Override
    public ResourceLocation getRegistryName() { return registryName; }
}
