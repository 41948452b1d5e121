// Stand-in for Minecraft's Quaternion: a rotation (held as a JOML quaternion).
package net.minecraft.util.math.vector;

public class Quaternion {
    public final org.joml.Quaternionf q;

    public Quaternion(org.joml.Quaternionf q) { this.q = q; }
}
