// Stand-in for Valkyrien Skies' RigidBodyReference: the physics engine's body: its pose and whether it is static or deleted.
package org.valkyrienskies.physics_api;

public class RigidBodyReference {
    private PoseVel poseVel;
    private boolean isStatic, deleted;

    public RigidBodyReference(PoseVel poseVel, boolean isStatic) { this.poseVel = poseVel; this.isStatic = isStatic; }

    public PoseVel getPoseVel() { return poseVel; }

    public void setPoseVel(PoseVel p) { poseVel = p; }

    public boolean isStatic() { return isStatic; }

    public void setStatic(boolean s) { isStatic = s; }

    public boolean hasBeenDeleted() { return deleted; }

    public void delete() { deleted = true; }
}
