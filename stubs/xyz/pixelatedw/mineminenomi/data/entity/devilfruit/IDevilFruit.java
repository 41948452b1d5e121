// Stand-in for Mine Mine no Mi's IDevilFruit: an entity's devil fruit, zoan point and current morph.
package xyz.pixelatedw.mineminenomi.data.entity.devilfruit;

import java.util.Optional;

import net.minecraft.util.ResourceLocation;
import xyz.pixelatedw.mineminenomi.api.morph.MorphInfo;
import xyz.pixelatedw.mineminenomi.items.AkumaNoMiItem;

public interface IDevilFruit {
    boolean hasDevilFruit(AkumaNoMiItem fruit);

    AkumaNoMiItem getDevilFruitItem();

    void setDevilFruit(AkumaNoMiItem fruit);

    String getZoanPoint();

    void setZoanPoint(String point);

    Optional<MorphInfo> getCurrentMorph();

    void setCurrentMorph(MorphInfo morph);

    /** The eaten fruit's registry name, if any. */
    Optional<ResourceLocation> getDevilFruit();

    boolean hasAwakenedFruit();

    void setAwakenedFruit(boolean awakened);
}
