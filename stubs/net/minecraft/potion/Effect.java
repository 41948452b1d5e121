// Stand-in for Minecraft's Effect: a potion effect type.
package net.minecraft.potion;

public class Effect extends net.minecraftforge.registries.ForgeRegistryEntry<Effect> {
    private final String name;

    public Effect(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
