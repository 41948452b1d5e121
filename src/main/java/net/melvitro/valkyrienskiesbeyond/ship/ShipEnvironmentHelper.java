/*
 * Locates ships around a world point and sorts positions into outside, dry interior or flooded
 * interior of a ship. Ship data is copied into ShipView records. On the client these come from a
 * volatile snapshot that atualizarSnapshotCliente refreshes. On the server they are rebuilt on
 * every call from the ship object world and filtered by dimension. getCompartmentState finds the
 * ship whose voxel box holds the point, moves the point into ship-local block coordinates, and
 * flood-fills from submerged cells at the edge of the padded ship box to see whether the fill
 * reaches that cell; results for players are cached per UUID. getShipRoofWorldY scans a column
 * downward for a solid ship block, and the fast water-hiding checks use cheaper straight-line
 * probes against the client snapshot.
 */
package net.melvitro.valkyrienskiesbeyond.ship;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.melvitro.valkyrienskiesbeyond.fix.BeyondLog;
import net.minecraft.block.BlockState;
import net.minecraft.block.DoorBlock;
import net.minecraft.block.FenceGateBlock;
import net.minecraft.block.LadderBlock;
import net.minecraft.block.TrapDoorBlock;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.state.properties.BlockStateProperties;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Direction;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.shapes.IBooleanFunction;
import net.minecraft.util.math.shapes.VoxelShape;
import net.minecraft.util.math.shapes.VoxelShapes;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;

import org.joml.Matrix4d;
import org.joml.Matrix4dc;
import org.joml.Vector3d;
import org.joml.primitives.AABBd;
import org.joml.primitives.AABBdc;
import org.joml.primitives.AABBi;
import org.joml.primitives.AABBic;
import org.valkyrienskies.core.game.ships.ShipObject;
import org.valkyrienskies.core.game.ships.ShipObjectClient;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

public final class ShipEnvironmentHelper {

    private ShipEnvironmentHelper() {}


    /**
     * Per-ship record whose matrices and boxes are copied in the constructor, so a snapshot keeps
     * its values even if the ship's own objects change later; `world` stays null when the ship
     * supplies no world box.
     */
    public static final class ShipView {
        final long id;
        final Matrix4dc worldToShip;
        final Matrix4dc shipToWorld;
        final AABBic voxel;
        final AABBdc world;

        ShipView(long id, Matrix4dc worldToShipMatrix, Matrix4dc shipToWorldMatrix,
                 AABBic voxelBox, AABBdc worldBox) {
            this.id = id;
            this.worldToShip = new Matrix4d(worldToShipMatrix);
            this.shipToWorld = new Matrix4d(shipToWorldMatrix);
            this.voxel = new AABBi(voxelBox.minX(), voxelBox.minY(), voxelBox.minZ(),
                    voxelBox.maxX(), voxelBox.maxY(), voxelBox.maxZ());
            this.world = worldBox == null ? null : new AABBd(worldBox.minX(), worldBox.minY(),
                    worldBox.minZ(), worldBox.maxX(), worldBox.maxY(), worldBox.maxZ());
        }

        /**
         * Coarse world-space prefilter run before the matrix transform. With no world box it
         * accepts every point, so the voxel check alone decides. The margin widens every side:
         * with margem 1.5 and maxX 20, x up to 21.5 passes.
         */
        boolean mundoContem(double x, double y, double z, double margem) {
            if (world == null) return true;
            return x >= world.minX() - margem && x <= world.maxX() + margem
                    && y >= world.minY() - margem && y <= world.maxY() + margem
                    && z >= world.minZ() - margem && z <= world.maxZ() + margem;
        }
    }

    /**
     * Shared empty result, returned instead of null so callers can loop without checks; it also
     * serves as the typed argument to toArray.
     */
    private static final ShipView[] VAZIO = new ShipView[0];

    /**
     * Replaced as a whole array rather than edited, and volatile so readers on other threads see
     * the complete newest reference.
     */
    private static volatile ShipView[] clientShips = VAZIO;

    /**
     * Called from off the world thread, it clears the snapshot. Otherwise it rebuilds the snapshot
     * from the loaded client ships, skipping null ships and ships without a voxel box. If anything
     * throws, the previous snapshot stays in place and the error is logged.
     */
    public static void atualizarSnapshotCliente(boolean partiuDaThreadDoMundo) {
        if (!partiuDaThreadDoMundo) {
            clientShips = VAZIO;
            return;
        }
        try {
            List<ShipView> lista = new ArrayList<>();
            for (ShipObjectClient ship : VSClientShipAccess.getLoadedShips()) {
                if (ship == null) continue;
                AABBic voxel = ship.getShipVoxelAABB();
                if (voxel == null) continue;
                lista.add(new ShipView(
                        ship.getId(),
                        ship.getWorldToShip(),
                        ship.getShipToWorld(),
                        voxel,
                        ship.getShipAABB()
                ));
            }
            // A single assignment publishes the new list, so readers see either the old array or
            // the new one, never a half-built one.
            clientShips = lista.toArray(VAZIO);
        } catch (Throwable t) {
            BeyondLog.erro("snapshot-cliente", 30_000, "[Beyond] Falha copiando navios do cliente", t);
        }
    }

    /**
     * Returns the live shared array, not a copy.
     */
    public static ShipView[] clientSnapshot() {
        return clientShips;
    }


    /**
     * Client worlds (field_72995_K set) read the snapshot. Server worlds build fresh views on
     * every call, one allocation per ship. Any other World gets an empty array.
     */
    private static ShipView[] navios(World mundo) {
        if (mundo == null) return VAZIO;
        if (mundo.field_72995_K) return clientShips;

        if (!(mundo instanceof ServerWorld)) return VAZIO;
        ServerWorld sw = (ServerWorld) mundo;
        Map<?, ? extends ShipObject> toIterate = VSGameUtilsKt.getShipObjectWorld(sw).getShipObjects();
        if (toIterate == null || toIterate.isEmpty()) return VAZIO;

        String dimAtual = VSGameUtilsKt.getDimensionId(sw);
        List<ShipView> lista = new ArrayList<>(toIterate.size());
        for (ShipObject s : toIterate.values()) {
            if (s == null) continue;
            AABBic voxel = s.getShipVoxelAABB();
            if (voxel == null) continue;
            // When the world's dimension id is null, no dimension filter is applied and ships from
            // every dimension are kept.
            if (dimAtual != null) {
                String dimShip = s.getChunkClaimDimension();
                if (!dimAtual.equals(dimShip)) continue;
            }
            lista.add(new ShipView(
                    s.getId(),
                    s.getWorldToShip(),
                    s.getShipToWorld(),
                    voxel,
                    s.getShipAABB()
            ));
        }
        return lista.toArray(VAZIO);
    }


    /**
     * Voxel maxima are inclusive block indices, so +1.0 reaches the far face of the last block:
     * with maxX 10, a local x of 10.9 is inside and 11.1 is not. Minima get no padding.
     */
    private static boolean isInsideShipBounds(Vector3d shipPos, AABBic voxel) {
        return shipPos.x >= voxel.minX() && shipPos.x <= voxel.maxX() + 1.0
                && shipPos.y >= voxel.minY() && shipPos.y <= voxel.maxY() + 1.0
                && shipPos.z >= voxel.minZ() && shipPos.z <= voxel.maxZ() + 1.0;
    }

    /**
     * A cell counts as solid only when all three state tests pass. The last test requires the
     * collision shape returned by func_196952_d to fail func_197766_b.
     * hasSolidShipBlockInDirection also relies on this test.
     */
    private static boolean isSolidRoofBlock(World world, BlockPos pos) {
        BlockState state = world.func_180495_p(pos);
        return !state.func_196958_f()
                && state.func_204520_s().func_206888_e()
                && !state.func_196952_d(world, pos).func_197766_b();
    }

    /**
     * Returns the world Y of the first solid ship block found scanning down from yMax to yNormal
     * at column (x, z), or Integer.MIN_VALUE for no hit or an empty range. Ships are tried in
     * array order and the first ship with a hit wins, not the highest roof among them.
     */
    public static int getShipRoofWorldY(World mundo, double x, double z, int yNormal, int yMax) {
        if (mundo == null || yMax <= yNormal) return Integer.MIN_VALUE;
        ShipView[] navios = navios(mundo);
        if (navios.length == 0) return Integer.MIN_VALUE;

        BlockPos.Mutable pos = new BlockPos.Mutable();
        Vector3d ponto = new Vector3d();
        for (ShipView ship : navios) {
            double inicio = yMax;
            double fim = yNormal;
            // The world box trims the scan range. With yMax 200, yNormal 60 and box Y from 70.3 to
            // 85.6, inicio becomes min(200, 86 + 1) = 87 and fim becomes max(60, 70 - 1) = 69, so
            // the loop visits 87, 86.5, … down to 69.
            if (ship.world != null) {
                if (x < ship.world.minX() - 1.0 || x > ship.world.maxX() + 1.0
                        || z < ship.world.minZ() - 1.0 || z > ship.world.maxZ() + 1.0) continue;
                inicio = Math.min(inicio, Math.ceil(ship.world.maxY()) + 1.0);
                fim = Math.max(fim, Math.floor(ship.world.minY()) - 1.0);
                if (inicio < fim) continue;
            }
            // Scan downward in half-block steps for the first solid block of the ship
            for (double y = inicio; y >= fim; y -= 0.5) {
                ponto.set(x, y, z);
                ship.worldToShip.transformPosition(ponto);
                if (!isInsideShipBounds(ponto, ship.voxel)) continue;
                pos.func_181079_c((int) Math.floor(ponto.x),
                                   (int) Math.floor(ponto.y),
                                   (int) Math.floor(ponto.z));
                // Rounds a half-step hit upward: a hit at y 80.5 returns 81.
                if (isSolidRoofBlock(mundo, pos)) return (int) Math.ceil(y);
            }
        }
        return Integer.MIN_VALUE;
    }


    /**
     * Oldest age, in world ticks, at which a player's cached result is reused while the player
     * stays in the same ship cell.
     */
    private static final int   COMPARTMENT_CACHE_TICKS = 10;
    /**
     * Cap on the flood fill's visited set; a fill larger than this is reported as flooded rather
     * than run to the end.
     */
    private static final int   MAX_FLOOD_CELLS          = 65536;

    /**
     * One cached result per player. `mundo` is compared by identity, so a different World instance
     * forces a recompute. `vistoEm` is the last tick the entry was served and is written again on
     * reuse, which is why it is volatile.
     */
    private static final class Cached {
        final Object mundo;
        final long shipId;
        final int lx, ly, lz;
        final long calculadoEm;
        volatile long vistoEm;
        final ShipCompartmentState state;

        Cached(Object mundo, long shipId, int lx, int ly, int lz,
               long calculadoEm, ShipCompartmentState state) {
            this.mundo = mundo; this.shipId = shipId; this.lx = lx; this.ly = ly; this.lz = lz;
            this.calculadoEm = calculadoEm; this.vistoEm = calculadoEm; this.state = state;
        }
    }

    /**
     * Separate maps keep client-world and server-world results for the same UUID apart.
     */
    private static final ConcurrentHashMap<UUID, Cached> CACHE_SERVER = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<UUID, Cached> CACHE_CLIENT = new ConcurrentHashMap<>();

    /**
     * Drops a player's entries from both caches. Entries are otherwise only ever overwritten,
     * never expired, so this is the only removal.
     */
    public static void esquecer(UUID uuid) {
        if (uuid == null) return;
        CACHE_SERVER.remove(uuid);
        CACHE_CLIENT.remove(uuid);
    }

    /**
     * Samples the player at their position raised by half of func_213302_cg. The lookup order is:
     * the same World and the same tick served before returns at once; no ship caches OUTSIDE with
     * ship id -1; the same ship and cell within the age limit reuses the entry; otherwise a full
     * flood fill runs. Any throwable returns OUTSIDE.
     */
    public static ShipCompartmentState getCompartmentState(PlayerEntity player) {
        if (player == null || player.field_70170_p == null) return ShipCompartmentState.OUTSIDE;
        try {
            World mundo = player.field_70170_p;
            long agora = mundo.func_82737_E();
            ConcurrentHashMap<UUID, Cached> cache = mundo.field_72995_K ? CACHE_CLIENT : CACHE_SERVER;
            UUID uuid = player.func_110124_au();
            Cached cached = cache.get(uuid);
            // A second call in the same tick skips even the ship search.
            if (cached != null && cached.mundo == mundo && cached.vistoEm == agora) return cached.state;
            double mx = player.func_226277_ct_();
            double my = player.func_226278_cu_() + player.func_213302_cg() * 0.5;
            double mz = player.func_226281_cx_();
            Vector3d shipPos = new Vector3d();
            ShipView ship = acharNavio(mundo, mx, my, mz, shipPos);
            if (ship == null) { cache.put(uuid, new Cached(mundo, -1L, 0, 0, 0, agora, ShipCompartmentState.OUTSIDE)); return ShipCompartmentState.OUTSIDE; }
            int lx = (int) Math.floor(shipPos.x), ly = (int) Math.floor(shipPos.y), lz = (int) Math.floor(shipPos.z);
            // Reuse needs the same ship, the same local cell and an age of at most 10 ticks.
            // Computed at tick 100, the entry is reused through tick 110 and recomputed at 111.
            // The last test rejects entries from a later tick if world time went backwards.
            if (cached != null && cached.mundo == mundo && cached.shipId == ship.id
                    && cached.lx == lx && cached.ly == ly && cached.lz == lz
                    && agora - cached.calculadoEm <= COMPARTMENT_CACHE_TICKS && agora >= cached.calculadoEm) {
                cached.vistoEm = agora; return cached.state;
            }
            // BlockPos is built from floored local coordinates, so a player standing at local y
            // 64.9 is tested in cell 64.
            ShipCompartmentState computado = estadoNaCelula(mundo, ship, new BlockPos(lx, ly, lz));
            cache.put(uuid, new Cached(mundo, ship.id, lx, ly, lz, agora, computado));
            return computado;
        } catch (Throwable t) {
            BeyondLog.erro("compartimento", 30_000, "[Beyond] Falha calculando compartimento do navio", t);
            return ShipCompartmentState.OUTSIDE;
        }
    }

    public static boolean isPlayerInsideSealedCompartment(PlayerEntity player) {
        return getCompartmentState(player) == ShipCompartmentState.DRY_INTERIOR;
    }

    /**
     * Uncached variant: every call repeats the ship search and the full flood fill.
     */
    public static ShipCompartmentState getCompartmentState(World mundo, double mx, double my, double mz) {
        if (mundo == null) return ShipCompartmentState.OUTSIDE;
        try {
            Vector3d shipPos = new Vector3d();
            ShipView ship = acharNavio(mundo, mx, my, mz, shipPos);
            if (ship == null) return ShipCompartmentState.OUTSIDE;
            return estadoNaCelula(mundo, ship, new BlockPos(Math.floor(shipPos.x), Math.floor(shipPos.y), Math.floor(shipPos.z)));
        } catch (Throwable t) {
            BeyondLog.erro("compartimento", 30_000, "[Beyond] Falha calculando compartimento do navio", t);
            return ShipCompartmentState.OUTSIDE;
        }
    }

    public static boolean isInsideSealedCompartment(World mundo, double mx, double my, double mz) {
        return getCompartmentState(mundo, mx, my, mz) == ShipCompartmentState.DRY_INTERIOR;
    }

    /**
     * Returns the first ship whose voxel box holds the point and leaves its ship-local position in
     * `shipPos`. On a null return, `shipPos` holds the last transform tried.
     */
    private static ShipView acharNavio(World mundo, double mx, double my, double mz, Vector3d shipPos) {
        // The 1.5-block margin lets points just outside a ship's world box still reach the exact
        // voxel test.
        for (ShipView ve : navios(mundo)) {
            if (!ve.mundoContem(mx, my, mz, 1.5)) continue;
            shipPos.set(mx, my, mz); ve.worldToShip.transformPosition(shipPos);
            if (isInsideShipBounds(shipPos, ve.voxel)) return ve;
        }
        return null;
    }

    /**
     * A non-passable origin (a point inside a solid ship block) is OUTSIDE before any flood fill
     * runs.
     */
    private static ShipCompartmentState estadoNaCelula(World mundo, ShipView ship, BlockPos origem) {
        if (!isPassableShipCell(mundo, origem)) return ShipCompartmentState.OUTSIDE;
        return isCompartmentFlooded(mundo, origem, ship.voxel, ship.shipToWorld)
                ? ShipCompartmentState.FLOODED_INTERIOR
                : ShipCompartmentState.DRY_INTERIOR;
    }

    /**
     * Same result as isInsideSealedCompartment, with the same full cost per call.
     */
    public static boolean shouldHideWaterGeometry(World mundo, double mx, double my, double mz) {
        return getCompartmentState(mundo, mx, my, mz) == ShipCompartmentState.DRY_INTERIOR;
    }

    // Flood-fills from submerged passable cells on the boundary of the expanded ship box;
    // the compartment is flooded if the fill reaches the origin cell.
    private static boolean isCompartmentFlooded(World mundo, BlockPos origem, AABBic voxel, Matrix4dc shipToWorld) {
        // The box is padded by one cell on every side, so the outer layer of seeds lies just
        // beyond the ship's blocks and a hull that fills its voxel box still has cells around it
        // for the fill to start from.
        final int minX = voxel.minX() - 1;
        final int minY = voxel.minY() - 1;
        final int minZ = voxel.minZ() - 1;
        final int maxX = voxel.maxX() + 1;
        final int maxY = voxel.maxY() + 1;
        final int maxZ = voxel.maxZ() + 1;
        final Direction[] vizinhos = Direction.values();

        ArrayDeque<BlockPos> fila = new ArrayDeque<>();
        HashSet<BlockPos> visited = new HashSet<>();
        Vector3d sw = new Vector3d();

        // Seeds the two Z faces here, then the X faces, then the Y faces. Edge and corner cells
        // are offered more than once, but addWaterSeed queues each only once.
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                addWaterSeed(mundo, new BlockPos(x, y, minZ), shipToWorld, fila, visited, sw);
                addWaterSeed(mundo, new BlockPos(x, y, maxZ), shipToWorld, fila, visited, sw);
            }
        }
        for (int z = minZ; z <= maxZ; z++) {
            for (int y = minY; y <= maxY; y++) {
                addWaterSeed(mundo, new BlockPos(minX, y, z), shipToWorld, fila, visited, sw);
                addWaterSeed(mundo, new BlockPos(maxX, y, z), shipToWorld, fila, visited, sw);
            }
        }
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                addWaterSeed(mundo, new BlockPos(x, minY, z), shipToWorld, fila, visited, sw);
                addWaterSeed(mundo, new BlockPos(x, maxY, z), shipToWorld, fila, visited, sw);
            }
        }

        // Breadth-first spread through cells that are both passable and submerged. Reaching the
        // origin means water can get into the player's compartment.
        while (!fila.isEmpty()) {
            BlockPos atual = fila.removeFirst();
            if (atual.equals(origem)) return true;
            // Once the visited set passes the cap, the fill stops and reports flooded.
            if (visited.size() > MAX_FLOOD_CELLS) return true;
            for (Direction d : vizinhos) {
                BlockPos add = atual.func_177972_a(d);
                int ax = add.func_177958_n();
                int ay = add.func_177956_o();
                int az = add.func_177952_p();
                // The fill never leaves the padded box, which keeps the search finite.
                if (ax < minX || ax > maxX || ay < minY || ay > maxY || az < minZ || az > maxZ) continue;
                if (visited.contains(add)) continue;
                if (!isPassableShipCell(mundo, add)) continue;
                if (!isLocalCellSubmerged(mundo, add, shipToWorld, sw)) continue;
                BlockPos imu = add.func_185334_h();
                visited.add(imu);
                fila.addLast(imu);
            }
        }
        return false;
    }

    /**
     * Rules in order: cells passing the first state test, any cell with a non-empty fluid state,
     * and ladders are passable. Doors, trapdoors and fence gates that carry field_208193_t use
     * that boolean. Anything else is passable only when its collision shape passes func_197766_b.
     */
    private static boolean isPassableShipCell(World mundo, BlockPos pos) {
        BlockState st = mundo.func_180495_p(pos);
        if (st.func_196958_f()) return true;
        if (!st.func_204520_s().func_206888_e()) return true;
        if (st.func_177230_c() instanceof LadderBlock) return true;
        if ((st.func_177230_c() instanceof DoorBlock
                || st.func_177230_c() instanceof TrapDoorBlock
                || st.func_177230_c() instanceof FenceGateBlock)
                && st.func_235901_b_(BlockStateProperties.field_208193_t)) {
            return st.func_177229_b(BlockStateProperties.field_208193_t);
        }
        return st.func_196952_d(mundo, pos).func_197766_b();
    }

    /**
     * Only passable, submerged cells become seeds. visitados.add returns false for a repeat, so a
     * cell on several faces enters the queue once.
     */
    private static void addWaterSeed(World mundo, BlockPos pos, Matrix4dc shipToWorld,
                                     ArrayDeque<BlockPos> fila, HashSet<BlockPos> visitados, Vector3d sw) {
        if (!isPassableShipCell(mundo, pos)) return;
        if (!isLocalCellSubmerged(mundo, pos, shipToWorld, sw)) return;
        BlockPos imu = pos.func_185334_h();
        if (visitados.add(imu)) fila.addLast(imu);
    }

    /**
     * Moves the cell centre (+0.5 on each axis) from ship space to world space, floors it to a
     * world block, and tests that block's fluid against FluidTags.field_206959_a. Ship-local cells
     * and world cells are both read from the same World. A non-finite transform counts as not
     * submerged.
     */
    private static boolean isLocalCellSubmerged(World mundo, BlockPos origem, Matrix4dc shipToWorld, Vector3d sw) {
        sw.set(origem.func_177958_n() + 0.5, origem.func_177956_o() + 0.5, origem.func_177952_p() + 0.5);
        shipToWorld.transformPosition(sw);
        if (!sw.isFinite()) return false;
        BlockPos pw = new BlockPos(Math.floor(sw.x), Math.floor(sw.y), Math.floor(sw.z));
        return mundo.func_204610_c(pw).func_206884_a(FluidTags.field_206959_a);
    }

    /**
     * Client-only. The per-block test runs only while the player is in DRY_INTERIOR, so the same
     * block may be hidden for one player and shown for another.
     */
    public static boolean shouldHideWaterGeometryFast(World mundo, PlayerEntity player, BlockPos posBloco) {
        if (mundo == null || player == null || posBloco == null) return false;
        if (!mundo.field_72995_K) return false;
        ShipCompartmentState state = getCompartmentState(player);
        if (state != ShipCompartmentState.DRY_INTERIOR) return false;
        return shouldHideWaterGeometryFast(mundo, posBloco);
    }

    /**
     * Reads clientShips directly and tests the block centre against each ship in turn. Full solid
     * cells are skipped, and the first cell that looks interior hides the geometry. Errors are
     * logged and the method answers false.
     */
    public static boolean shouldHideWaterGeometryFast(World mundo, BlockPos posBloco) {
        if (mundo == null || posBloco == null) return false;
        if (!mundo.field_72995_K) return false;
        ShipView[] navios = clientShips;
        if (navios.length == 0) return false;
        try {
            double cx = posBloco.func_177958_n() + 0.5;
            double cy = posBloco.func_177956_o() + 0.5;
            double cz = posBloco.func_177952_p() + 0.5;
            Vector3d shipPos = new Vector3d();
            for (ShipView ve : navios) {
                if (!ve.mundoContem(cx, cy, cz, 1.0)) continue;
                shipPos.set(cx, cy, cz); ve.worldToShip.transformPosition(shipPos);
                if (!isInsideShipBounds(shipPos, ve.voxel)) continue;
                BlockPos posicaoLocal = new BlockPos(
                        Math.floor(shipPos.x),
                        Math.floor(shipPos.y),
                        Math.floor(shipPos.z));
                if (isFullSolidShipBlock(mundo, posicaoLocal, mundo.func_180495_p(posicaoLocal))) continue;
                if (isLikelyShipInteriorCell(mundo, posicaoLocal, ve.voxel)) return true;
            }
        } catch (Throwable t) { BeyondLog.erro("agua-render", 30_000, "[Beyond] Falha decidindo agua dentro do navio (ignorado)", t); }
        return false;
    }

    /**
     * Heuristic that needs solid ship blocks both west and east, both north and south, and at
     * least one below or above. Each pair is checked in turn and later pairs are skipped on a
     * failure.
     */
    private static boolean isLikelyShipInteriorCell(World mundo, BlockPos posicaoLocal, AABBic voxel) {
        boolean x = hasSolidShipBlockInDirection(mundo, posicaoLocal, Direction.WEST, voxel) && hasSolidShipBlockInDirection(mundo, posicaoLocal, Direction.EAST, voxel);
        if (!x) return false;
        boolean z = hasSolidShipBlockInDirection(mundo, posicaoLocal, Direction.NORTH, voxel) && hasSolidShipBlockInDirection(mundo, posicaoLocal, Direction.SOUTH, voxel);
        if (!z) return false;
        return hasSolidShipBlockInDirection(mundo, posicaoLocal, Direction.DOWN, voxel)
                || hasSolidShipBlockInDirection(mundo, posicaoLocal, Direction.UP, voxel);
    }

    /**
     * Walks up to 48 cells away from the start. Leaving the voxel box ends the search with false:
     * from x = voxel.maxX, the first step east is already outside.
     */
    private static boolean hasSolidShipBlockInDirection(World mundo, BlockPos posicaoLocal, Direction dir, AABBic voxel) {
        BlockPos.Mutable at = new BlockPos.Mutable(posicaoLocal.func_177958_n(), posicaoLocal.func_177956_o(), posicaoLocal.func_177952_p());
        final int maxSteps = 48;
        for (int i = 1; i <= maxSteps; i++) {
            at.func_189536_c(dir);
            int x = at.func_177958_n(), y = at.func_177956_o(), z = at.func_177952_p();
            if (x < voxel.minX() || x > voxel.maxX()
                    || y < voxel.minY() || y > voxel.maxY()
                    || z < voxel.minZ() || z > voxel.maxZ()) return false;
            if (isSolidRoofBlock(mundo, at)) return true;
        }
        return false;
    }

    /**
     * Cells with no fluid and a non-empty shape are compared with VoxelShapes.func_197868_b
     * through func_197879_c. The block counts as full when that comparison returns false.
     */
    private static boolean isFullSolidShipBlock(World mundo, BlockPos pos, BlockState st) {
        if (st.func_196958_f() || !st.func_204520_s().func_206888_e()) return false;
        VoxelShape shape = st.func_196952_d(mundo, pos);
        if (shape.func_197766_b()) return false;
        return !VoxelShapes.func_197879_c(
                VoxelShapes.func_197868_b(),
                shape,
                IBooleanFunction.field_223234_e_);
    }
}
