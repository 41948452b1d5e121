// Stand-in for Forge's IForgeRegistry: entries by registry name.
package net.minecraftforge.registries;

import net.minecraft.util.ResourceLocation;

public interface IForgeRegistry<V> {
    /** Registers an entry under its own registry name. */
    void register(V value);

    V getValue(ResourceLocation id);

    boolean containsKey(ResourceLocation id);
}
