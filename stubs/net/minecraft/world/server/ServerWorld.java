// Stand-in for Minecraft's ServerWorld: the server's world, owned by its server, with its players, saved data and tick.
package net.minecraft.world.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.scoreboard.ServerScoreboard;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.World;
import net.minecraft.world.storage.DimensionSavedDataManager;

public class ServerWorld extends World {
    private final MinecraftServer server;
    private final DimensionSavedDataManager savedData = new DimensionSavedDataManager(new java.io.File("world/data"));

    public ServerWorld(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    /** getServer */
    public MinecraftServer func_73046_m() { return server; }

    /** getPlayers */
    public List<ServerPlayerEntity> func_217369_A() {
        List<ServerPlayerEntity> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayerEntity) out.add((ServerPlayerEntity) e);
        return out;
    }

    /** getSavedData */
    public DimensionSavedDataManager func_217481_x() { return savedData; }

    /** tick: the game time advances */
    public void func_72835_b(java.util.function.BooleanSupplier hasTimeLeft) { gameTime++; }
    private final ServerScoreboard scoreboard = new ServerScoreboard();

    /** getScoreboard */
    public ServerScoreboard func_96441_U() { return scoreboard; }

    public ServerScoreboard getScoreboard() { return scoreboard; }
}
