/*
 * Owns the one Forge SimpleChannel that carries HornStore's serialized state to clients as a
 * HornSnapshotPacket. init registers the packet and must run before anything is sent.
 * sendSnapshotTo targets one player and broadcastSnapshot targets every connected player, and both
 * load the store first.
 */
package com.minelio.onicustomizer;

import java.util.Optional;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.network.NetworkDirection;
import net.minecraftforge.fml.network.NetworkRegistry;
import net.minecraftforge.fml.network.PacketDistributor;
import net.minecraftforge.fml.network.simple.SimpleChannel;

public final class HornNetwork {
    private static final String PROTOCOL = "1";
    /**
     * Client and server each accept only an identical protocol string, so a peer with a different
     * string is refused on this channel.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("grandlineonicustomizer", "horns"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );

    private static boolean initialized = false;

    private HornNetwork() {}

    /**
     * The synchronized flag ensures message index 0 is registered only once, however many times
     * init is called.
     */
    public static synchronized void init() {
        if (initialized) return;
        initialized = true;
        CHANNEL.registerMessage(0, HornSnapshotPacket.class,
                HornSnapshotPacket::encode,
                HornSnapshotPacket::decode,
                HornSnapshotPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    public static void sendSnapshotTo(ServerPlayerEntity player) {
        HornStore.ensureLoaded();
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new HornSnapshotPacket(HornStore.serializeSnapshot()));
    }

    public static void broadcastSnapshot() {
        HornStore.ensureLoaded();
        CHANNEL.send(PacketDistributor.ALL.noArg(), new HornSnapshotPacket(HornStore.serializeSnapshot()));
    }
}
