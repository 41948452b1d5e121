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
}
