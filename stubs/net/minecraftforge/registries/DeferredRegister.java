// Stand-in for Forge's DeferredRegister: entries made and registered when the registry event reaches the mod bus.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.util.ResourceLocation;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.RegistryObject;

/**
 * Keeps suppliers by name and, when a Register event for its own registry reaches the given bus,
 * calls each in insertion order and registers the results.
 */
@SuppressWarnings("rawtypes")
public class DeferredRegister<T extends IForgeRegistryEntry> {
    private final ForgeRegistry<T> registry;
    private final String modid;
    private final Map<ResourceLocation, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(ForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <B extends IForgeRegistryEntry> DeferredRegister<B> create(ForgeRegistry<B> registry, String modid) { return new DeferredRegister<>(registry, modid); }

    public static <B extends IForgeRegistryEntry> DeferredRegister<B> create(Class<B> type, String modid) { return new DeferredRegister<>(ForgeRegistry.of(type), modid); }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        ResourceLocation id = new ResourceLocation(modid, name);
        entries.put(id, supplier);
        return RegistryObject.of(id, registry);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void register(IEventBus bus) {
        bus.addListener(EventPriority.NORMAL, false, RegistryEvent.Register.class, event -> {
            if (((RegistryEvent.Register) event).getRegistry() != registry) return;
            for (Map.Entry<ResourceLocation, Supplier<? extends T>> e : entries.entrySet()) registry.register(e.getKey(), e.getValue().get());
        });
    }
}
