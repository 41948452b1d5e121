// Stand-in for Valkyrien Skies' ShipData: one ship: id, shipyard claim and dimension, transform, velocity, static flag, attachments, and its blocks (voxel box and mass follow onSetBlock).
package org.valkyrienskies.core.game.ships;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.joml.Vector3dc;
import org.joml.primitives.AABBd;
import org.joml.primitives.AABBdc;
import org.joml.primitives.AABBi;
import org.joml.primitives.AABBic;
import org.valkyrienskies.core.api.Ship;
import org.valkyrienskies.core.game.ChunkAllocator;
import org.valkyrienskies.core.game.VSBlockType;

public class ShipData implements org.valkyrienskies.core.api.ServerShip {
    private final long id;
    private final long claim;
    private final String dimension;
    private ShipTransform transform, prevTransform;
    private final ShipPhysicsData physicsData = new ShipPhysicsData();
    private final ShipInertiaData inertiaData = new ShipInertiaData();
    private boolean isStatic;
    private final Map<Class<?>, Object> attachments = new HashMap<>();
    private final Set<Long> solid = new HashSet<>();
    private AABBi voxel;
    private boolean voxelStale;

    public ShipData(long id, long claim, String dimension, ShipTransform transform) {
        this.id = id;
        this.claim = claim;
        this.dimension = dimension;
        this.transform = transform;
        this.prevTransform = transform;
    }

    @Override
    public long getId() { return id; }

    /** The shipyard claim index. */
    public long getChunkClaim() { return claim; }

    public boolean claimContains(int cx, int cz) {
        return ChunkAllocator.isChunkInShipyard(cx, cz) && ChunkAllocator.claimIndex(cx, cz) == claim;
    }

    @Override
    public String getChunkClaimDimension() { return dimension; }

    @Override
    public ShipTransform getShipTransform() { return transform; }

    public void setShipTransform(ShipTransform t) { transform = t; }

    @Override
    public ShipTransform getPrevTickShipTransform() { return prevTransform; }

    public void updatePrevTickShipTransform() { prevTransform = transform; }

    public ShipPhysicsData getPhysicsData() { return physicsData; }

    public ShipInertiaData getInertiaData() { return inertiaData; }

    @Override
    public Vector3dc getVelocity() { return physicsData.getLinearVelocity(); }

    public boolean isStatic() { return isStatic; }

    public void setStatic(boolean s) { isStatic = s; }

    @SuppressWarnings("unchecked")
    public <T> T getAttachment(Class<T> type) { return (T) attachments.get(type); }

    public <T> void setAttachment(Class<T> type, T value) {
        if (value == null) attachments.remove(type); else attachments.put(type, value);
    }

    public Iterable<Object> attachments() { return attachments.values(); }

    /** A block of this ship changed: its mass and its voxel box follow. */
    public void onSetBlock(int x, int y, int z, VSBlockType before, VSBlockType after, double massBefore, double massAfter) {
        inertiaData.mass += massAfter - massBefore;
        long key = net.minecraft.util.math.BlockPos.func_218276_a(x, y, z);
        if (after == VSBlockType.AIR) {
            solid.remove(key);
            voxelStale = true;
        } else if (solid.add(key) && !voxelStale) {
            if (voxel == null) voxel = new AABBi(x, y, z, x, y, z);
            else voxel.union(x, y, z);
        }
    }

    /** The blocks' box in shipyard coordinates (inclusive), or null without blocks. */
    @Override
    public AABBic getShipVoxelAABB() {
        if (voxelStale) {
            voxelStale = false;
            voxel = null;
            for (long k : solid) {
                net.minecraft.util.math.BlockPos p = net.minecraft.util.math.BlockPos.func_218283_e(k);
                if (voxel == null) voxel = new AABBi(p.func_177958_n(), p.func_177956_o(), p.func_177952_p(), p.func_177958_n(), p.func_177956_o(), p.func_177952_p());
                else voxel.union(p.func_177958_n(), p.func_177956_o(), p.func_177952_p());
            }
        }
        if (voxel == null) return null;
        inertiaData.size = Math.max(1, Math.max(voxel.maxX - voxel.minX, voxel.maxZ - voxel.minZ) + 1);
        return new AABBi(voxel);
    }

    /** The blocks' box in the world, or null without blocks. */
    @Override
    public AABBdc getShipAABB() {
        AABBic v = getShipVoxelAABB();
        if (v == null) return null;
        return new AABBd(v.minX(), v.minY(), v.minZ(), v.maxX() + 1, v.maxY() + 1, v.maxZ() + 1)
                .transform(transform.getShipToWorldMatrix(), new AABBd());
    }

    @Override
    public String toString() { return "ShipData{" + id + "}"; }
}
