// Stand-in for Mine Mine no Mi's ZoanMorphRenderer: draws a morphed player with the morph's model and texture.
package xyz.pixelatedw.mineminenomi.renderers.morphs;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.entity.player.AbstractClientPlayerEntity;
import net.minecraft.client.renderer.IRenderTypeBuffer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererManager;
import xyz.pixelatedw.mineminenomi.api.morph.MorphInfo;
import xyz.pixelatedw.mineminenomi.api.morph.MorphModel;

@SuppressWarnings({"unchecked", "rawtypes"})
public class ZoanMorphRenderer extends EntityRenderer<AbstractClientPlayerEntity> {
    /** layerRenderers: none are added here */
    protected final List<Object> field_177097_h = new ArrayList<>();
    protected final MorphInfo info;
    protected final MorphModel model;

    public ZoanMorphRenderer(EntityRendererManager manager, MorphInfo morph) {
        super(manager);
        this.info = morph;
        this.model = morph.getModel();
    }

    @Override
    public void func_225623_a_(AbstractClientPlayerEntity entity, float yaw, float partialTick, MatrixStack stack, IRenderTypeBuffer buffers, int light) {
        // Limb swing and head yaw are passed as 0 and the stack is never flipped or scaled, unlike
        // Minecraft's living renderers, which derive these from the entity.
        model.func_212843_a_(entity, 0F, 0F, partialTick);
        model.func_225597_a_(entity, 0F, 0F, entity.field_70173_aa + partialTick, 0F, entity.field_70125_A);
        model.func_225598_a_(stack, buffers.getBuffer(info.getTexture()), light, 0, 1F, 1F, 1F, 1F);
    }
}
