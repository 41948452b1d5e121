// Stand-in for Flywheel's TileInstanceManager: creates an instance for each block entity it may instance.
package com.jozufozu.flywheel.backend.instancing.tile;

import java.util.LinkedHashSet;
import java.util.Set;

import com.jozufozu.flywheel.backend.instancing.InstancedRenderRegistry;

import net.minecraft.tileentity.TileEntity;

public class TileInstanceManager {
    /** Host side: the block entities with an instance. */
    public final Set<TileEntity> instances = new LinkedHashSet<>();

    protected boolean canInstance(TileEntity te) { return InstancedRenderRegistry.getInstance().canInstance(te.getClass()); }

    public void add(TileEntity te) { if (canInstance(te)) instances.add(te); }
}
