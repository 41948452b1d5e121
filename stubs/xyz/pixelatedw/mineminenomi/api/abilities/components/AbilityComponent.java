// Stand-in for Mine Mine no Mi's AbilityComponent: a part of an ability that knows its ability.
package xyz.pixelatedw.mineminenomi.api.abilities.components;

import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;

public abstract class AbilityComponent {
    public abstract IAbility getAbility();
}
