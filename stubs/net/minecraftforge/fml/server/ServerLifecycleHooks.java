// Stand-in for Forge's ServerLifecycleHooks: the running server.
package net.minecraftforge.fml.server;

import net.minecraft.server.MinecraftServer;

/**
 * Null until setCurrentServer stores a server.
 */
public class ServerLifecycleHooks {
    private static MinecraftServer current;

    public static MinecraftServer getCurrentServer() { return current; }

    public static void setCurrentServer(MinecraftServer server) { current = server; }
}
