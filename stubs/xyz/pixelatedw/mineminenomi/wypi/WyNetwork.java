// Stand-in for Mine Mine no Mi's WyNetwork: sends a packet to a player; the host records what each player got.
package xyz.pixelatedw.mineminenomi.wypi;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.PlayerEntity;

public class WyNetwork {
    /** Host side: every packet sent, in order. */
    public static final List<Object> SENT = new ArrayList<>();

    public static void sendTo(Object packet, PlayerEntity player) {
        SENT.add(packet);
        net.minecraftforge.fml.network.simple.SimpleChannel.traffic.accept(packet.getClass().getSimpleName() + " -> " + player.func_146103_bH().getName());
    }
}
