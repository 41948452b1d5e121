// Stand-in for the cart addon's RaidSuitAbility: the Modified Human's Raid Suit, a continuous ability with one mode per suit colour.
package net.mrmagicalcart.cartaddon.abilities.modifiedhuman;

import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCategory;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.components.AltModeComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.ContinuousComponent;

/**
 * Defines five modes, starts in STEALTH_BLACK, and exposes its mode and continuity components
 * publicly.
 */
public class RaidSuitAbility extends Ability {
    public static final AbilityCore<RaidSuitAbility> INSTANCE = new AbilityCore.Builder<>("Raid Suit", AbilityCategory.DEVIL_FRUITS, RaidSuitAbility::new).build();

    public enum Mode { STEALTH_BLACK, POISON_PINK, SPARKLING_RED, ELECTRIC_SHOCK_BLUE, WINCH_GREEN }

    public final AltModeComponent<Mode> altModeComponent = new AltModeComponent<>(this, Mode.STEALTH_BLACK);
    public final ContinuousComponent continuousComponent = new ContinuousComponent(this);

    public RaidSuitAbility(AbilityCore<RaidSuitAbility> core) { super(core); }
}
