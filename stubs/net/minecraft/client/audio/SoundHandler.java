// Stand-in for Minecraft's SoundHandler: plays sounds (Forge's PlaySoundEvent may swap or drop each one), ticks the tickable ones, records what it played.
package net.minecraft.client.audio;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

public class SoundHandler {
    private final List<ISound> playing = new ArrayList<>();
    /** Host side: every sound started, in order. */
    public final List<ISound> played = new ArrayList<>();

    /** play */
    public void func_147682_a(ISound sound) {
        PlaySoundEvent event = new PlaySoundEvent(sound);
        MinecraftForge.EVENT_BUS.post(event);
        ISound result = event.getResultSound();
        if (result == null) return;
        played.add(result);
        playing.add(result);
    }

    /** isPlaying */
    public boolean func_215294_c(ISound sound) { return playing.contains(sound); }

    /** tick: tickable sounds tick and leave when done; a one-shot sound has played after one tick */
    public void func_215289_a(boolean paused) {
        for (ISound s : new ArrayList<>(playing)) {
            if (s instanceof TickableSound) {
                TickableSound t = (TickableSound) s;
                if (!t.func_147667_k()) t.func_73660_a();
                if (t.func_147667_k()) playing.remove(s);
            } else {
                playing.remove(s);
            }
        }
    }

    /** Host side: the sounds playing now. */
    public List<ISound> playing() { return playing; }
}
