// Stand-in for the cart addon's Ratatoskr Heavy Point: morphs its user into the Ratatoskr heavy form (zoan point ratatoskr_heavy).
package net.mrmagicalcart.cartaddon.abilities.risuratatoskr;

import net.minecraft.util.ResourceLocation;
import net.mrmagicalcart.cartaddon.init.CartAbilities;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCategory;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityType;
import xyz.pixelatedw.mineminenomi.api.abilities.MorphAbility2;
import xyz.pixelatedw.mineminenomi.api.morph.MorphInfo;
import xyz.pixelatedw.mineminenomi.items.AkumaNoMiItem;

/**
 * Every instance returns one shared MorphInfo, whose form ratatoskr_heavy differs from the core id
 * ratatoskr_heavy_point and whose fruit is read from CartAbilities on each call.
 */
public class RatatoskrHeavyPointAbility extends MorphAbility2 {
    public static final AbilityCore<RatatoskrHeavyPointAbility> INSTANCE =
            new AbilityCore.Builder<>("Ratatoskr Heavy Point", "ratatoskr_heavy_point", AbilityCategory.DEVIL_FRUITS, AbilityType.ACTION, RatatoskrHeavyPointAbility::new)
                    .setIcon(new ResourceLocation("cartaddon", "textures/abilities/ratatoskr_heavy_point.png"))
                    .build();

    private static final MorphInfo HEAVY = new MorphInfo() {
        @Override public String getForm() { return "ratatoskr_heavy"; }
        @Override public String getDisplayName() { return "Ratatoskr Heavy Point"; }
        @Override public AkumaNoMiItem getDevilFruit() { return CartAbilities.RISU_RISU_NO_MI_MODEL_RAGNIR; }
    };

    public RatatoskrHeavyPointAbility(AbilityCore<? extends RatatoskrHeavyPointAbility> core) { super(core); }

    @Override
    public MorphInfo getTransformation() { return HEAVY; }
}
