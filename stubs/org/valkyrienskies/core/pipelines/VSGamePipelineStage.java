// Stand-in for Valkyrien Skies' VSGamePipelineStage: the game side: builds game frames and applies physics frames to the ships' data.
package org.valkyrienskies.core.pipelines;

import java.util.Map;

import org.valkyrienskies.core.game.ships.MutableQueryableShipData;
import org.valkyrienskies.core.game.ships.ShipData;
import org.valkyrienskies.core.game.ships.ShipTransform;
import org.valkyrienskies.physics_api.PoseVel;

public class VSGamePipelineStage {
    /** Per loaded ship id: the transform last handed between game and physics; any other one means the game moved the ship. */
    private final Map<Long, ShipTransform> exchanged = new java.util.HashMap<>();

    public VSGameFrame makeGameFrame(Iterable<ShipData> loaded) {
        VSGameFrame f = new VSGameFrame();
        // A ship that unloaded is forgotten, so its new body gets its pose when it loads again.
        Map<Long, ShipTransform> last = new java.util.HashMap<>(exchanged);
        exchanged.clear();
        for (ShipData data : loaded) {
            f.ships.add(data);
            ShipTransform t = data.getShipTransform();
            boolean moved = last.get(data.getId()) != t;
            f.setByGame.add(moved ? new PoseVel(t.getShipPositionInWorldCoordinates(), t.getShipCoordinatesToWorldCoordinatesRotation(),
                    data.getPhysicsData().getLinearVelocity(), data.getPhysicsData().getAngularVelocity()) : null);
            exchanged.put(data.getId(), t);
        }
        return f;
    }

    public void applyPhysicsFrame(VSPhysicsFrame frame, MutableQueryableShipData<ShipData> ships) {
        for (Map.Entry<Long, PoseVel> e : frame.poses.entrySet()) {
            ShipData data = ships.getById(e.getKey());
            if (data == null) continue;
            PoseVel p = e.getValue();
            ShipTransform old = data.getShipTransform();
            data.updatePrevTickShipTransform();
            data.setShipTransform(new ShipTransform(p.getPos(), old.getShipPositionInShipCoordinates(), p.getRot(),
                    old.getShipCoordinatesToWorldCoordinatesScaling()));
            if (data.getShipTransform() != old) {
                data.getPhysicsData().setLinearVelocity(p.getVel());
                data.getPhysicsData().setAngularVelocity(p.getOmega());
            }
            exchanged.put(data.getId(), data.getShipTransform());
        }
    }
}
