// Stand-in for Valkyrien Skies' ShipTransform: where a ship is: its position in the world and in the shipyard, rotation and scale, and the matrices between them.
package org.valkyrienskies.core.game.ships;

import org.joml.Matrix4d;
import org.joml.Matrix4dc;
import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public class ShipTransform {
    public static final Companion Companion = new Companion();

    private final Vector3dc inWorld, inShip, scaling;
    private final Quaterniondc rotation;
    private final Matrix4dc shipToWorld, worldToShip;

    public ShipTransform(Vector3dc inWorld, Vector3dc inShip, Quaterniondc rotation, Vector3dc scaling) {
        this.inWorld = new Vector3d(inWorld);
        this.inShip = new Vector3d(inShip);
        this.rotation = new Quaterniond(rotation);
        this.scaling = new Vector3d(scaling);
        Matrix4d m = new Matrix4d().translate(inWorld).rotate(rotation).scale(scaling).translate(-inShip.x(), -inShip.y(), -inShip.z());
        this.shipToWorld = m;
        this.worldToShip = new Matrix4d(m).invert();
    }

    public Vector3dc getShipPositionInWorldCoordinates() { return inWorld; }

    public Vector3dc getShipPositionInShipCoordinates() { return inShip; }

    public Quaterniondc getShipCoordinatesToWorldCoordinatesRotation() { return rotation; }

    public Vector3dc getShipCoordinatesToWorldCoordinatesScaling() { return scaling; }

    public Matrix4dc getShipToWorldMatrix() { return shipToWorld; }

    public Matrix4dc getWorldToShipMatrix() { return worldToShip; }

    public static class Companion {
        /** A transform part way from a to b. */
        public ShipTransform createFromSlerp(ShipTransform a, ShipTransform b, double alpha) {
            return new ShipTransform(new Vector3d(a.inWorld).lerp(b.inWorld, alpha), b.inShip,
                    new Quaterniond(a.rotation).slerp(b.rotation, alpha), b.scaling);
        }
    }
}
