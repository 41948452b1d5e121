// Stand-in for Minecraft's SimpleSound: a sound played once (or repeated) with the values given.
package net.minecraft.client.audio;

import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;

public class SimpleSound extends LocatableSound {
    public SimpleSound(ResourceLocation sound, SoundCategory category, float volume, float pitch, boolean repeat, int repeatDelay,
            ISound.AttenuationType attenuation, double x, double y, double z, boolean global) {
        super(sound, category);
        field_147662_b = volume;
        field_147663_c = pitch;
        field_147659_g = repeat;
        field_147665_h = repeatDelay;
        field_147666_i = attenuation;
        field_147660_d = x;
        field_147661_e = y;
        field_147658_f = z;
        field_217862_m = global;
    }
}
