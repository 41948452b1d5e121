// Stand-in for Minecraft's SoundEvents: the vanilla sounds the code plays.
package net.minecraft.util;

public class SoundEvents {
    /** WEATHER_RAIN */
    public static final SoundEvent field_187918_gr = new SoundEvent(new ResourceLocation("minecraft", "weather.rain"));
}
