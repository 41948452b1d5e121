/*
 * Finds ships near an area, works out who is on board, and moves or pushes ships. naviosNaArea
 * returns the ids of ships whose bounds touch a box. aBordo and atravessar share emPeNoNavio,
 * which tests a margin around the ship's AABB (3 sideways, 2 below, 4 above) and then checks
 * dragging info or a ship below. atravessar gathers its riders before teleporting the ship, then
 * shifts each rider by the same offset. empurrar does not move the ship at once: it queues a task
 * that PhysicsBridge runs later with the physics ships map.
 */
package net.melvitro.valkyrienskiesbeyond.navios;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.melvitro.valkyrienskiesbeyond.fix.BeyondLog;
import net.melvitro.valkyrienskiesbeyond.fix.DragReset;
import net.melvitro.valkyrienskiesbeyond.fix.PhysicsBridge;
import net.melvitro.valkyrienskiesbeyond.mixin.accessors.PhysShipAccessor;
import net.melvitro.valkyrienskiesbeyond.ship.ValkyrienShipAccess;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.world.server.ServerWorld;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.joml.primitives.AABBd;
import org.joml.primitives.AABBdc;
import org.valkyrienskies.core.game.ships.PhysShip;
import org.valkyrienskies.core.game.ships.ShipData;
import org.valkyrienskies.core.game.ships.ShipTransform;
import org.valkyrienskies.mod.common.VSGameUtilsKt;
import org.valkyrienskies.mod.common.util.EntityDraggingInformation;
import org.valkyrienskies.mod.common.util.IEntityDraggingInformationProvider;
import org.valkyrienskies.physics_api.PoseVel;
import org.valkyrienskies.physics_api.RigidBodyReference;

public final class PortaoNavio {

    private PortaoNavio() {}

    /**
     * The corners are sorted with min/max, so they may come in any order: (10,0,10) and (0,5,0)
     * give a box of 0..10, 0..5, 0..10. Entries that are not ShipData or lack a valid AABB are
     * skipped. On any throwable the error is logged under the throttled key "portao-area", and the
     * ids found before the failure are still returned.
     */
    public static long[] naviosNaArea(ServerWorld mundo,
                                      double mnx, double mny, double mnz,
                                      double mxx, double mxy, double mxz) {
        List<Long> ids = new ArrayList<>();
        try {
            AABBd box = new AABBd(
                    Math.min(mnx, mxx), Math.min(mny, mxy), Math.min(mnz, mxz),
                    Math.max(mnx, mxx), Math.max(mny, mxy), Math.max(mnz, mxz));
            for (Object dado : VSGameUtilsKt.getShipObjectWorld(mundo).getQueryableShipData()) {
                if (!(dado instanceof ShipData)) continue;
                ShipData sd = (ShipData) dado;
                AABBdc aabb = sd.getShipAABB();
                if (aabb == null || !aabb.isValid()) continue;
                if (aabb.intersectsAABB(box)) ids.add(sd.getId());
            }
        } catch (Throwable t) {
            BeyondLog.erro("portao-area", 30_000L, "[Portao] Falha procurando navios na area do portao", t);
        }
        long[] r = new long[ids.size()];
        for (int i = 0; i < r.length; i++) r[i] = ids.get(i);
        return r;
    }

    /**
     * Returns an empty list for an unknown ship id. The LinkedHashSet drops duplicate UUIDs and
     * keeps them in the order the players were listed. Players for which func_175149_v is true or
     * func_70089_S is false are skipped.
     */
    public static List<UUID> aBordo(ServerWorld mundo, long shipId) {
        ShipData ship = ValkyrienShipAccess.getShipById(mundo, shipId);
        if (ship == null) return Collections.emptyList();
        Set<UUID> ids = new LinkedHashSet<>();
        for (ServerPlayerEntity p : mundo.func_217369_A()) {
            if (p.func_175149_v() || !p.func_70089_S()) continue;
            if (sentadoNoNavio(mundo, p, shipId) || emPeNoNavio(mundo, p, ship)) {
                ids.add(p.func_110124_au());
            }
        }
        return new ArrayList<>(ids);
    }

    /**
     * First checks whether a ship manages the position of the entity returned by func_184208_bv.
     * If not, it falls back to dragging info, which needs both a last ship stood on and the
     * being-dragged flag. Any throwable gives false.
     */
    public static boolean emAlgumNavio(ServerPlayerEntity p) {
        try {
            ServerWorld mundo = p.func_71121_q();
            Entity veic = p.func_184208_bv();
            if (VSGameUtilsKt.getShipManagingPos(mundo,
                    veic.func_226277_ct_(), veic.func_226278_cu_(), veic.func_226281_cx_()) != null) {
                return true;
            }
            EntityDraggingInformation info = arrasto(p);
            return info != null
                    && info.getLastShipStoodOn() != null
                    && info.isEntityBeingDraggedByAShip();
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Riders must be collected before the teleport, because emPeNoNavio tests them against the
     * ship's current AABB. Returns false for an unknown ship or on any throwable, and true after
     * the teleport and the rider moves.
     */
    public static boolean atravessar(ServerWorld mundo, long shipId, double dx, double dy, double dz) {
        ShipData ship = ValkyrienShipAccess.getShipById(mundo, shipId);
        if (ship == null) return false;
        try {
            List<Entity> cargos = new ArrayList<>();
            AABBdc aabb = ship.getShipAABB();
            if (aabb != null && aabb.isValid()) {
                // This query box uses the same margins as emPeNoNavio, so it only pre-filters
                // candidates for that finer test.
                AxisAlignedBB box = new AxisAlignedBB(
                        aabb.minX() - 3, aabb.minY() - 2, aabb.minZ() - 3,
                        aabb.maxX() + 3, aabb.maxY() + 4, aabb.maxZ() + 3);
                for (Entity e : mundo.func_175674_a(null, box, e2 -> true)) {
                    if (e.func_184218_aH()) continue;
                    if (e instanceof PlayerEntity && ((PlayerEntity) e).func_175149_v()) continue;
                    if (emPeNoNavio(mundo, e, ship)) cargos.add(e);
                }
            }
            // The destination is the current world position plus the offset; the rotation is
            // copied and stays the same.
            ShipTransform st = ship.getShipTransform();
            Vector3d destino = new Vector3d(st.getShipPositionInWorldCoordinates()).add(dx, dy, dz);
            Quaterniond rot = new Quaterniond(st.getShipCoordinatesToWorldCoordinatesRotation());
            // Destination chunks are only touched for footprints under 256 blocks in X and Z,
            // which keeps the loop to at most 19 chunks per axis. Example: minX 100, maxX 130, dx
            // 1000 gives floor(1100)>>4 - 1 = 67 and floor(1130)>>4 + 1 = 71, so five chunk
            // columns.
            if (aabb != null && aabb.isValid()
                    && aabb.maxX() - aabb.minX() < 256 && aabb.maxZ() - aabb.minZ() < 256) {
                int cx0 = (((int) Math.floor(aabb.minX() + dx)) >> 4) - 1;
                int cx1 = (((int) Math.floor(aabb.maxX() + dx)) >> 4) + 1;
                int cz0 = (((int) Math.floor(aabb.minZ() + dz)) >> 4) - 1;
                int cz1 = (((int) Math.floor(aabb.maxZ() + dz)) >> 4) + 1;
                for (int i = cx0; i <= cx1; i++) {
                    for (int j = cz0; j <= cz1; j++) {
                        mundo.func_212866_a_(i, j);
                    }
                }
            }
            PhysicsBridge.teleport(ship, destino, rot, false, ValkyrienShipAccess.isLoaded(mundo, ship));
            // Each rider gets exactly the ship's offset, so its place relative to the deck is
            // kept, except that 0.05 is added to Y. DragReset.limpar runs on it before it is
            // moved.
            for (Entity cargo : cargos) {
                DragReset.limpar(cargo);
                double nx = cargo.func_226277_ct_() + dx;
                double ny = cargo.func_226278_cu_() + dy + 0.05;
                double nz = cargo.func_226281_cx_() + dz;
                if (cargo instanceof ServerPlayerEntity) {
                    ServerPlayerEntity cp = (ServerPlayerEntity) cargo;
                    cp.field_71135_a.func_147364_a(nx, ny, nz, cp.field_70177_z, cp.field_70125_A);
                } else {
                    cargo.func_70634_a(nx, ny, nz);
                }
                cargo.field_70143_R = 0f;
            }
            // The offset is cast to long only for this message, so fractions are cut off in the
            // log.
            BeyondLog.LOG.info("[Portao] Navio " + shipId + " atravessou o portao com " + cargos.size()
                    + " entidade(s) em pe no convés (+" + (long) dx + ", " + (long) dy + ", " + (long) dz + ").");
            return true;
        } catch (Throwable t) {
            BeyondLog.LOG.error("[Portao] Falha levando o navio " + shipId + " pelo portao", t);
            return false;
        }
    }

    /**
     * Only loaded ships are pushed. Returning true means the task was queued, not that the
     * velocity was applied. The push is divided by the ship's X scaling; values that are NaN, at
     * most 1e-6 or infinite fall back to 1. Example: empX 4 at scale 2 becomes 2.
     */
    public static boolean empurrar(ServerWorld mundo, final long id, double empX, double empZ) {
        ShipData ship = ValkyrienShipAccess.getShipById(mundo, id);
        if (ship == null || !ValkyrienShipAccess.isLoaded(mundo, ship)) return false;

        double escala = ship.getShipTransform().getShipCoordinatesToWorldCoordinatesScaling().x();
        if (!(escala > 1e-6) || Double.isInfinite(escala)) escala = 1.0;
        final Vector3d empurrao = new Vector3d(empX / escala, 0, empZ / escala);
        // The task replaces only the X and Z velocity, keeping the current Y velocity, position,
        // rotation and omega. It writes the pose to both the rigid body and the PhysShip, and
        // returns true in every branch, including when the ship or body is missing.
        PhysicsBridge.enqueue(new PhysicsBridge.PhysicsTask() {
            @Override
            public boolean run(Map<Long, PhysShip> infoMap) {
                PhysShip physShip = infoMap.get(id);
                if (physShip == null) return true;
                RigidBodyReference ref =
                        ((PhysShipAccessor) (Object) physShip).vsb$getRigidBodyReference();
                if (ref == null || ref.hasBeenDeleted()) return true;

                PoseVel alvo = ref.getPoseVel();
                if (alvo == null) return true;
                Vector3dc velAtual = alvo.getVel();
                PoseVel novo = new PoseVel(
                        alvo.getPos(), alvo.getRot(),
                        new Vector3d(empurrao.x, velAtual.y(), empurrao.z),
                        alvo.getOmega());
                ref.setPoseVel(novo);
                physShip.setPoseVel(novo);
                return true;
            }
        });
        return true;
    }

    /**
     * Returns null for entities that do not provide dragging information.
     */
    private static EntityDraggingInformation arrasto(Entity e) {
        return e instanceof IEntityDraggingInformationProvider
                ? ((IEntityDraggingInformationProvider) e).getDraggingInformation() : null;
    }

    private static boolean presoAoNavio(Entity e, long shipId) {
        EntityDraggingInformation info = arrasto(e);
        Long ultimo = info == null ? null : info.getLastShipStoodOn();
        // The Long is unboxed for the comparison, so the ids are compared by value; it also needs
        // the being-dragged flag.
        return ultimo != null && ultimo == shipId && info.isEntityBeingDraggedByAShip();
    }

    /**
     * Returns false unless func_184218_aH is true. It checks the entity from func_184208_bv first,
     * and the one from func_184187_bx only when the first gave no ship.
     */
    private static boolean sentadoNoNavio(ServerWorld mundo, ServerPlayerEntity p, long shipId) {
        if (!p.func_184218_aH()) return false;
        Entity veic = p.func_184208_bv();
        ShipData base = VSGameUtilsKt.getShipManagingPos(mundo,
                veic.func_226277_ct_(), veic.func_226278_cu_(), veic.func_226281_cx_());
        if (base == null && p.func_184187_bx() != null) {
            Entity montaria = p.func_184187_bx();
            base = VSGameUtilsKt.getShipManagingPos(mundo,
                    montaria.func_226277_ct_(), montaria.func_226278_cu_(), montaria.func_226281_cx_());
        }
        return base != null && base.getId() == shipId;
    }

    /**
     * The cheap margin test runs first. After it, dragging info tied to this ship is enough.
     * Otherwise AnimacaoNavio.navioEmbaixo is asked to look at this one ship only.
     */
    private static boolean emPeNoNavio(ServerWorld mundo, Entity e, ShipData ship) {
        if (e.func_184218_aH()) return false;
        AABBdc aabb = ship.getShipAABB();
        if (aabb == null || !aabb.isValid()) return false;

        double px = e.func_226277_ct_();
        double py = e.func_226278_cu_();
        double pz = e.func_226281_cx_();
        final double m = 3, mv = 2, ma = 4;
        if (px < aabb.minX() - m || px > aabb.maxX() + m
                || pz < aabb.minZ() - m || pz > aabb.maxZ() + m
                || py < aabb.minY() - mv || py > aabb.maxY() + ma) {
            return false;
        }
        if (presoAoNavio(e, ship.getId())) return true;
        return AnimacaoNavio.navioEmbaixo(mundo, e, Collections.singletonList(ship)) != null;
    }
}
