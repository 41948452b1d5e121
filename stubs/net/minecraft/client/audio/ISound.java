// Stand-in for Minecraft's ISound: a sound to play: its id, place and how it fades with distance.
package net.minecraft.client.audio;

import net.minecraft.util.ResourceLocation;

public interface ISound {
    enum AttenuationType { NONE, LINEAR }

    /** getSoundLocation */
    ResourceLocation func_147650_b();

    /** getX, getY, getZ */
    double func_147649_g();
    double func_147654_h();
    double func_147651_i();

    /** isGlobal: relative to the listener */
    boolean func_211503_n();
}
