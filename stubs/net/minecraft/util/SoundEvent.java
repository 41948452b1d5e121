// Stand-in for Minecraft's SoundEvent: a sound, by id.
package net.minecraft.util;

public class SoundEvent extends net.minecraftforge.registries.ForgeRegistryEntry<SoundEvent> {
    private final ResourceLocation name;

    public SoundEvent(ResourceLocation name) { this.name = name; }

    /** getName */
    public ResourceLocation func_187503_a() { return name; }

    @Override
    public String toString() { return name.toString(); }
}
