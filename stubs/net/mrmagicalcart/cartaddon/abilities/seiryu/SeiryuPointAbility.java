// Stand-in for the cart addon's Seiryu point abilities: each morphs its user into one Seiryu form (zoan point seiryu_fly_point or seiryu_heavy_point).
package net.mrmagicalcart.cartaddon.abilities.seiryu;

import net.minecraft.util.ResourceLocation;
import net.mrmagicalcart.cartaddon.init.CartAbilities;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCategory;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityType;
import xyz.pixelatedw.mineminenomi.api.abilities.MorphAbility2;
import xyz.pixelatedw.mineminenomi.api.morph.MorphInfo;
import xyz.pixelatedw.mineminenomi.items.AkumaNoMiItem;

/**
 * Two cores share this class; each instance builds its own MorphInfo from its core, so the form is
 * the core's id, and the icon path is built from that id too.
 */
public class SeiryuPointAbility extends MorphAbility2 {
    public static final AbilityCore<SeiryuPointAbility> FLY_POINT = core("Seiryu Fly Point", "seiryu_fly_point");
    public static final AbilityCore<SeiryuPointAbility> HEAVY_POINT = core("Seiryu Heavy Point", "seiryu_heavy_point");

    private final MorphInfo morph;

    public SeiryuPointAbility(AbilityCore<SeiryuPointAbility> core) {
        super(core);
        String form = core.getId();
        String name = core.getName();
        this.morph = new MorphInfo() {
            @Override public String getForm() { return form; }
            @Override public String getDisplayName() { return name; }
            @Override public AkumaNoMiItem getDevilFruit() { return CartAbilities.UO_UO_NO_MI_MODEL_SEIRYU; }
        };
    }

    private static AbilityCore<SeiryuPointAbility> core(String name, String id) {
        return new AbilityCore.Builder<>(name, id, AbilityCategory.DEVIL_FRUITS, AbilityType.ACTION, SeiryuPointAbility::new)
                .setIcon(new ResourceLocation("cartaddon", "textures/abilities/" + id + ".png"))
                .build();
    }

    @Override
    public MorphInfo getTransformation() { return morph; }
}
