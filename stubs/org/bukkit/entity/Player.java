// Stand-in for Bukkit's Player (the Bukkit side of a hybrid server's player): holds the permission nodes granted to it.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class Player {
    private final UUID uuid;
    private final String name;
    private final Set<String> permissions = new HashSet<>();

    public Player(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public UUID getUniqueId() { return uuid; }

    public String getName() { return name; }

    public boolean hasPermission(String node) { return permissions.contains(node); }

    /** Host side: what a permissions plugin does when a node is granted. */
    public void grantPermission(String node) { permissions.add(node); }

    private final java.util.Set<String> denied = new HashSet<>();

    /** Whether the node is granted or denied for this player (not merely left to its default). */
    public boolean isPermissionSet(String node) { return permissions.contains(node) || denied.contains(node); }

    /** Host side: what a permissions plugin does when a node is explicitly denied. */
    public void denyPermission(String node) {
        permissions.remove(node);
        denied.add(node);
    }

    /** Where the player's entity stands now. */
    public org.bukkit.Location getLocation() {
        net.minecraft.entity.player.ServerPlayerEntity e = net.minecraftforge.fml.server.ServerLifecycleHooks.getCurrentServer().func_184103_al().func_177451_a(uuid);
        return new org.bukkit.Location(e.func_226277_ct_(), e.func_226278_cu_(), e.func_226281_cx_());
    }
}
