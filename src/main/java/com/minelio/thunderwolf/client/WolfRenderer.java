/*
 * Draws the morph through the inherited renderer with a small offset and without the inherited
 * field_177097_h entries, and provides a factory that builds one renderer for each manager.
 */
package com.minelio.thunderwolf.client;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.entity.player.AbstractClientPlayerEntity;
import net.minecraft.client.renderer.IRenderTypeBuffer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererManager;
import net.minecraftforge.fml.client.registry.IRenderFactory;

import xyz.pixelatedw.mineminenomi.api.morph.MorphInfo;
import xyz.pixelatedw.mineminenomi.renderers.morphs.ZoanMorphRenderer;

public final class WolfRenderer extends ZoanMorphRenderer {
    public WolfRenderer(EntityRendererManager entityRenderDispatcher, MorphInfo morph) {
        super(entityRenderDispatcher, morph);
        // Clears the inherited list right after the superclass constructor has run, so nothing it
        // placed there is kept.
        field_177097_h.clear();
    }

    @Override
    public void func_225623_a_(AbstractClientPlayerEntity entity, float yaw, float partialTick, MatrixStack stack,
                               IRenderTypeBuffer buffers, int light) {
        stack.func_227860_a_();
        // While func_213453_ef is true, the whole draw is raised by 0.125.
        if (entity.func_213453_ef()) {
            stack.func_227861_a_(0D, 0.125D, 0D);
        }
        // The pop in finally keeps the caller's stack balanced even if the superclass render
        // throws.
        try {
            super.func_225623_a_(entity, yaw, partialTick, stack, buffers, light);
        } finally {
            stack.func_227865_b_();
        }
    }

    /**
     * Holds one MorphInfo and hands it to each renderer it creates.
     */
    public static final class Factory implements IRenderFactory<AbstractClientPlayerEntity> {
        private final MorphInfo morph;

        public Factory(MorphInfo morph) {
            this.morph = morph;
        }

        @Override
        public EntityRenderer<? super AbstractClientPlayerEntity> createRenderFor(EntityRendererManager manager) {
            return new WolfRenderer(manager, morph);
        }
    }
}
