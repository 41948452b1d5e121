// Stand-in for Minecraft's ServerWorld: the server's world, owned by its server.
package net.minecraft.world.server;

import net.minecraft.scoreboard.ServerScoreboard;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.World;

public class ServerWorld extends World {
    private final MinecraftServer server;

    public ServerWorld(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    /** getServer */
    public MinecraftServer func_73046_m() { return server; }

    private final ServerScoreboard scoreboard = new ServerScoreboard();

    /** getScoreboard */
    public ServerScoreboard func_96441_U() { return scoreboard; }

    public ServerScoreboard getScoreboard() { return scoreboard; }
}
