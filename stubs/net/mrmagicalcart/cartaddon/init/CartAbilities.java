// Stand-in for the cart addon's CartAbilities: its Uo Uo no Mi, Model: Seiryu fruit and the fruit's abilities.
package net.mrmagicalcart.cartaddon.init;

import net.mrmagicalcart.cartaddon.abilities.seiryu.SeiryuPointAbility;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.enums.FruitType;
import xyz.pixelatedw.mineminenomi.items.AkumaNoMiItem;

public class CartAbilities {
    public static final AkumaNoMiItem UO_UO_NO_MI_MODEL_SEIRYU = new AkumaNoMiItem("Uo Uo no Mi, Model: Seiryu", 3, FruitType.MYTHICAL_ZOAN,
            new AbilityCore<?>[] {SeiryuPointAbility.FLY_POINT, SeiryuPointAbility.HEAVY_POINT});
}
