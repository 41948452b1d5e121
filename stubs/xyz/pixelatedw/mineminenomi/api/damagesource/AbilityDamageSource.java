// Stand-in for Mine Mine no Mi's AbilityDamageSource: damage dealt by an entity through an ability.
package xyz.pixelatedw.mineminenomi.api.damagesource;

import net.minecraft.entity.Entity;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.init.ModDamageSource;

public class AbilityDamageSource extends ModDamageSource {
    private final Entity source;
    private final AbilityCore<?> ability;

    public AbilityDamageSource(String damageType, Entity source, AbilityCore<?> ability) {
        super(damageType);
        this.source = source;
        this.ability = ability;
    }

    public AbilityCore<?> getAbilityCore() { return ability; }

    @Override
    public Entity func_76364_f() { return source; }

    @Override
    public Entity func_76346_g() { return source; }
}
