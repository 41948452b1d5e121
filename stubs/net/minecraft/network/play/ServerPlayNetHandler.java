// Stand-in for Minecraft's ServerPlayNetHandler: a player's connection; keeps the packets sent to the client, and teleports move the player.
package net.minecraft.network.play;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.IPacket;

public class ServerPlayNetHandler {
    /** player */
    public ServerPlayerEntity field_147369_b;
    /** Host side: the packets sent to this client, in order. */
    public final List<IPacket<?>> sent = new ArrayList<>();

    public ServerPlayNetHandler(ServerPlayerEntity player) { this.field_147369_b = player; }

    /** sendPacket */
    public void func_147359_a(IPacket<?> packet) { sent.add(packet); }

    /** setPlayerLocation */
    public void func_147364_a(double x, double y, double z, float yaw, float pitch) {
        field_147369_b.func_70107_b(x, y, z);
        field_147369_b.field_70177_z = yaw;
        field_147369_b.field_70125_A = pitch;
    }

    /** processVehicleMove: the vehicle the player rides goes where the client moved it */
    public void func_184338_a(net.minecraft.network.play.client.CMoveVehiclePacket packet) {
        net.minecraft.entity.Entity vehicle = field_147369_b.func_184208_bv();
        if (vehicle == field_147369_b) return;
        vehicle.func_70107_b(packet.func_187004_a(), packet.func_187002_b(), packet.func_187003_c());
        vehicle.field_70177_z = packet.func_187005_d();
        vehicle.field_70125_A = packet.func_187006_e();
    }
}
