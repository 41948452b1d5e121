// Stand-in for the cart addon's CartRegistry: the abilities other mods register with it.
package net.mrmagicalcart.cartaddon.cartapi;

import java.util.ArrayList;
import java.util.List;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;

public class CartRegistry {
    private static final List<AbilityCore<?>> ABILITIES = new ArrayList<>();

    public static void registerAbility(AbilityCore<?> core) { ABILITIES.add(core); }

    public static List<AbilityCore<?>> getRegisteredAbilities() { return ABILITIES; }
}
