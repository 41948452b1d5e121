/*
 * Describes the Thunder Wolf form for the fruit mod: its form id, its fruit, its client-only
 * model, texture and renderer, and its hitbox sizes per pose. ThunderWolfFeature registers it as
 * WOLF, and WolfAbility returns it as its transformation.
 */
package com.minelio.thunderwolf;

import com.minelio.thunderwolf.client.WolfModel;
import com.minelio.thunderwolf.client.WolfRenderer;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.entity.EntitySize;
import net.minecraft.entity.Pose;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.client.registry.IRenderFactory;

import xyz.pixelatedw.mineminenomi.api.morph.MorphInfo;
import xyz.pixelatedw.mineminenomi.api.morph.MorphModel;
import xyz.pixelatedw.mineminenomi.init.ModAbilities;
import xyz.pixelatedw.mineminenomi.items.AkumaNoMiItem;

public final class WolfMorph extends MorphInfo {
    @Override public String getForm() { return "goro_thunder_wolf"; }
    @Override public String getDisplayName() { return "Thunder Wolf"; }
    @Override public AkumaNoMiItem getDevilFruit() { return ModAbilities.GORO_GORO_NO_MI; }

    /**
     * This and the texture and renderer methods below exist only on the client, so server code
     * must not call them.
     */
    @Override
    @OnlyIn(Dist.CLIENT)
    public MorphModel getModel() { return new WolfModel(); }

    @Override
    @OnlyIn(Dist.CLIENT)
    public ResourceLocation getTexture() { return new ResourceLocation(ThunderWolfFeature.ID, "textures/entity/thunder_wolf.png"); }

    @Override
    @OnlyIn(Dist.CLIENT)
    public IRenderFactory getRendererFactory() { return new WolfRenderer.Factory(this); }

    @Override public boolean shouldRenderFirstPersonHand() { return false; }
    @Override public boolean shouldRenderFirstPersonLeg() { return false; }
    @Override public boolean canMount() { return false; }
    @Override public double getEyeHeight() { return 1.65d; }
    @Override public float getShadowSize() { return 0.8f; }

    @Override
    public Map<Pose, EntitySize> getSizes() {
        // STANDING and CROUCHING get the same size and SWIMMING a smaller one. Any other pose has
        // no entry in the map.
        Map<Pose, EntitySize> sizes = new EnumMap<>(Pose.class);
        sizes.put(Pose.STANDING, EntitySize.func_220314_b(1.2f, 1.8f));
        sizes.put(Pose.CROUCHING, EntitySize.func_220314_b(1.2f, 1.8f));
        sizes.put(Pose.SWIMMING, EntitySize.func_220314_b(1.0f, 0.8f));
        return sizes;
    }
}
