// Stand-in for Valkyrien Skies' VSPhysicsPipelineStage: the physics side: takes game frames, keeps a body per loaded ship, and steps them (attachment forces, gravity, integration).
package org.valkyrienskies.core.pipelines;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.joml.Matrix3d;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.valkyrienskies.core.api.ForcesApplier;
import org.valkyrienskies.core.api.ShipForcesInducer;
import org.valkyrienskies.core.game.ships.PhysShip;
import org.valkyrienskies.core.game.ships.ShipData;
import org.valkyrienskies.physics_api.PoseVel;
import org.valkyrienskies.physics_api.RigidBodyReference;

public class VSPhysicsPipelineStage {
    private final ConcurrentLinkedQueue<VSGameFrame> gameFramesQueue = new ConcurrentLinkedQueue<>();
    private final Map<Long, PhysShip> shipIdToPhysShip = new ConcurrentHashMap<>();

    public void pushGameFrame(VSGameFrame frame) { gameFramesQueue.add(frame); }

    /**
     * Bodies are stepped here by a plain semi-implicit Euler step with no collisions at all,
     * whereas Valkyrien Skies steps them in its own physics engine, which also resolves collisions
     * with the world and other ships.
     */
    public VSPhysicsFrame tickPhysics(Vector3dc gravity, double timeStep, boolean isPaused) {
        for (VSGameFrame f; (f = gameFramesQueue.poll()) != null;) applyGameFrame(f);
        VSPhysicsFrame out = new VSPhysicsFrame();
        for (PhysShip ship : shipIdToPhysShip.values()) {
            if (!isPaused) step(ship, gravity, timeStep);
            out.poses.put(ship.shipData().getId(), ship.getPoseVel());
        }
        return out;
    }

    private void applyGameFrame(VSGameFrame f) {
        Set<Long> present = new HashSet<>();
        for (int i = 0; i < f.ships.size(); i++) {
            ShipData data = f.ships.get(i);
            present.add(data.getId());
            PhysShip ship = shipIdToPhysShip.get(data.getId());
            PoseVel set = f.setByGame.get(i);
            if (ship == null) {
                ship = new PhysShip(data, new RigidBodyReference(set, data.isStatic()));
                shipIdToPhysShip.put(data.getId(), ship);
            } else if (set != null) {
                body(ship).setPoseVel(set);
                body(ship).setStatic(data.isStatic());
                ship.setPoseVel(set);
            }
        }
        for (Iterator<Map.Entry<Long, PhysShip>> it = shipIdToPhysShip.entrySet().iterator(); it.hasNext();) {
            Map.Entry<Long, PhysShip> e = it.next();
            if (!present.contains(e.getKey())) {
                body(e.getValue()).delete();
                it.remove();
            }
        }
    }

    private static RigidBodyReference body(PhysShip ship) {
        try {
            java.lang.reflect.Field f = PhysShip.class.getDeclaredField("rigidBodyReference");
            f.setAccessible(true);
            return (RigidBodyReference) f.get(ship);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One step: forces from the ship's force-inducing attachments plus gravity, then semi-implicit Euler. */
    private static void step(PhysShip ship, Vector3dc gravity, double dt) {
        RigidBodyReference body = body(ship);
        double mass = ship.getInertia().getShipMass();
        if (body.isStatic() || !(mass > 0)) return;
        ship.setPoseVel(body.getPoseVel());
        ForcesApplier applier = new ForcesApplier();
        for (Object a : ship.shipData().attachments()) {
            if (a instanceof ShipForcesInducer) ((ShipForcesInducer) a).applyForces(applier, ship);
        }
        PoseVel p = body.getPoseVel();
        Vector3d vel = new Vector3d(p.getVel()).fma(dt / mass, applier.force).fma(dt, gravity);
        Vector3d omega = new Vector3d(applier.torque);
        new Matrix3d(ship.getInertia().getMomentOfInertiaTensor()).invert().transform(omega);
        omega.mul(dt).add(p.getOmega());
        Vector3d pos = new Vector3d(p.getPos()).fma(dt, vel);
        Quaterniond rot = new Quaterniond(p.getRot()).integrate(dt, omega.x, omega.y, omega.z).normalize();
        PoseVel next = new PoseVel(pos, rot, vel, omega);
        body.setPoseVel(next);
        ship.setPoseVel(next);
    }
}
