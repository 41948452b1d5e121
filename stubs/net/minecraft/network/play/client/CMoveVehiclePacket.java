// Stand-in for Minecraft's CMoveVehiclePacket: the client moved the vehicle its player rides.
package net.minecraft.network.play.client;

import net.minecraft.entity.Entity;
import net.minecraft.network.IPacket;

/**
 * Only carries fields; the real packet also reads and writes them through a buffer.
 */
public class CMoveVehiclePacket implements IPacket<Object> {
    private final double x, y, z;
    private final float yaw, pitch;

    public CMoveVehiclePacket(Entity vehicle) {
        this.x = vehicle.func_226277_ct_();
        this.y = vehicle.func_226278_cu_();
        this.z = vehicle.func_226281_cx_();
        this.yaw = vehicle.field_70177_z;
        this.pitch = vehicle.field_70125_A;
    }

    /** getX */
    public double func_187004_a() { return x; }

    /** getY */
    public double func_187002_b() { return y; }

    /** getZ */
    public double func_187003_c() { return z; }

    /** getYaw */
    public float func_187005_d() { return yaw; }

    /** getPitch */
    public float func_187006_e() { return pitch; }
}
