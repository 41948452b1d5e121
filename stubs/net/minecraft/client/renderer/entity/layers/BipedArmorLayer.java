// Stand-in for Minecraft's BipedArmorLayer: draws worn armour with an inner and an outer armour model.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.model.BipedModel;

public class BipedArmorLayer extends LayerRenderer {
    public final BipedModel inner;
    public final BipedModel outer;

    public BipedArmorLayer(EntityRenderer<?> renderer, BipedModel inner, BipedModel outer) {
        super(renderer);
        this.inner = inner;
        this.outer = outer;
    }
}
