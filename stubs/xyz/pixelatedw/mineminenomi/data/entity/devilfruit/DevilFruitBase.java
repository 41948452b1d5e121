// Stand-in for Mine Mine no Mi's DevilFruitBase: holds one entity's devil fruit, zoan point and morph.
package xyz.pixelatedw.mineminenomi.data.entity.devilfruit;

import java.util.Optional;

import net.minecraft.util.ResourceLocation;
import xyz.pixelatedw.mineminenomi.api.morph.MorphInfo;
import xyz.pixelatedw.mineminenomi.items.AkumaNoMiItem;

public class DevilFruitBase implements IDevilFruit {
    private AkumaNoMiItem fruit;
    private String zoanPoint = "";
    private MorphInfo morph;

    @Override
    public boolean hasDevilFruit(AkumaNoMiItem item) { return fruit != null && fruit == item; }

    @Override
    public AkumaNoMiItem getDevilFruitItem() { return fruit; }

    @Override
    public void setDevilFruit(AkumaNoMiItem fruit) { this.fruit = fruit; }

    @Override
    public String getZoanPoint() { return zoanPoint; }

    @Override
    public void setZoanPoint(String point) { this.zoanPoint = point; }

    @Override
    public Optional<MorphInfo> getCurrentMorph() { return Optional.ofNullable(morph); }

    @Override
    public void setCurrentMorph(MorphInfo morph) { this.morph = morph; }

    /** The morph keys the entity has stacked, newest last. */
    public final java.util.Deque<net.minecraft.util.ResourceLocation> morphs = new java.util.ArrayDeque<>();

    private boolean awakened;

    @Override
    public Optional<ResourceLocation> getDevilFruit() { return Optional.ofNullable(fruit == null ? null : fruit.getRegistryName()); }

    @Override
    public boolean hasAwakenedFruit() { return awakened; }

    @Override
    public void setAwakenedFruit(boolean awakened) { this.awakened = awakened; }
}
