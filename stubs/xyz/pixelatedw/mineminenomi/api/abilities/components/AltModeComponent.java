// Stand-in for Mine Mine no Mi's AltModeComponent: the mode an ability is switched to.
package xyz.pixelatedw.mineminenomi.api.abilities.components;

import net.minecraft.entity.LivingEntity;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;

public class AltModeComponent<T extends Enum<T>> {
    private final IAbility ability;
    private T mode;

    public AltModeComponent(IAbility ability, T defaultMode) {
        this.ability = ability;
        this.mode = defaultMode;
    }

    public T getCurrentMode() { return mode; }

    public void setMode(LivingEntity entity, T mode) { this.mode = mode; }
}
