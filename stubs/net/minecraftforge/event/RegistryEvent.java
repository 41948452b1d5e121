// Stand-in for Forge's RegistryEvent: Register<T> hands a mod the registry for T.
package net.minecraftforge.event;

import java.lang.reflect.Type;

import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.registries.IForgeRegistry;

public class RegistryEvent<T> extends GenericEvent<T> {
    RegistryEvent(Type type) { super(type); }

    public static class Register<T> extends RegistryEvent<T> {
        private final IForgeRegistry<?> registry;

        /** type: the registry's entry type as a listener declares it (e.g. Item.class, or IRecipeSerializer<?>). */
        public Register(Type type, IForgeRegistry<?> registry) {
            super(type);
            this.registry = registry;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        public IForgeRegistry getRegistry() { return registry; }
    }
}
