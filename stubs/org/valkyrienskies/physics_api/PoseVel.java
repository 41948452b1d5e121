// Stand-in for Valkyrien Skies' PoseVel: a rigid body's position, rotation, velocity and angular velocity.
package org.valkyrienskies.physics_api;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public class PoseVel {
    private final Vector3dc pos, vel, omega;
    private final Quaterniondc rot;

    public PoseVel(Vector3dc pos, Quaterniondc rot, Vector3dc vel, Vector3dc omega) {
        this.pos = new Vector3d(pos);
        this.rot = new Quaterniond(rot);
        this.vel = new Vector3d(vel);
        this.omega = new Vector3d(omega);
    }

    public Vector3dc getPos() { return pos; }

    public Quaterniondc getRot() { return rot; }

    public Vector3dc getVel() { return vel; }

    public Vector3dc getOmega() { return omega; }
}
