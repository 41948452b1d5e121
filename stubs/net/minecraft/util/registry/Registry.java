// Stand-in for Minecraft's Registry: the key of the dimension registry, under which world keys are made.
package net.minecraft.util.registry;

import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;

public abstract class Registry<T> {
    /** WORLD_KEY */
    public static final RegistryKey<Registry<World>> field_239699_ae_ = new RegistryKey<>(new ResourceLocation("minecraft", "dimension"));
}
