// Stand-in for Minecraft's ServerPlayNetHandler: a player's connection; keeps the packets sent to the client, and teleports move the player.
package net.minecraft.network.play;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.IPacket;

public class ServerPlayNetHandler {
    private final ServerPlayerEntity player;
    /** Host side: the packets sent to this client, in order. */
    public final List<IPacket<?>> sent = new ArrayList<>();

    public ServerPlayNetHandler(ServerPlayerEntity player) { this.player = player; }

    /** sendPacket */
    public void func_147359_a(IPacket<?> packet) { sent.add(packet); }

    /** setPlayerLocation */
    public void func_147364_a(double x, double y, double z, float yaw, float pitch) {
        player.func_70107_b(x, y, z);
        player.field_70177_z = yaw;
        player.field_70125_A = pitch;
    }
}
