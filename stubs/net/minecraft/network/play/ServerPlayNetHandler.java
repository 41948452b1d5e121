// Stand-in for Minecraft's ServerPlayNetHandler: the player's connection; teleports move the player.
package net.minecraft.network.play;

import net.minecraft.entity.player.ServerPlayerEntity;

public class ServerPlayNetHandler {
    private final ServerPlayerEntity player;

    public ServerPlayNetHandler(ServerPlayerEntity player) { this.player = player; }

    /** setPlayerLocation */
    public void func_147364_a(double x, double y, double z, float yaw, float pitch) {
        player.func_70107_b(x, y, z);
        player.field_70177_z = yaw;
        player.field_70125_A = pitch;
    }
}
