// Stand-in for Mine Mine no Mi's ModRegistries: its own registries (morphs by id).
package xyz.pixelatedw.mineminenomi.api;

import net.minecraftforge.registries.ForgeRegistry;
import xyz.pixelatedw.mineminenomi.api.morph.MorphInfo;

public class ModRegistries {
    public static final ForgeRegistry<MorphInfo> MORPHS = ForgeRegistry.of(MorphInfo.class);
}
