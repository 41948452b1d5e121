// Stand-in for Forge's EntityViewRenderEvent: the fog colour and fog density events the game renderer posts each frame.
package net.minecraftforge.client.event;

import net.minecraft.client.renderer.ActiveRenderInfo;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class EntityViewRenderEvent extends Event {
    private final ActiveRenderInfo info;
    private final double partialTicks;

    /**
     * Takes no GameRenderer and the event has no getRenderer, unlike Forge's, whose constructor
     * also receives the game renderer.
     */
    public EntityViewRenderEvent(ActiveRenderInfo info, double partialTicks) {
        this.info = info;
        this.partialTicks = partialTicks;
    }

    public ActiveRenderInfo getInfo() { return info; }

    public double getRenderPartialTicks() { return partialTicks; }

    public static class FogColors extends EntityViewRenderEvent {
        private float red, green, blue;

        public FogColors(ActiveRenderInfo info, float partialTicks, float red, float green, float blue) {
            super(info, partialTicks);
            this.red = red;
            this.green = green;
            this.blue = blue;
        }

        public float getRed() { return red; }
        public float getGreen() { return green; }
        public float getBlue() { return blue; }
        public void setRed(float red) { this.red = red; }
        public void setGreen(float green) { this.green = green; }
        public void setBlue(float blue) { this.blue = blue; }
    }

    /** Cancelled to use the density set here. */
    @Cancelable
    public static class FogDensity extends EntityViewRenderEvent {
        private float density;

        public FogDensity(ActiveRenderInfo info, float partialTicks, float density) {
            super(info, partialTicks);
            this.density = density;
        }

        public float getDensity() { return density; }
        public void setDensity(float density) { this.density = density; }
    }
}
