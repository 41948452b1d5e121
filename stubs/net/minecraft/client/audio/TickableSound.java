// Stand-in for Minecraft's TickableSound: a sound that ticks each client tick while it plays, until it finishes itself.
package net.minecraft.client.audio;

import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;

public abstract class TickableSound extends LocatableSound {
    private boolean done;

    protected TickableSound(SoundEvent sound, SoundCategory category) { super(sound.func_187503_a(), category); }

    /** isDonePlaying */
    public boolean func_147667_k() { return done; }

    /** finishPlaying */
    protected final void func_239509_o_() { done = true; }

    /** tick */
    public abstract void func_73660_a();
}
