// Stand-in for Minecraft's EntityType: an entity kind, named after its class (one per class).
package net.minecraft.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.util.ResourceLocation;

public class EntityType<T extends Entity> {
    private static final Map<Class<?>, EntityType<?>> BY_CLASS = new ConcurrentHashMap<>();
    private final ResourceLocation id;

    private EntityType(ResourceLocation id) { this.id = id; }

    /** Host side: the kind of entities of this class ("ServerPlayerEntity" becomes minecraft:server_player). */
    public static EntityType<?> of(Class<?> type) {
        return BY_CLASS.computeIfAbsent(type, c -> new EntityType<>(new ResourceLocation("minecraft",
                c.getSimpleName().replaceAll("Entity$", "").replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase())));
    }

    public ResourceLocation getRegistryName() { return id; }
}
