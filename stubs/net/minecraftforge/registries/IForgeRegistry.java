// Stand-in for Forge's IForgeRegistry: entries by registry name.
package net.minecraftforge.registries;

import net.minecraft.util.ResourceLocation;

@SuppressWarnings("rawtypes")
public interface IForgeRegistry<V extends IForgeRegistryEntry> {
    /** Registers an entry under its own registry name. */
    void register(V value);

    V getValue(ResourceLocation id);

    boolean containsKey(ResourceLocation id);
}
