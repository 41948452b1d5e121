// Stand-in for Bukkit's PluginManager: the plugins installed on the hybrid server (the LogPose plugin), by name.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

public class PluginManager {
    private final Map<String, Object> plugins = new HashMap<>();

    public PluginManager() {
        plugins.put("MinelioLogPose", new com.minelio.logpose.MinelioLogPose());
    }

    public Object getPlugin(String name) { return plugins.get(name); }
}
