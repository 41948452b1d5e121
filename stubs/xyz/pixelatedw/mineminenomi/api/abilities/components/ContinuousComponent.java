// Stand-in for Mine Mine no Mi's ContinuousComponent: an ability kept on until stopped, with start, tick and end events.
package xyz.pixelatedw.mineminenomi.api.abilities.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.LivingEntity;
import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityDescriptionLine;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;

public class ContinuousComponent extends AbilityComponent {
    private final IAbility ability;
    private final List<Ability.IOnTick> startEvents = new ArrayList<>();
    private final List<Ability.IOnTick> tickEvents = new ArrayList<>();
    private final List<Ability.IOnTick> endEvents = new ArrayList<>();
    private boolean continuous;

    public ContinuousComponent(IAbility ability) { this.ability = ability; }

    public void addStartEvent(Ability.IOnTick event) { startEvents.add(event); }

    public void addTickEvent(Ability.IOnTick event) { tickEvents.add(event); }

    public void addEndEvent(Ability.IOnTick event) { endEvents.add(event); }

    public boolean isContinuous() { return continuous; }

    public void startContinuity(LivingEntity entity) {
        if (continuous) return;
        continuous = true;
        for (Ability.IOnTick e : startEvents) e.onTick(entity, ability);
    }

    public void stopContinuity(LivingEntity entity) {
        if (!continuous) return;
        continuous = false;
        for (Ability.IOnTick e : endEvents) e.onTick(entity, ability);
    }

    public void tick(LivingEntity entity) {
        if (continuous && threshold > 0F && ++continueTime >= threshold) stopContinuity(entity);
        for (Ability.IOnTick e : new ArrayList<>(tickEvents)) {
            if (continuous) e.onTick(entity, ability);
        }
    }

    /** Starts the ability, or stops it when it is on. */
    public void triggerContinuity(LivingEntity entity) {
        if (!continuous) threshold = 0F;
        if (continuous) stopContinuity(entity);
        else startContinuity(entity);
    }

    @Override
    public IAbility getAbility() { return ability; }

    private float threshold;
    private int continueTime;

    /** Starts it when off, to stop by itself after threshold ticks (0: no limit); stops it when on. */
    public void triggerContinuity(LivingEntity entity, float threshold) {
        if (continuous) {
            stopContinuity(entity);
            return;
        }
        this.continueTime = 0;
        startContinuity(entity);
        this.threshold = threshold;
    }

    public static AbilityDescriptionLine getTooltip() { return new AbilityDescriptionLine("Continuous"); }
}
