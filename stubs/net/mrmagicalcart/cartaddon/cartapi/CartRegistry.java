// Stand-in for the cart addon's CartRegistry: the abilities other mods register with it, and its runtime language map.
package net.mrmagicalcart.cartaddon.cartapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;

public class CartRegistry {
    private static final List<AbilityCore<?>> ABILITIES = new ArrayList<>();

    public static void registerAbility(AbilityCore<?> core) { ABILITIES.add(core); }

    public static List<AbilityCore<?>> getRegisteredAbilities() { return ABILITIES; }

    private static final Map<String, String> LANG = new HashMap<>();

    /** The addon's runtime language map: translation key to text. */
    public static Map<String, String> getLangMap() { return LANG; }
}
