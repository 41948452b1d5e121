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

    private boolean raining, thundering;
    private int clearWeatherTime, rainTime, thunderTime;

    /** isRaining */
    public boolean func_72896_J() { return raining; }

    /** isThundering */
    public boolean func_72911_I() { return thundering; }

    /** setWeather: clear time, rain/thunder time, and whether it rains and thunders */
    public void func_241113_a_(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.clearWeatherTime = clearTime;
        this.rainTime = weatherTime;
        this.thunderTime = weatherTime;
        this.raining = raining;
        this.thundering = thundering;
    }

    /** Host side: ticks of clear weather set by the last setWeather. */
    public int clearWeatherTime() { return clearWeatherTime; }

    /** getHeight: one above the highest block (not air) in the column, 0 over an empty column */
    public int func_201676_a(net.minecraft.world.gen.Heightmap.Type type, int x, int z) {
        net.minecraft.world.chunk.Chunk c = func_72863_F().func_225313_a(x >> 4, z >> 4);
        int top = 0;
        if (c != null) {
            for (java.util.Map.Entry<net.minecraft.util.math.BlockPos, net.minecraft.block.BlockState> e : c.blocks.entrySet()) {
                net.minecraft.util.math.BlockPos p = e.getKey();
                if (p.func_177958_n() == x && p.func_177952_p() == z && !e.getValue().func_196958_f()) top = Math.max(top, p.func_177956_o() + 1);
            }
        }
        return top;
    }
}
