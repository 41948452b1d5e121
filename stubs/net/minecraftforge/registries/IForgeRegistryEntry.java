// Stand-in for Forge's IForgeRegistryEntry: what a registry holds.
package net.minecraftforge.registries;

public interface IForgeRegistryEntry<V> {}
