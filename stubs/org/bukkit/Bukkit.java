// Stand-in for Bukkit's Bukkit: the hybrid server's plugin manager and the Bukkit view of its online players.
package org.bukkit;

import java.util.UUID;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraftforge.fml.server.ServerLifecycleHooks;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
    private static final PluginManager PLUGINS = new PluginManager();

    private Bukkit() {}

    public static PluginManager getPluginManager() { return PLUGINS; }

    /** The online player with this id, or null. */
    public static Player getPlayer(UUID id) {
        ServerPlayerEntity p = ServerLifecycleHooks.getCurrentServer() == null ? null
                : ServerLifecycleHooks.getCurrentServer().func_184103_al().func_177451_a(id);
        return p == null ? null : p.getBukkitEntity();
    }
}
