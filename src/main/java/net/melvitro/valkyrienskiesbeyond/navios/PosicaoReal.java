/*
 * Turns coordinates that lie in the shipyard chunk region into world coordinates and a world yaw,
 * using the transform of the ship that manages them. Results are arrays of {x, y, z, yaw}. The
 * entity variant handles an entity whose func_184187_bx entity sits in the shipyard, and otherwise
 * passes its own coordinates to the world variant. transformacao prefers a client render transform
 * when one exists. Every failure path returns the input values unchanged.
 */
package net.melvitro.valkyrienskiesbeyond.navios;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;

import org.joml.Vector3d;
import org.valkyrienskies.core.api.Ship;
import org.valkyrienskies.core.game.ChunkAllocator;
import org.valkyrienskies.core.game.ships.ShipObject;
import org.valkyrienskies.core.game.ships.ShipObjectClient;
import org.valkyrienskies.core.game.ships.ShipTransform;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

public final class PosicaoReal {

    private PosicaoReal() {}

    /**
     * For a base in the shipyard, the ship is looked up at the base's position. The yaw is
     * converted even when the entity's own position is outside the shipyard and so left unchanged.
     * A non-finite transformed position keeps the originals.
     */
    public static double[] mundo(Entity e) {
        double wx = e.func_226277_ct_();
        double wy = e.func_226278_cu_();
        double wz = e.func_226281_cx_();
        double yaw = e.field_70177_z;
        Entity base = e.func_184187_bx();
        if (base == null || !noShipyard(base.func_226277_ct_(), base.func_226281_cx_())) {
            return mundo(e.field_70170_p, wx, wy, wz, yaw);
        }
        double[] p = {wx, wy, wz, yaw};
        try {
            ShipTransform shipTf = transformacao(e.field_70170_p,
                    base.func_226277_ct_(), base.func_226278_cu_(), base.func_226281_cx_());
            if (shipTf == null) return p;
            p[3] = girar(shipTf, yaw);
            if (noShipyard(wx, wz)) {
                Vector3d q = shipTf.getShipToWorldMatrix().transformPosition(new Vector3d(wx, wy, wz));
                if (q.isFinite()) {
                    p[0] = q.x; p[1] = q.y; p[2] = q.z;
                }
            }
            return p;
        } catch (Throwable t) {
            return p;
        }
    }

    public static boolean sentadoEmNavio(Entity e) {
        Entity base = e.func_184187_bx();
        return base != null && noShipyard(base.func_226277_ct_(), base.func_226281_cx_());
    }

    /**
     * True when the base is in the shipyard or when the entity's own X/Z is.
     */
    public static boolean precisaCorrigir(Entity e) {
        return sentadoEmNavio(e) || noShipyard(e.func_226277_ct_(), e.func_226281_cx_());
    }

    /**
     * Builds a horizontal facing vector (-sin, 0, cos), rotates it, and reads the yaw back with
     * atan2(-x, z). Example: yaw 0 gives (0,0,1); a 90° ship rotation about Y turns it into
     * (1,0,0), which gives -90. If the rotated vector is almost vertical, the input yaw is kept.
     */
    private static double girar(ShipTransform shipTf, double yaw) {
        Vector3d d = new Vector3d(-Math.sin(Math.toRadians(yaw)), 0.0,
                Math.cos(Math.toRadians(yaw)));
        shipTf.getShipCoordinatesToWorldCoordinatesRotation().transform(d);
        return d.x * d.x + d.z * d.z > 1.0e-8
                ? Math.toDegrees(Math.atan2(-d.x, d.z)) : yaw;
    }

    /**
     * Returns null for anything that is not an Entity.
     */
    public static double[] mundoObj(Object e) {
        return e instanceof Entity ? mundo((Entity) e) : null;
    }

    /**
     * Coordinates are floored before the >>4 shift, so x = -0.5 floors to -1 and lands in chunk
     * -1, not 0.
     */
    public static boolean noShipyard(double x, double z) {
        return ChunkAllocator.isChunkInShipyard(
                (int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4);
    }

    /**
     * When field_72995_K is true and the ship object is a ShipObjectClient, its render transform
     * is used. Otherwise the ship's transform is used, or null when no ship manages the position.
     */
    private static ShipTransform transformacao(World mundo,
                                               double x, double y, double z) {
        if (mundo.field_72995_K) {
            ShipObject clientShip = VSGameUtilsKt.getShipObjectManagingPos(
                    mundo, x, y, z);
            if (clientShip instanceof ShipObjectClient) {
                return ((ShipObjectClient) clientShip).getRenderTransform();
            }
        }
        Ship ship = VSGameUtilsKt.getShipManagingPos(mundo, x, y, z);
        return ship == null ? null : ship.getShipTransform();
    }

    /**
     * Unlike the entity variant, the yaw is only replaced together with the position, and only
     * when the transformed position is finite.
     */
    public static double[] mundo(World mundo, double x, double y, double z, double yaw) {
        double[] p = {x, y, z, yaw};
        try {
            if (mundo == null || !noShipyard(x, z)) return p;
            ShipTransform shipTf = transformacao(mundo, x, y, z);
            if (shipTf == null) return p;
            Vector3d q = shipTf.getShipToWorldMatrix()
                    .transformPosition(new Vector3d(x, y, z));
            Vector3d d = new Vector3d(-Math.sin(Math.toRadians(yaw)), 0.0,
                    Math.cos(Math.toRadians(yaw)));
            shipTf.getShipCoordinatesToWorldCoordinatesRotation().transform(d);
            double mundoYaw = d.x * d.x + d.z * d.z > 1.0e-8
                    ? Math.toDegrees(Math.atan2(-d.x, d.z)) : yaw;
            if (q.isFinite()) {
                p[0] = q.x; p[1] = q.y; p[2] = q.z; p[3] = mundoYaw;
            }
            return p;
        } catch (Throwable t) {
            return p;
        }
    }
}
