// Stand-in for Forge's ForgeRegistry: one registry per object type, names to objects; public so reflection can call getValue.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.ResourceLocation;

@SuppressWarnings("rawtypes")
public class ForgeRegistry<V extends IForgeRegistryEntry> implements IForgeRegistry<V> {
    private static final Map<Class<?>, ForgeRegistry<?>> BY_TYPE = new LinkedHashMap<>();
    private final Map<ResourceLocation, V> entries = new LinkedHashMap<>();
    private final Class<V> type;

    private ForgeRegistry(Class<V> type) { this.type = type; }

    /** Host side: the registry of this type, made on first use. */
    @SuppressWarnings("unchecked")
    public static synchronized <V extends IForgeRegistryEntry> ForgeRegistry<V> of(Class<V> type) {
        return (ForgeRegistry<V>) BY_TYPE.computeIfAbsent(type, t -> new ForgeRegistry<>(type));
    }

    /** Host side: every registry, in the order they were made. */
    public static synchronized List<ForgeRegistry<?>> all() { return new ArrayList<>(BY_TYPE.values()); }

    /** Host side: the type of the entries. */
    public Class<V> type() { return type; }

    /** Registers under the given name, which an unnamed entry takes as its registry name. */
    public void register(ResourceLocation name, V value) {
        if (entries.containsKey(name)) throw new IllegalArgumentException("Duplicate registration " + name);
        if (value instanceof ForgeRegistryEntry && ((ForgeRegistryEntry<?>) value).getRegistryName() == null) {
            ((ForgeRegistryEntry<?>) value).setRegistryName(name.func_110624_b(), name.func_110623_a());
        }
        entries.put(name, value);
    }

    @Override
    public void register(V value) {
        ResourceLocation name = ((IForgeRegistryEntry<?>) value).getRegistryName();
        if (name == null) throw new IllegalStateException("Registry entry without a name: " + value);
        register(name, value);
    }

    @Override
    public boolean containsKey(ResourceLocation id) { return entries.containsKey(id); }

    @Override
    public V getValue(ResourceLocation name) { return entries.get(name); }

    public ResourceLocation getKey(V value) {
        for (Map.Entry<ResourceLocation, V> e : entries.entrySet()) if (e.getValue() == value) return e.getKey();
        return null;
    }
}
