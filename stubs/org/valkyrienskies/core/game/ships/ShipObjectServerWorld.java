// Stand-in for Valkyrien Skies' ShipObjectServerWorld: a server world's ships: creates them in the shipyard, loads those near players, runs physics each tick, then has EntityDragger carry players standing on decks.
package org.valkyrienskies.core.game.ships;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.BlockState;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.server.ServerWorld;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.valkyrienskies.core.game.ChunkAllocator;
import org.valkyrienskies.core.game.VSBlockType;
import org.valkyrienskies.core.pipelines.VSPhysicsPipelineBackgroundTask;
import org.valkyrienskies.core.pipelines.VSPipeline;
import org.valkyrienskies.mod.common.util.EntityDragger;

public class ShipObjectServerWorld extends ShipObjectWorld<ShipObjectServer> {
    /** Ships load within this horizontal distance of a player. */
    public static final double LOAD_DISTANCE = 256;
    public static final double BLOCK_MASS = 500;
    private static long nextId = 1;
    private final ServerWorld world;
    private final String dimension;
    private final VSPipeline pipeline = new VSPipeline();
    private long nextClaim;

    public ShipObjectServerWorld(ServerWorld world, String dimension) {
        this.world = world;
        this.dimension = dimension;
    }

    public VSPipeline getPipeline() { return pipeline; }

    /** A new empty ship whose shipyard centre sits at the given block; loaded at once when asked. */
    public ShipData createNewShipAtBlock(BlockPos worldPos, boolean createShipObjectImmediately, double scaling, String dimensionId) {
        long claim = nextClaim++;
        int[] origin = ChunkAllocator.claimOrigin(claim);
        Vector3d inShip = new Vector3d(origin[0] * 16 + 128.5, 128.5, origin[1] * 16 + 128.5);
        Vector3d inWorld = new Vector3d(worldPos.func_177958_n() + 0.5, worldPos.func_177956_o() + 0.5, worldPos.func_177952_p() + 0.5);
        ShipData ship = new ShipData(nextId++, claim, dimensionId, new ShipTransform(inWorld, inShip, new Quaterniond(), new Vector3d(scaling, scaling, scaling)));
        ships.addShipData(ship);
        if (createShipObjectImmediately) objects.put(ship.getId(), new ShipObjectServer(ship));
        return ship;
    }

    /** The ship whose shipyard claim holds this chunk, or null. */
    public ShipData shipInChunk(int cx, int cz) {
        if (!ChunkAllocator.isChunkInShipyard(cx, cz)) return null;
        for (ShipData s : ships) if (s.claimContains(cx, cz)) return s;
        return null;
    }

    /** A block in the shipyard changed: its ship counts it. */
    public void onSetBlock(BlockPos pos, BlockState before, BlockState after) {
        ShipData ship = shipInChunk(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4);
        if (ship == null) return;
        VSBlockType a = type(before), b = type(after);
        ship.onSetBlock(pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p(), a, b,
                a == VSBlockType.SOLID ? BLOCK_MASS : 0, b == VSBlockType.SOLID ? BLOCK_MASS : 0);
    }

    private static VSBlockType type(BlockState s) {
        if (s.func_196958_f()) return VSBlockType.AIR;
        return s.func_204520_s().func_206888_e() ? VSBlockType.SOLID : VSBlockType.WATER;
    }

    /** One game tick: load and unload by player distance, physics, then carry players standing on decks. */
    public void tick() {
        List<ServerPlayerEntity> players = world.func_217369_A();
        for (ShipData s : ships) {
            boolean near = false;
            for (ServerPlayerEntity p : players) {
                Vector3d c = new Vector3d(s.getShipTransform().getShipPositionInWorldCoordinates());
                double dx = p.func_226277_ct_() - c.x, dz = p.func_226281_cx_() - c.z;
                if (dx * dx + dz * dz <= LOAD_DISTANCE * LOAD_DISTANCE) near = true;
            }
            if (near && !objects.containsKey(s.getId())) objects.put(s.getId(), new ShipObjectServer(s));
            if (!near) objects.remove(s.getId());
        }
        List<ShipData> loaded = new ArrayList<>();
        for (ShipObjectServer o : objects.values()) loaded.add(o.getShipData());
        pipeline.preTickGame(loaded);
        new VSPhysicsPipelineBackgroundTask(pipeline).run();
        pipeline.postTickGame(ships);
        EntityDragger.INSTANCE.dragEntitiesWithShips(players);
    }
}
