// Stand-in for Forge's RegistryObject: a name in a registry; get() gives the object once it is registered.
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistry;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private final ForgeRegistry<?> registry;

    private RegistryObject(ResourceLocation name, ForgeRegistry<?> registry) {
        this.name = name;
        this.registry = registry;
    }

    public static <T> RegistryObject<T> of(ResourceLocation name, ForgeRegistry<?> registry) { return new RegistryObject<>(name, registry); }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        // Looks the name up again on each call, whereas Forge's RegistryObject returns a value it
        // keeps and refreshes after registry events.
        Object value = registry.getValue(name);
        if (value == null) throw new NullPointerException("Registry Object not present: " + name);
        return (T) value;
    }

    public ResourceLocation getId() { return name; }
}
