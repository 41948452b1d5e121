// Stand-in for Mine Mine no Mi's WyHelper: the ray trace from an entity's eyes along its look, stopped by the first other entity (this world has no blocks to stop it).
package xyz.pixelatedw.mineminenomi.wypi;

import net.minecraft.entity.Entity;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.vector.Vector3d;

public class WyHelper {
    private static final double DISTANCE = 64.0D;

    public static RayTraceResult rayTraceBlocksAndEntities(Entity entity) {
        double yaw = Math.toRadians(entity.field_70177_z), pitch = Math.toRadians(entity.field_70125_A);
        double dx = -Math.sin(yaw) * Math.cos(pitch), dy = -Math.sin(pitch), dz = Math.cos(yaw) * Math.cos(pitch);
        double x = entity.func_226277_ct_(), y = entity.func_226278_cu_() + 1.62D, z = entity.func_226281_cx_();
        for (double d = 0.0D; d <= DISTANCE; d += 0.25D) {
            double px = x + dx * d, py = y + dy * d, pz = z + dz * d;
            for (Entity other : entity.field_70170_p.entities()) {
                if (other != entity && !other.field_70128_L && Math.abs(other.func_226277_ct_() - px) <= 0.3D && Math.abs(other.func_226281_cx_() - pz) <= 0.3D
                        && py >= other.func_226278_cu_() && py <= other.func_226278_cu_() + 1.8D) {
                    return new RayTraceResult(new Vector3d(px, py, pz));
                }
            }
        }
        return new RayTraceResult(new Vector3d(x + dx * DISTANCE, y + dy * DISTANCE, z + dz * DISTANCE));
    }
}
