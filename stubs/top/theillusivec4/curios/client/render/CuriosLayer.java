// Stand-in for Curios' CuriosLayer: draws the items worn in curio slots on a player renderer.
package top.theillusivec4.curios.client.render;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.layers.LayerRenderer;

public class CuriosLayer extends LayerRenderer {
    public CuriosLayer(EntityRenderer<?> renderer) { super(renderer); }
}
