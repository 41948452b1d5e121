// Stand-in for Mine Mine no Mi's ChargeComponent: an ability charged over a number of ticks.
package xyz.pixelatedw.mineminenomi.api.abilities.components;

import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;

public class ChargeComponent extends AbilityComponent {
    private final IAbility ability;
    private float maxChargeTime;
    private float chargeTime;

    public ChargeComponent(IAbility ability) { this.ability = ability; }

    @Override
    public IAbility getAbility() { return ability; }

    public void startCharging(float maxTicks) {
        maxChargeTime = maxTicks;
        chargeTime = 0F;
    }

    /** One tick of charging, up to the full charge. */
    public void tick() { chargeTime = Math.min(maxChargeTime, chargeTime + 1F); }

    /** How far the charge is, from 0 to 1. */
    public float getChargePercentage() { return maxChargeTime <= 0F ? 0F : chargeTime / maxChargeTime; }
}
