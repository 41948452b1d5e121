// Stand-in for Mine Mine no Mi's IAbilityData: the abilities an entity has on its bar and its passives.
package xyz.pixelatedw.mineminenomi.data.entity.ability;

import java.util.List;
import java.util.Set;

import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;

public interface IAbilityData {
    List<IAbility> getEquippedAbilities();

    List<IAbility> getPassiveAbilities();

    Set<IAbility> getEquippedAndPassiveAbilities();

    /** The equipped abilities as stored (the list itself). */
    List<IAbility> getRawEquippedAbilities();
}
