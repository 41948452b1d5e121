// Stand-in for Valkyrien Skies' ForcesApplier: collects the world-frame forces and torques applied to a ship in one physics step.
package org.valkyrienskies.core.api;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public class ForcesApplier {
    public final Vector3d force = new Vector3d(), torque = new Vector3d();

    public void applyInvariantForce(Vector3dc f) { force.add(f); }

    public void applyInvariantTorque(Vector3dc t) { torque.add(t); }
}
