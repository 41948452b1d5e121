// Stand-in for Minecraft's Tessellator: one shared buffer; draw() sends what it recorded to OpenGL (immediate mode) and empties it.
package net.minecraft.client.renderer;

import org.lwjgl.opengl.GL11;

public class Tessellator {
    private static final Tessellator INSTANCE = new Tessellator();
    private final BufferBuilder buffer = new BufferBuilder();
    /** Host side: how many vertices the last draw sent. */
    public int lastDrawn;

    /** getInstance */
    public static Tessellator func_178181_a() { return INSTANCE; }

    /** getBuffer */
    public BufferBuilder func_178180_c() { return buffer; }

    /** draw */
    public void func_78381_a() {
        GL11.glBegin(buffer.mode);
        for (float[] v : buffer.vertices) {
            GL11.glColor4f(v[3], v[4], v[5], v[6]);
            GL11.glVertex3f(v[0], v[1], v[2]);
        }
        GL11.glEnd();
        lastDrawn = buffer.vertices.size();
        buffer.vertices.clear();
    }
}
