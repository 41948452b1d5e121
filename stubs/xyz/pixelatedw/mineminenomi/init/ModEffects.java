// Stand-in for Mine Mine no Mi's ModEffects: the effects it registers (vanish: the wearer cannot be seen; frostbite, frozen, movement blocked); public fields read by reflection.
package xyz.pixelatedw.mineminenomi.init;

import net.minecraft.potion.Effect;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.RegistryObject;
import net.minecraftforge.registries.ForgeRegistry;

public class ModEffects {
    public static final RegistryObject<Effect> VANISH = register("vanish");
    public static final RegistryObject<Effect> FROSTBITE = register("frostbite");
    public static final RegistryObject<Effect> FROZEN = register("frozen");
    public static final RegistryObject<Effect> MOVEMENT_BLOCKED = register("movement_blocked");

    private static RegistryObject<Effect> register(String name) {
        ResourceLocation id = new ResourceLocation("mineminenomi", name);
        ForgeRegistry.of(Effect.class).register(id, new Effect(name));
        return RegistryObject.of(id, ForgeRegistry.of(Effect.class));
    }
}
