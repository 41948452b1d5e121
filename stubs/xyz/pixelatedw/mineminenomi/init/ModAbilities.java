// Stand-in for Mine Mine no Mi's ModAbilities: the fruits the mods name (Goro Goro no Mi), registered as items.
package xyz.pixelatedw.mineminenomi.init;

import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.enums.FruitType;
import xyz.pixelatedw.mineminenomi.items.AkumaNoMiItem;

public class ModAbilities {
    public static final AkumaNoMiItem GORO_GORO_NO_MI = new AkumaNoMiItem("Goro Goro no Mi", 3, FruitType.LOGIA, new AbilityCore<?>[0]);

    static {
        ForgeRegistries.ITEMS.register(new ResourceLocation("mineminenomi", "goro_goro_no_mi"), GORO_GORO_NO_MI);
    }

    /** Loading this class registers the fruits. */
    public static void registerFruits() {}
}
