// Stand-in for Forge's IForgeRegistry: looks an entry up by name.
package net.minecraftforge.registries;

import net.minecraft.util.ResourceLocation;

public interface IForgeRegistry<V extends IForgeRegistryEntry<V>> {
    V getValue(ResourceLocation key);
}
