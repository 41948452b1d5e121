// Stand-in for Mine Mine no Mi's ModEffects: the effects it adds, registered; public fields read by reflection.
package xyz.pixelatedw.mineminenomi.init;

import net.minecraft.potion.Effect;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.RegistryObject;
import net.minecraftforge.registries.ForgeRegistries;

public class ModEffects {
    public static final RegistryObject<Effect> FROSTBITE = register("frostbite");
    public static final RegistryObject<Effect> FROZEN = register("frozen");
    public static final RegistryObject<Effect> MOVEMENT_BLOCKED = register("movement_blocked");

    private static RegistryObject<Effect> register(String name) {
        ResourceLocation id = new ResourceLocation("mineminenomi", name);
        ForgeRegistries.POTIONS.register(id, new Effect(id.toString()));
        return RegistryObject.of(id, ForgeRegistries.POTIONS);
    }
}
