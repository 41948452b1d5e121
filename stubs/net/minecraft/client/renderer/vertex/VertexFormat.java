// Stand-in for Minecraft's VertexFormat: which parts a vertex carries.
package net.minecraft.client.renderer.vertex;

public class VertexFormat {
    public final boolean color, texture;

    public VertexFormat(boolean color, boolean texture) {
        this.color = color;
        this.texture = texture;
    }
}
