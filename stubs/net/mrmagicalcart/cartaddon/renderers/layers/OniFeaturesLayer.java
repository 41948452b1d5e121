// Stand-in for the cart addon's OniFeaturesLayer: draws an Oni's horns on a player renderer.
package net.mrmagicalcart.cartaddon.renderers.layers;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.layers.LayerRenderer;

public class OniFeaturesLayer extends LayerRenderer {
    public OniFeaturesLayer(EntityRenderer<?> renderer, boolean slim) { super(renderer); }
}
