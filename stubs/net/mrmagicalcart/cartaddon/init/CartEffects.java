// Stand-in for the cart addon's CartEffects: its effects, registered; public fields read by reflection.
package net.mrmagicalcart.cartaddon.init;

import net.minecraft.potion.Effect;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.RegistryObject;
import net.minecraftforge.registries.ForgeRegistries;

public class CartEffects {
    public static final RegistryObject<Effect> FLASH_FREEZE = RegistryObject.of(new ResourceLocation("cartaddon", "flash_freeze"), ForgeRegistries.POTIONS);

    static {
        ForgeRegistries.POTIONS.register(FLASH_FREEZE.getId(), new Effect(FLASH_FREEZE.getId().toString()));
    }
}
