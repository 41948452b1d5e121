// Stand-in for the cart addon's CartAbilities: its Uo Uo no Mi, Model: Seiryu fruit and the fruit's abilities, and its Ragnir fruit (registered as an item).
package net.mrmagicalcart.cartaddon.init;

import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import net.mrmagicalcart.cartaddon.abilities.risuratatoskr.RatatoskrHeavyPointAbility;
import net.mrmagicalcart.cartaddon.abilities.seiryu.SeiryuPointAbility;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.enums.FruitType;
import xyz.pixelatedw.mineminenomi.items.AkumaNoMiItem;

public class CartAbilities {
    public static final AkumaNoMiItem UO_UO_NO_MI_MODEL_SEIRYU = new AkumaNoMiItem("Uo Uo no Mi, Model: Seiryu", 3, FruitType.MYTHICAL_ZOAN,
            new AbilityCore<?>[] {SeiryuPointAbility.FLY_POINT, SeiryuPointAbility.HEAVY_POINT});
    public static final AkumaNoMiItem RISU_RISU_NO_MI_MODEL_RAGNIR = new AkumaNoMiItem("Risu Risu no Mi, Model: Ragnir", 3, FruitType.MYTHICAL_ZOAN,
            new AbilityCore<?>[] {RatatoskrHeavyPointAbility.INSTANCE});

    static {
        ForgeRegistries.ITEMS.register(new ResourceLocation("cartaddon", "risu_risu_no_mi_model_ragnir"), RISU_RISU_NO_MI_MODEL_RAGNIR);
    }
}
