// Stand-in for Minecraft's PlayerRenderer: draws players with a humanoid model.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.model.BipedModel;
import net.minecraft.entity.player.PlayerEntity;

public class PlayerRenderer extends LivingRenderer<PlayerEntity, BipedModel> {
    public PlayerRenderer(EntityRendererManager manager) { super(manager, new BipedModel(0F)); }
}
