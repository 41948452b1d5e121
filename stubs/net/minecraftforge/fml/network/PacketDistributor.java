// Stand-in for Forge's PacketDistributor: picks the players a server message goes to.
package net.minecraftforge.fml.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

/**
 * Each distributor turns its argument into a list of server players, and with and noArg put off
 * that lookup until PacketTarget.players is called, so it sees who is online at send time.
 */
public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayerEntity> PLAYER = new PacketDistributor<>(p -> Collections.singletonList(p));
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(v -> ServerLifecycleHooks.getCurrentServer() == null
            ? Collections.<ServerPlayerEntity>emptyList()
            : new ArrayList<>(ServerLifecycleHooks.getCurrentServer().func_184103_al().func_181057_v()));
    /** The players tracking an entity (in its world, within 128 blocks), not the entity itself. */
    public static final PacketDistributor<net.minecraft.entity.Entity> TRACKING_ENTITY = new PacketDistributor<>(e -> {
        List<ServerPlayerEntity> out = new ArrayList<>();
        for (ServerPlayerEntity p : ServerLifecycleHooks.getCurrentServer().func_184103_al().func_181057_v()) {
            double dx = p.func_226277_ct_() - e.func_226277_ct_(), dz = p.func_226281_cx_() - e.func_226281_cx_();
            // Only horizontal distance counts, so height is ignored; Forge itself uses the world's
            // entity tracking.
            if (p != e && p.field_70170_p == e.field_70170_p && dx * dx + dz * dz <= 128 * 128) out.add(p);
        }
        return out;
    });

    private final Function<T, List<ServerPlayerEntity>> players;

    private PacketDistributor(Function<T, List<ServerPlayerEntity>> players) { this.players = players; }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> players.apply(input.get()));
    }

    public PacketTarget noArg() { return new PacketTarget(() -> players.apply(null)); }

    public static class PacketTarget {
        private final Supplier<List<ServerPlayerEntity>> players;

        PacketTarget(Supplier<List<ServerPlayerEntity>> players) { this.players = players; }

        public List<ServerPlayerEntity> players() { return players.get(); }
    }
}
