// Stand-in for Minecraft's EntityRendererManager: what entity renderers are made with; holds the player renderers by skin.
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class EntityRendererManager {
    private Map<String, PlayerRenderer> skinMap;

    /** The player renderers by skin model ("default", "slim"). */
    public synchronized Map<String, PlayerRenderer> getSkinMap() {
        if (skinMap == null) {
            skinMap = new LinkedHashMap<>();
            skinMap.put("default", new PlayerRenderer(this));
            skinMap.put("slim", new PlayerRenderer(this));
        }
        return skinMap;
    }
}
