// Stand-in for Flywheel's InstancedRenderRegistry: the block entity types drawn by instancing, whose ordinary draw is skipped.
package com.jozufozu.flywheel.backend.instancing;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.tileentity.ChestTileEntity;
import net.minecraft.tileentity.TileEntity;

public class InstancedRenderRegistry {
    private static final InstancedRenderRegistry INSTANCE = new InstancedRenderRegistry();
    private final Set<Class<?>> instanced = new HashSet<>();

    private InstancedRenderRegistry() { instanced.add(ChestTileEntity.class); }

    public static InstancedRenderRegistry getInstance() { return INSTANCE; }

    public boolean canInstance(Class<?> type) { return instanced.contains(type); }

    public boolean shouldSkipRender(TileEntity te) { return canInstance(te.getClass()); }
}
