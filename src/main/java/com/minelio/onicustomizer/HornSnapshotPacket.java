/*
 * Wraps the whole snapshot string for the trip to the client. encode writes it, decode reads it
 * back with a Short.MAX_VALUE length cap, and handle queues HornHooks.applyPayload on the main
 * thread, which replaces the client's entire choice map.
 */
package com.minelio.onicustomizer;

import java.util.function.Supplier;

import net.minecraft.network.PacketBuffer;
import net.minecraftforge.fml.network.NetworkEvent;

public final class HornSnapshotPacket {
    private final String payload;

    public HornSnapshotPacket(String payload) {
        // Null becomes an empty string, which encode can write and applyPayload treats as clearing
        // every choice.
        this.payload = payload == null ? "" : payload;
    }

    public static void encode(HornSnapshotPacket packet, PacketBuffer buffer) {
        buffer.func_180714_a(packet.payload);
    }

    public static HornSnapshotPacket decode(PacketBuffer buffer) {
        return new HornSnapshotPacket(buffer.func_150789_c(Short.MAX_VALUE));
    }

    public static void handle(HornSnapshotPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(new Runnable() {
            @Override public void run() { HornHooks.applyPayload(packet.payload); }
        });
        context.setPacketHandled(true);
    }
}
