// Stand-in for the cart addon's ReworkedElThorAbility: its El Thor ability core and thunder colours.
package net.mrmagicalcart.cartaddon.abilities.goroextra;

import java.awt.Color;

import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCategory;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;

/**
 * Holds only a core and two colours, with no behaviour.
 */
public class ReworkedElThorAbility extends Ability {
    public static final Color BLUE_THUNDER = new Color(70, 130, 255);
    public static final Color YELLOW_THUNDER = new Color(255, 235, 35);
    public static final AbilityCore<ReworkedElThorAbility> INSTANCE = new AbilityCore.Builder<>("El Thor", AbilityCategory.DEVIL_FRUITS, ReworkedElThorAbility::new).build();

    public ReworkedElThorAbility(AbilityCore<ReworkedElThorAbility> core) { super(core); }
}
