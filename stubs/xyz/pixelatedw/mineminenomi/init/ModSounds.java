// Stand-in for Mine Mine no Mi's ModSounds: its sounds, registered.
package xyz.pixelatedw.mineminenomi.init;

import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;
import net.minecraftforge.fml.RegistryObject;
import net.minecraftforge.registries.ForgeRegistries;

public class ModSounds {
    public static final RegistryObject<SoundEvent> EL_THOR_SFX = RegistryObject.of(new ResourceLocation("mineminenomi", "el_thor_sfx"), ForgeRegistries.SOUND_EVENTS);

    static {
        ForgeRegistries.SOUND_EVENTS.register(EL_THOR_SFX.getId(), new SoundEvent(EL_THOR_SFX.getId()));
    }
}
