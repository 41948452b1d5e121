// Stand-in for Forge's ModList: the loaded mod ids, each with its mod event bus and instance.
package net.minecraftforge.fml;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, IEventBus> buses = new LinkedHashMap<>();
    private final Map<String, Object> instances = new LinkedHashMap<>();
    private String active;

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return buses.containsKey(modId); }

    /** Host side: declares a mod id (from mods.toml) and gives it a mod bus. */
    public IEventBus add(String modId) { return buses.computeIfAbsent(modId, k -> new EventBus()); }

    public IEventBus modBus(String modId) { return buses.get(modId); }

    public Iterable<IEventBus> modBuses() { return buses.values(); }

    public Iterable<String> modIds() { return buses.keySet(); }

    public String activeMod() { return active; }

    public void setActiveMod(String modId) { active = modId; }

    public void setInstance(String modId, Object mod) { instances.put(modId, mod); }

    public Object getModObjectById(String modId) { return instances.get(modId); }
}
