// Stand-in for Forge's IForgeRegistry: entries by registry name.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.util.ResourceLocation;

public class IForgeRegistry<V extends IForgeRegistryEntry<?>> {
    private final Map<ResourceLocation, V> entries = new LinkedHashMap<>();

    public void register(V value) {
        if (value.getRegistryName() == null) throw new IllegalStateException("Registry entry without a name: " + value);
        entries.put(value.getRegistryName(), value);
    }

    public V getValue(ResourceLocation id) { return entries.get(id); }

    public boolean containsKey(ResourceLocation id) { return entries.containsKey(id); }
}
