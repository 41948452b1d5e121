// Stand-in for Minecraft's World: a dimension holding entities.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.Entity;

public class World {
    /** isRemote */
    public final boolean field_72995_K;
    protected final List<Entity> entities = new ArrayList<>();

    public World(boolean isRemote) { this.field_72995_K = isRemote; }

    /** Host side: the entities in this world. */
    public List<Entity> entities() { return entities; }
}
