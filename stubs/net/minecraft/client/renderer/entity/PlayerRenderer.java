// Stand-in for Minecraft's PlayerRenderer: draws a player with a biped model and the player's layers.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.entity.player.AbstractClientPlayerEntity;
import net.minecraft.client.renderer.entity.model.BipedModel;
import net.minecraft.util.ResourceLocation;

public class PlayerRenderer extends LivingRenderer<AbstractClientPlayerEntity, BipedModel<AbstractClientPlayerEntity>> {
    public PlayerRenderer(EntityRendererManager manager) { super(manager, new BipedModel<>()); }

    @Override
    public ResourceLocation func_110775_a(AbstractClientPlayerEntity entity) { return new ResourceLocation("minecraft", "textures/entity/steve.png"); }
}
