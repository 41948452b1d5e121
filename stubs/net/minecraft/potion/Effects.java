// Stand-in for Minecraft's Effects: the vanilla effects the mods name.
package net.minecraft.potion;

public class Effects {
    /** JUMP_BOOST */
    public static final Effect field_76430_j = new Effect("jump_boost");
    /** SLOWNESS */
    public static final Effect field_76421_d = new Effect("slowness");
}
