// Stand-in for Forge's ForgeMod: the attributes Forge adds.
package net.minecraftforge.common;

import net.minecraft.entity.ai.attributes.Attribute;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.RegistryObject;
import net.minecraftforge.registries.ForgeRegistries;

public class ForgeMod {
    public static final RegistryObject<Attribute> REACH_DISTANCE = RegistryObject.of(new ResourceLocation("forge", "reach_distance"), ForgeRegistries.ATTRIBUTES);

    static {
        // Unbounded; Forge uses a RangedAttribute from 0 to 1024.
        ForgeRegistries.ATTRIBUTES.register(REACH_DISTANCE.getId(), new Attribute("forge.reachDistance", 5.0D));
    }
}
