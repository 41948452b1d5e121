// Stand-in for Valkyrien Skies' EntityDragger: each tick, moves entities standing on a loaded ship's deck along with the ship (a move that is not finite is refused).
package org.valkyrienskies.mod.common.util;

import net.minecraft.entity.Entity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.server.ServerWorld;

import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.valkyrienskies.core.game.ships.ShipData;
import org.valkyrienskies.core.game.ships.ShipObjectServer;
import org.valkyrienskies.core.game.ships.ShipTransform;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

public class EntityDragger {
    public static final EntityDragger INSTANCE = new EntityDragger();

    public void dragEntitiesWithShips(Iterable<? extends Entity> entities) {
        for (Entity p : entities) {
            EntityDraggingInformation info = p.getDraggingInformation();
            boolean carried = false;
            ServerWorld world = (ServerWorld) p.field_70170_p;
            for (ShipObjectServer o : VSGameUtilsKt.getShipObjectWorld(world).getShipObjects().values()) {
                ShipData s = o.getShipData();
                ShipTransform before = s.getPrevTickShipTransform(), now = s.getShipTransform();
                Vector3d feet = new Vector3d(p.func_226277_ct_(), p.func_226278_cu_() - 0.2, p.func_226281_cx_());
                Vector3d local = before.getWorldToShipMatrix().transformPosition(new Vector3d(feet));
                if (world.func_180495_p(new BlockPos(local.x, local.y, local.z)).func_196958_f()) continue;
                Vector3d moved = now.getShipToWorldMatrix().transformPosition(before.getWorldToShipMatrix().transformPosition(
                        new Vector3d(p.func_226277_ct_(), p.func_226278_cu_(), p.func_226281_cx_())));
                Vector3dc added = new Vector3d(moved).sub(p.func_226277_ct_(), p.func_226278_cu_(), p.func_226281_cx_());
                if (!added.isFinite()) break;
                // Only the entity's position is carried here and addedYawRotLastTick is never set,
                // whereas Valkyrien Skies also turns a carried entity's yaw with the ship.
                info.setAddedMovementLastTick(added);
                p.func_70107_b(moved.x, moved.y, moved.z);
                info.setLastShipStoodOn(s.getId());
                info.ticksSinceStoodOnShip = 0;
                carried = true;
                break;
            }
            if (!carried) info.ticksSinceStoodOnShip++;
        }
    }
}
