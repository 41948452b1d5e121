// Stand-in for Minecraft's DefaultVertexFormats: the formats the code begins buffers with.
package net.minecraft.client.renderer.vertex;

public class DefaultVertexFormats {
    /** POSITION_COLOR */
    public static final VertexFormat field_181706_f = new VertexFormat(true, false);
}
