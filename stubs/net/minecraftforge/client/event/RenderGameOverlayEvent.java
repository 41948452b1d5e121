// Stand-in for Forge's RenderGameOverlayEvent: the HUD events posted after the world is drawn (Pre and Post, element ALL); the HUD's own parts post Post with their element.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.MainWindow;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class RenderGameOverlayEvent extends Event {
    public enum ElementType { ALL, TEXT }

    private final MatrixStack mStack;
    private final float partialTicks;
    private final MainWindow window;
    private final ElementType type;

    public RenderGameOverlayEvent(MatrixStack mStack, float partialTicks, MainWindow window, ElementType type) {
        this.mStack = mStack;
        this.partialTicks = partialTicks;
        this.window = window;
        this.type = type;
    }

    /**
     * Fixes partial ticks at 1.0 and the window at null; Forge's matching constructor takes the
     * parent event and copies both from it.
     */
    public RenderGameOverlayEvent(MatrixStack mStack, ElementType type) { this(mStack, 1.0F, null, type); }

    public MatrixStack getMatrixStack() { return mStack; }
    public float getPartialTicks() { return partialTicks; }
    public MainWindow getWindow() { return window; }
    public ElementType getType() { return type; }

    @Cancelable
    public static class Pre extends RenderGameOverlayEvent {
        public Pre(MatrixStack mStack, float partialTicks, MainWindow window, ElementType type) { super(mStack, partialTicks, window, type); }
    }

    public static class Post extends RenderGameOverlayEvent {
        public Post(MatrixStack mStack, float partialTicks, MainWindow window, ElementType type) { super(mStack, partialTicks, window, type); }
        public Post(MatrixStack mStack, ElementType type) { super(mStack, type); }
    }
}
