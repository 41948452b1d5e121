/*
 * Carries each player's crimson flag from the side that owns SERVER_STATES to every connected
 * client over one channel. updateServerState records the flag under a string id and broadcasts
 * only on change, and sendSnapshot replays the whole map to one joining player. Incoming packets
 * update CLIENT_CRIMSON, which isClientCrimson reads.
 */
package com.minelio.crimson;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.network.NetworkDirection;
import net.minecraftforge.fml.network.NetworkEvent;
import net.minecraftforge.fml.network.NetworkRegistry;
import net.minecraftforge.fml.network.PacketDistributor;
import net.minecraftforge.fml.network.simple.SimpleChannel;

public final class CrimsonNetwork {
    private static final String PROTOCOL = "2";
    /**
     * Client and server accept each other only on an exact match of PROTOCOL.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(MinelioCrimsonSeiryu.MOD_ID, "sync"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );

    /**
     * Keyed by the id from idOf; entries are never removed here, so a snapshot also includes
     * players who have left.
     */
    private static final Map<String, Boolean> SERVER_STATES = new ConcurrentHashMap<>();
    private static final Set<String> CLIENT_CRIMSON = ConcurrentHashMap.newKeySet();

    private CrimsonNetwork() {}

    public static void register() {
        CHANNEL.registerMessage(0, SyncPacket.class, SyncPacket::encode, SyncPacket::decode, SyncPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /**
     * Returns func_189512_bd as the id, or an empty string on null or failure; every caller here
     * ignores empty ids.
     */
    public static String idOf(LivingEntity entity) {
        if (entity == null) return "";

        try {
            String id = entity.func_189512_bd();
            return id == null ? "" : id;
        } catch (Throwable ignored) {
        }

        return "";
    }

    public static boolean isClientCrimson(LivingEntity entity) {
        String id = idOf(entity);
        return !id.isEmpty() && CLIENT_CRIMSON.contains(id);
    }

    public static void clearClientStates() {
        CLIENT_CRIMSON.clear();
    }

    private static void setClientState(String id, boolean active) {
        if (id == null || id.isEmpty()) return;
        if (active) CLIENT_CRIMSON.add(id);
        else CLIENT_CRIMSON.remove(id);
    }

    public static void updateServerState(PlayerEntity player, boolean active) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;

        String id = idOf(player);
        if (id.isEmpty()) return;

        Boolean previous = SERVER_STATES.put(id, active);
        // The Boolean unboxes for !=, so repeating the same value sends nothing, e.g. true then
        // true sends one packet.
        if (previous == null || previous != active) {
            CHANNEL.send(PacketDistributor.ALL.noArg(), new SyncPacket(id, active));
        }
    }

    public static void sendSnapshot(ServerPlayerEntity player) {
        if (player == null) return;
        for (Map.Entry<String, Boolean> entry : SERVER_STATES.entrySet()) {
            // One packet per known player, addressed only to the joining player.
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SyncPacket(entry.getKey(), entry.getValue()));
        }
    }

    public static final class SyncPacket {
        private final String playerId;
        private final boolean active;

        public SyncPacket(String playerId, boolean active) {
            this.playerId = playerId == null ? "" : playerId;
            this.active = active;
        }

        /**
         * The wire format is the id, a pipe, then 1 or 0, e.g. "abc|1".
         */
        public static void encode(SyncPacket packet, PacketBuffer buffer) {
            buffer.func_180714_a(packet.playerId + "|" + (packet.active ? "1" : "0"));
        }

        public static SyncPacket decode(PacketBuffer buffer) {
            // Reads at most 128 characters, which limits the id length that can round-trip.
            String raw = buffer.func_150789_c(128);
            if (raw == null) return new SyncPacket("", false);

            // Splitting at the last pipe keeps an id that contains a pipe intact; input with no
            // pipe decodes as inactive.
            int split = raw.lastIndexOf('|');
            if (split < 0) return new SyncPacket(raw, false);

            String id = raw.substring(0, split);
            boolean active = "1".equals(raw.substring(split + 1));
            return new SyncPacket(id, active);
        }

        public static void handle(SyncPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            // enqueueWork queues the state change onto the main thread instead of running it on
            // the network thread.
            context.enqueueWork(() -> CrimsonNetwork.setClientState(packet.playerId, packet.active));
            context.setPacketHandled(true);
        }
    }
}
