// Stand-in for Minecraft's Material: whether a block's material is solid.
package net.minecraft.block.material;

public class Material {
    public static final Material AIR = new Material(false), WATER = new Material(false), SOLID = new Material(true);

    private final boolean solid;

    public Material(boolean solid) { this.solid = solid; }

    /** isSolid */
    public boolean func_76220_a() { return solid; }
}
