// Stand-in for Minecraft's SPlaySoundEffectPacket: tells a client to play a sound at a point.
package net.minecraft.network.play.server;

import net.minecraft.network.IPacket;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;

public class SPlaySoundEffectPacket implements IPacket<Object> {
    private final SoundEvent sound;
    private final SoundCategory category;
    private final double x, y, z;
    private final float volume, pitch;

    /**
     * Exact coordinates here; Minecraft keeps each as (int)(x * 8), so 1.3 becomes 1.25.
     */
    public SPlaySoundEffectPacket(SoundEvent sound, SoundCategory category, double x, double y, double z, float volume, float pitch) {
        this.sound = sound;
        this.category = category;
        this.x = x;
        this.y = y;
        this.z = z;
        this.volume = volume;
        this.pitch = pitch;
    }

    /** getSound */
    public SoundEvent func_186978_a() { return sound; }

    @Override
    public String toString() { return "sound " + sound + " " + category + " at " + x + " " + y + " " + z + " volume " + volume + " pitch " + pitch; }
}
