// Stand-in for Valkyrien Skies' ShipInertiaData: a ship's mass (the sum of its block masses) and its inertia tensor.
package org.valkyrienskies.core.game.ships;

import org.joml.Matrix3d;
import org.joml.Matrix3dc;

public class ShipInertiaData {
    double mass;
    double size = 1;

    public double getShipMass() { return mass; }

    /** A box of the ship's size with its mass spread evenly. */
    public Matrix3dc getMomentOfInertiaTensor() {
        double i = Math.max(mass, 1) * size * size / 6.0;
        return new Matrix3d().scaling(i);
    }
}
