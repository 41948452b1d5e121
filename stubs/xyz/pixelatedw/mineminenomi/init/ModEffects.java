// Stand-in for Mine Mine no Mi's ModEffects: the effects it registers (vanish: the wearer cannot be seen).
package xyz.pixelatedw.mineminenomi.init;

import net.minecraft.potion.Effect;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.RegistryObject;
import net.minecraftforge.registries.ForgeRegistry;

public class ModEffects {
    public static final RegistryObject<Effect> VANISH = register("vanish");

    private static RegistryObject<Effect> register(String name) {
        ResourceLocation id = new ResourceLocation("mineminenomi", name);
        ForgeRegistry.of(Effect.class).register(id, new Effect(name));
        return RegistryObject.of(id, ForgeRegistry.of(Effect.class));
    }
}
