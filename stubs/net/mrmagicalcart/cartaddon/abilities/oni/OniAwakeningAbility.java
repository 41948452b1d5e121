// Stand-in for the cart addon's Oni Awakening: a continuous ability its key toggles, with a cooldown.
package net.mrmagicalcart.cartaddon.abilities.oni;

import net.minecraft.entity.LivingEntity;
import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCategory;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.components.ContinuousComponent;

/**
 * Hands each use to triggerContinuity, and ticks the component after the base tick.
 */
public class OniAwakeningAbility extends Ability {
    public static final AbilityCore<OniAwakeningAbility> INSTANCE = new AbilityCore.Builder<>("Oni Awakening", AbilityCategory.DEVIL_FRUITS, OniAwakeningAbility::new).build();

    protected final ContinuousComponent continuousComponent = new ContinuousComponent(this);

    public OniAwakeningAbility(AbilityCore<OniAwakeningAbility> core) {
        super(core);
        addUseEvent((entity, ability) -> continuousComponent.triggerContinuity(entity));
    }

    @Override
    public void tick(LivingEntity entity) {
        super.tick(entity);
        continuousComponent.tick(entity);
    }
}
