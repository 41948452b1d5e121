// Stand-in for Mine Mine no Mi's CooldownComponent: ticks left before the ability can be used again.
package xyz.pixelatedw.mineminenomi.api.abilities.components;

import net.minecraft.entity.LivingEntity;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityDescriptionLine;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;

public class CooldownComponent extends AbilityComponent {
    private final IAbility ability;
    private float cooldown;

    public CooldownComponent(IAbility ability) { this.ability = ability; }

    public void startCooldown(LivingEntity entity, float ticks) { cooldown = ticks; }

    public boolean isOnCooldown() { return cooldown > 0F; }

    public float getCooldown() { return cooldown; }

    public void tick() {
        if (cooldown > 0F) cooldown--;
    }

    @Override
    public IAbility getAbility() { return ability; }

    /** The cooldown line of a tooltip, in seconds. */
    public static AbilityDescriptionLine getTooltip(float seconds) { return new AbilityDescriptionLine("Cooldown: " + seconds + " seconds"); }
}
