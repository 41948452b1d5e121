// Stand-in for Valkyrien Skies' ShipPhysicsData: a ship's linear and angular velocity.
package org.valkyrienskies.core.game.ships;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public class ShipPhysicsData {
    private Vector3dc linear = new Vector3d(), angular = new Vector3d();

    public Vector3dc getLinearVelocity() { return linear; }

    public void setLinearVelocity(Vector3dc v) { linear = new Vector3d(v); }

    public Vector3dc getAngularVelocity() { return angular; }

    public void setAngularVelocity(Vector3dc v) { angular = new Vector3d(v); }
}
