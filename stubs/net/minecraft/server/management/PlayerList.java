// Stand-in for Minecraft's PlayerList: the connected players and the operators, with login and logout.
package net.minecraft.server.management;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayerEntity> players = new ArrayList<>();
    /**
     * Kept in memory only, unlike vanilla's operator list, which is saved to disk.
     */
    private final Map<UUID, Integer> ops = new HashMap<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    /** getPlayers */
    public List<ServerPlayerEntity> func_181057_v() { return players; }

    /** getPlayerByUsername */
    public ServerPlayerEntity func_152612_a(String name) {
        for (ServerPlayerEntity p : players) if (p.func_146103_bH().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** getPlayerByUUID */
    public ServerPlayerEntity func_177451_a(UUID id) {
        for (ServerPlayerEntity p : players) if (p.func_110124_au().equals(id)) return p;
        return null;
    }

    /** addOp: permission level 4 */
    public void func_152605_a(GameProfile profile) { ops.put(profile.getId(), 4); }

    /** canSendCommands: is an operator */
    public boolean func_152596_g(GameProfile profile) { return ops.containsKey(profile.getId()); }

    public int opLevel(GameProfile profile) { return ops.getOrDefault(profile.getId(), 0); }

    /** initializeConnectionToPlayer: joins the overworld, then PlayerLoggedInEvent */
    public void func_72355_a(ServerPlayerEntity player) {
        // Vanilla also loads saved player data and sends join packets; this stub skips both.
        players.add(player);
        server.func_241755_D_().entities().add(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** playerLoggedOut: PlayerLoggedOutEvent, then leaves */
    public void func_72367_e(ServerPlayerEntity player) {
        // Unlike vanilla, no player data is saved on logout.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        players.remove(player);
        player.field_70170_p.entities().remove(player);
    }

    public List<ServerPlayerEntity> getPlayers() { return func_181057_v(); }
}
