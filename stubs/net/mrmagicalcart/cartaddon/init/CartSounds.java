// Stand-in for the cart addon's CartSounds: its sounds, registered.
package net.mrmagicalcart.cartaddon.init;

import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;
import net.minecraftforge.fml.RegistryObject;
import net.minecraftforge.registries.ForgeRegistries;

public class CartSounds {
    public static final RegistryObject<SoundEvent> RAIGO_CHARGING_SFX = RegistryObject.of(new ResourceLocation("cartaddon", "raigo_charging_sfx"), ForgeRegistries.SOUND_EVENTS);

    static {
        ForgeRegistries.SOUND_EVENTS.register(RAIGO_CHARGING_SFX.getId(), new SoundEvent(RAIGO_CHARGING_SFX.getId()));
    }
}
