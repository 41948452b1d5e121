// Stand-in for Forge's SimpleChannel: each message is encoded into a PacketBuffer, decoded and handled on the receiving side in this JVM.
package net.minecraftforge.fml.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.network.NetworkDirection;
import net.minecraftforge.fml.network.NetworkEvent;
import net.minecraftforge.fml.network.PacketDistributor;

/**
 * Each send writes the index byte and the message into a fresh buffer, reads it back through the
 * entry for that index and calls the handler at once on this thread; send does this once per
 * target player, and sendToServer only when clientPlayer gives one.
 */
public class SimpleChannel {
    /** Host side: told of every message a side receives ("<channel> #<id> <Class> -> <receiver>"). */
    public static Consumer<String> traffic = line -> {};
    /** Host side: the player whose client runs here: it sends sendToServer messages and alone handles client-bound ones. */
    public static Supplier<ServerPlayerEntity> clientPlayer = () -> null;

    private static final class Entry<M> {
        int index;
        Class<M> type;
        BiConsumer<M, PacketBuffer> encoder;
        Function<PacketBuffer, M> decoder;
        BiConsumer<M, Supplier<NetworkEvent.Context>> handler;
        Optional<NetworkDirection> direction;
    }

    private final ResourceLocation name;
    private final String version;
    private final Predicate<String> clientAccepted;
    private final Predicate<String> serverAccepted;
    private final Map<Class<?>, Entry<?>> byType = new HashMap<>();
    private final Map<Integer, Entry<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name, String version, Predicate<String> clientAccepted, Predicate<String> serverAccepted) {
        this.name = name;
        this.version = version;
        this.clientAccepted = clientAccepted;
        this.serverAccepted = serverAccepted;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, PacketBuffer> encoder, Function<PacketBuffer, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        registerMessage(index, type, encoder, decoder, handler, Optional.empty());
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, PacketBuffer> encoder, Function<PacketBuffer, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
        if (byIndex.containsKey(index)) throw new IllegalArgumentException("Duplicate message index " + index + " on " + name);
        Entry<M> e = new Entry<>();
        e.index = index;
        e.type = type;
        e.encoder = encoder;
        e.decoder = decoder;
        e.handler = handler;
        e.direction = direction;
        byType.put(type, e);
        byIndex.put(index, e);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayerEntity player : target.players()) deliver(message, NetworkDirection.PLAY_TO_CLIENT, null, player.func_200200_C_().getString());
    }

    public <M> void sendToServer(M message) {
        ServerPlayerEntity sender = clientPlayer.get();
        if (sender != null) deliver(message, NetworkDirection.PLAY_TO_SERVER, sender, "server");
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection dir, ServerPlayerEntity sender, String receiver) {
        // Version predicates are tested on every message here, whereas Forge checks them once when
        // connecting.
        if (!(dir == NetworkDirection.PLAY_TO_CLIENT ? clientAccepted : serverAccepted).test(version)) return;
        Entry<M> e = (Entry<M>) byType.get(message.getClass());
        if (e == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        if (e.direction.isPresent() && e.direction.get() != dir) throw new IllegalStateException("Message " + e.type.getSimpleName() + " may not be sent " + dir);
        PacketBuffer buffer = new PacketBuffer();
        buffer.writeByte(e.index);
        e.encoder.accept(message, buffer);
        Entry<M> received = (Entry<M>) byIndex.get(buffer.readByte() & 255);
        M decoded = received.decoder.apply(buffer);
        traffic.accept(name + " #" + received.index + " " + received.type.getSimpleName() + " -> " + receiver);
        // With a client running here, another player's packet goes to that player's client, which is not in this JVM.
        ServerPlayerEntity client = clientPlayer.get();
        if (dir == NetworkDirection.PLAY_TO_CLIENT && client != null && !client.func_200200_C_().getString().equals(receiver)) return;
        NetworkEvent.Context context = new NetworkEvent.Context(dir, sender);
        received.handler.accept(decoded, () -> context);
    }
}
