// Stand-in for Minecraft's EntitySize: a width and a height.
package net.minecraft.entity;

public class EntitySize {
    /** width, height */
    public final float field_220315_a, field_220316_b;

    public EntitySize(float width, float height) {
        this.field_220315_a = width;
        this.field_220316_b = height;
    }

    /** flexible */
    public static EntitySize func_220314_b(float width, float height) { return new EntitySize(width, height); }
}
