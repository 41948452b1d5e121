// Stand-in for Minecraft's LocatableSound: a sound's id, category, volume, pitch, place, repeat and attenuation.
package net.minecraft.client.audio;

import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;

public abstract class LocatableSound implements ISound {
    protected final ResourceLocation sound;
    public final SoundCategory category;
    /** volume, pitch */
    protected float field_147662_b = 1.0F, field_147663_c = 1.0F;
    /** x, y, z */
    protected double field_147660_d, field_147661_e, field_147658_f;
    /** repeat */
    protected boolean field_147659_g;
    /** repeatDelay */
    protected int field_147665_h;
    /** attenuationType */
    protected ISound.AttenuationType field_147666_i = ISound.AttenuationType.LINEAR;
    /** global: relative to the listener */
    protected boolean field_217862_m;

    protected LocatableSound(ResourceLocation sound, SoundCategory category) {
        this.sound = sound;
        this.category = category;
    }

    @Override public ResourceLocation func_147650_b() { return sound; }
    @Override public double func_147649_g() { return field_147660_d; }
    @Override public double func_147654_h() { return field_147661_e; }
    @Override public double func_147651_i() { return field_147658_f; }
    @Override public boolean func_211503_n() { return field_217862_m; }

    /** Host side: the volume now. */
    public float volume() { return field_147662_b; }
}
