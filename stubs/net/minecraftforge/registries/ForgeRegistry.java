// Stand-in for Forge's ForgeRegistry: one registry per object type, names to objects; public so reflection can call getValue.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.ResourceLocation;

public class ForgeRegistry<V> {
    private static final Map<Class<?>, ForgeRegistry<?>> BY_TYPE = new LinkedHashMap<>();
    private final Map<ResourceLocation, V> entries = new LinkedHashMap<>();

    private ForgeRegistry() {}

    /** Host side: the registry of this type, made on first use. */
    @SuppressWarnings("unchecked")
    public static synchronized <V> ForgeRegistry<V> of(Class<V> type) {
        return (ForgeRegistry<V>) BY_TYPE.computeIfAbsent(type, t -> IForgeRegistryEntry.class.isAssignableFrom(t) ? new Entries() : new ForgeRegistry<>());
    }

    /** Host side: every registry, in the order they were made. */
    public static synchronized List<ForgeRegistry<?>> all() { return new ArrayList<>(BY_TYPE.values()); }

    public void register(ResourceLocation name, V value) {
        if (entries.containsKey(name)) throw new IllegalArgumentException("Duplicate registration " + name);
        entries.put(name, value);
    }

    public V getValue(ResourceLocation name) { return entries.get(name); }

    public ResourceLocation getKey(V value) {
        for (Map.Entry<ResourceLocation, V> e : entries.entrySet()) if (e.getValue() == value) return e.getKey();
        return null;
    }

    /** A registry of IForgeRegistryEntry objects, which is also an IForgeRegistry. */
    static final class Entries<V extends IForgeRegistryEntry<V>> extends ForgeRegistry<V> implements IForgeRegistry<V> {}
}
