// Stand-in for Minecraft's OverlayTexture: the packed overlay value for "no hurt or white flash".
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** NO_OVERLAY */
    public static final int field_229196_a_ = 10 << 16;
}
