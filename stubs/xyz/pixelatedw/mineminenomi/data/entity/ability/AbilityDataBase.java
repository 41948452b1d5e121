// Stand-in for Mine Mine no Mi's AbilityDataBase: holds one entity's equipped and passive abilities.
package xyz.pixelatedw.mineminenomi.data.entity.ability;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;

public class AbilityDataBase implements IAbilityData {
    private final List<IAbility> equipped = new ArrayList<>();
    private final List<IAbility> passives = new ArrayList<>();

    @Override
    public List<IAbility> getEquippedAbilities() { return equipped; }

    @Override
    public List<IAbility> getPassiveAbilities() { return passives; }

    @Override
    public Set<IAbility> getEquippedAndPassiveAbilities() {
        Set<IAbility> all = new LinkedHashSet<>(equipped);
        all.addAll(passives);
        return all;
    }

    @Override
    public List<IAbility> getRawEquippedAbilities() { return equipped; }
}
