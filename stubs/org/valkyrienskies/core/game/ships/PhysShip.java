// Stand-in for Valkyrien Skies' PhysShip: a ship on the physics side: its rigid body, pose and inertia.
package org.valkyrienskies.core.game.ships;

import org.valkyrienskies.physics_api.PoseVel;
import org.valkyrienskies.physics_api.RigidBodyReference;

public class PhysShip {
    private final RigidBodyReference rigidBodyReference;
    private final ShipData shipData;
    private PoseVel poseVel;
    /** The game transform last exchanged with physics; another one means the game moved the ship. */
    ShipTransform synced;

    public PhysShip(ShipData shipData, RigidBodyReference body) {
        this.shipData = shipData;
        this.rigidBodyReference = body;
        this.poseVel = body.getPoseVel();
    }

    public PoseVel getPoseVel() { return poseVel; }

    public void setPoseVel(PoseVel p) { poseVel = p; }

    public ShipInertiaData getInertia() { return shipData.getInertiaData(); }

    public ShipData shipData() { return shipData; }
}
