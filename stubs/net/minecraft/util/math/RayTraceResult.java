// Stand-in for Minecraft's RayTraceResult: where a ray trace ended.
package net.minecraft.util.math;

import net.minecraft.util.math.vector.Vector3d;

public class RayTraceResult {
    private final Vector3d hitVec;

    public RayTraceResult(Vector3d hitVec) { this.hitVec = hitVec; }

    /** getHitVec */
    public Vector3d func_216347_e() { return hitVec; }
}
