// Stand-in for Mine Mine no Mi's CooldownComponent: ticks left before the ability can be used again.
package xyz.pixelatedw.mineminenomi.api.abilities.components;

import net.minecraft.entity.LivingEntity;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;

public class CooldownComponent {
    private final IAbility ability;
    private float cooldown;

    public CooldownComponent(IAbility ability) { this.ability = ability; }

    public void startCooldown(LivingEntity entity, float ticks) { cooldown = ticks; }

    public boolean isOnCooldown() { return cooldown > 0F; }

    public float getCooldown() { return cooldown; }

    public void tick() {
        if (cooldown > 0F) cooldown--;
    }
}
