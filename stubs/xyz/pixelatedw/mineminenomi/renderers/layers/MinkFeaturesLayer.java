// Stand-in for Mine Mine no Mi's MinkFeaturesLayer: draws a Mink's ears and tail on a player renderer.
package xyz.pixelatedw.mineminenomi.renderers.layers;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.layers.LayerRenderer;

public class MinkFeaturesLayer extends LayerRenderer {
    public MinkFeaturesLayer(EntityRenderer<?> renderer) { super(renderer); }
}
