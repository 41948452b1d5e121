// Stand-in for Minecraft's ServerPlayNetHandler: a player's connection; keeps the packets sent to the client.
package net.minecraft.network.play;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.IPacket;

public class ServerPlayNetHandler {
    /** Host side: the packets sent to this client, in order. */
    public final List<IPacket<?>> sent = new ArrayList<>();

    /** sendPacket */
    public void func_147359_a(IPacket<?> packet) { sent.add(packet); }
}
