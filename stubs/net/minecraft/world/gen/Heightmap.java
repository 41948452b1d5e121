// Stand-in for Minecraft's Heightmap: the kind of column height a world is asked for.
package net.minecraft.world.gen;

public class Heightmap {
    public enum Type { MOTION_BLOCKING }
}
