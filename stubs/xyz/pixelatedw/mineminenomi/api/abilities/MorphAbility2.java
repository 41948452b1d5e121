// Stand-in for Mine Mine no Mi's MorphAbility2: a zoan form toggled by its key: morph and stats on start (other forms end), off with a cooldown on stop.
package xyz.pixelatedw.mineminenomi.api.abilities;

import net.minecraft.entity.LivingEntity;
import xyz.pixelatedw.mineminenomi.api.abilities.components.ChangeStatsComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.ContinuousComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.MorphComponent;
import xyz.pixelatedw.mineminenomi.api.morph.MorphInfo;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityDataCapability;

public abstract class MorphAbility2 extends Ability {
    protected final ContinuousComponent continuousComponent = new ContinuousComponent(this);
    protected final ChangeStatsComponent statsComponent = new ChangeStatsComponent(this);
    protected final MorphComponent morphComponent = new MorphComponent(this);

    public MorphAbility2(AbilityCore<?> core) {
        super(core);
        continuousComponent.addStartEvent((entity, ability) -> {
            for (IAbility other : AbilityDataCapability.get(entity).getEquippedAbilities()) {
                if (other != this && other instanceof MorphAbility2) ((MorphAbility2) other).continuousComponent.stopContinuity(entity);
            }
            morphComponent.startMorphing(entity, getTransformation());
            statsComponent.applyModifiers(entity);
        });
        continuousComponent.addEndEvent((entity, ability) -> {
            morphComponent.stopMorphing(entity);
            statsComponent.removeModifiers(entity);
            cooldownComponent.startCooldown(entity, getCooldownTicks());
        });
        addUseEvent((entity, ability) -> {
            if (continuousComponent.isContinuous()) continuousComponent.stopContinuity(entity);
            else continuousComponent.startContinuity(entity);
        });
    }

    public abstract MorphInfo getTransformation();

    public float getCooldownTicks() { return 0F; }

    @Override
    public void tick(LivingEntity entity) {
        super.tick(entity);
        continuousComponent.tick(entity);
    }
}
