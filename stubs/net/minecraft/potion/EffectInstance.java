// Stand-in for Minecraft's EffectInstance: an effect with its remaining duration and amplifier.
package net.minecraft.potion;

public class EffectInstance {
    private final Effect effect;
    private int duration;
    private final int amplifier;

    public EffectInstance(Effect effect, int duration, int amplifier, boolean ambient, boolean showParticles, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public EffectInstance(Effect effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true, true); }

    /** getPotion */
    public Effect func_188419_a() { return effect; }

    /** getDuration */
    public int func_76459_b() { return duration; }

    /** getAmplifier */
    public int func_76458_c() { return amplifier; }

    /** tick: counts the duration down; false once it has run out */
    public boolean func_76455_a() { return --duration > 0; }

    public EffectInstance(Effect effect, int duration, int amplifier, boolean ambient, boolean showParticles) {
        this(effect, duration, amplifier, ambient, showParticles, showParticles);
    }
}
