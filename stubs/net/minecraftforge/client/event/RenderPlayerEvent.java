// Stand-in for Forge's RenderPlayerEvent: posted before and after a player is drawn.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.renderer.IRenderTypeBuffer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraftforge.eventbus.api.Event;

/**
 * Extends Event and exposes public fields; Forge's RenderPlayerEvent extends PlayerEvent and gives
 * these through getters such as getRenderer and getMatrixStack.
 */
public class RenderPlayerEvent extends Event {
    public final PlayerEntity player;
    public final EntityRenderer<?> renderer;
    public final float partialTicks;
    public final MatrixStack matrixStack;
    public final IRenderTypeBuffer buffers;
    public final int light;

    public RenderPlayerEvent(PlayerEntity player, EntityRenderer<?> renderer, float partialTicks, MatrixStack matrixStack, IRenderTypeBuffer buffers, int light) {
        this.player = player;
        this.renderer = renderer;
        this.partialTicks = partialTicks;
        this.matrixStack = matrixStack;
        this.buffers = buffers;
        this.light = light;
    }

    public static class Pre extends RenderPlayerEvent {
        public Pre(PlayerEntity player, EntityRenderer<?> renderer, float partialTicks, MatrixStack matrixStack, IRenderTypeBuffer buffers, int light) {
            super(player, renderer, partialTicks, matrixStack, buffers, light);
        }
    }

    public static class Post extends RenderPlayerEvent {
        public Post(PlayerEntity player, EntityRenderer<?> renderer, float partialTicks, MatrixStack matrixStack, IRenderTypeBuffer buffers, int light) {
            super(player, renderer, partialTicks, matrixStack, buffers, light);
        }
    }
}
