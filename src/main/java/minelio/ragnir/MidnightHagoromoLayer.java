/*
 * Render layer that draws the Midnight hagoromo on biped-model entities by passing the current
 * matrix stack, buffer and light to AwakenVisualHooks.renderMidnightHagoromo.
 */
package minelio.ragnir;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.renderer.IRenderTypeBuffer;
import net.minecraft.client.renderer.entity.IEntityRenderer;
import net.minecraft.client.renderer.entity.layers.LayerRenderer;
import net.minecraft.client.renderer.entity.model.BipedModel;
import net.minecraft.entity.Entity;

public final class MidnightHagoromoLayer
        extends LayerRenderer {

    public MidnightHagoromoLayer(
            IEntityRenderer renderer
    ) {
        super(renderer);
    }

    public void func_225628_a_(

            MatrixStack matrixStack,

            IRenderTypeBuffer buffer,

            int packedLight,

            Entity entity,

            float limbSwing,

            float limbSwingAmount,

            float partialTicks,

            float ageInTicks,

            float netHeadYaw,

            float headPitch

    ) {

        // Nothing is drawn when the entity's func_82150_aj check is true.
        if (entity.func_82150_aj()) {

            return;

        }

        // Only biped models have the field_78115_e part used below; any other model is skipped.
        if (!(this.func_215332_c() instanceof BipedModel)) {

            return;

        }

        BipedModel model =

                (BipedModel) this.func_215332_c();

        matrixStack.func_227860_a_();

        try {

            // Applies that part's func_228307_a_ to the stack first, so the hagoromo is drawn in
            // the space that call sets up.
            model.field_78115_e.func_228307_a_(matrixStack);

            AwakenVisualHooks.renderMidnightHagoromo(

                    matrixStack,

                    buffer,

                    packedLight,

                    entity

            );

        } finally {

            // Runs in finally, so it always follows func_227860_a_, even when drawing throws,
            // keeping the two stack calls paired.
            matrixStack.func_227865_b_();

        }

    }

}
