// Stand-in for Mine Mine no Mi's MorphInfo: a zoan form: its name, fruit, sizes and (client) model, texture and renderer.
package xyz.pixelatedw.mineminenomi.api.morph;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.entity.EntitySize;
import net.minecraft.entity.Pose;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.client.registry.IRenderFactory;
import xyz.pixelatedw.mineminenomi.items.AkumaNoMiItem;

public abstract class MorphInfo extends net.minecraftforge.registries.ForgeRegistryEntry<MorphInfo> {
    public abstract String getForm();

    public abstract String getDisplayName();

    public abstract AkumaNoMiItem getDevilFruit();

    public MorphModel getModel() { return null; }

    public ResourceLocation getTexture() { return null; }

    public IRenderFactory getRendererFactory() { return null; }

    public boolean shouldRenderFirstPersonHand() { return true; }

    public boolean shouldRenderFirstPersonLeg() { return true; }

    public boolean canMount() { return true; }

    public double getEyeHeight() { return 1.62D; }

    public float getShadowSize() { return 0.5F; }

    public Map<Pose, EntitySize> getSizes() { return new EnumMap<>(Pose.class); }

    /** A partial (hybrid) form keeps the player's own body and layers. */
    public boolean isPartial() { return false; }
}
