// Stand-in for Eureka's EurekaShipControl: a ship's helm control: counts its helms and balloons, lifts by balloons, pushes by the seated pilot's impulse (extra helms add thrust) and aligns the ship.
package org.valkyrienskies.eureka.ship;

import org.joml.Vector3d;
import org.valkyrienskies.core.api.ForcesApplier;
import org.valkyrienskies.core.api.ShipForcesInducer;
import org.valkyrienskies.core.game.ships.PhysShip;
import org.valkyrienskies.core.game.ships.ShipData;
import org.valkyrienskies.eureka.EurekaConfig;
import org.valkyrienskies.mod.api.SeatedControllingPlayer;

public class EurekaShipControl implements ShipForcesInducer {
    private final ShipData ship;
    private int helms, balloons;
    private double extraForce;
    private boolean aligning;
    private static final double EXTRA_FORCE_PER_HELM = 1000;

    public EurekaShipControl(ShipData ship) { this.ship = ship; }

    public int getHelms() { return helms; }

    public void setHelms(int n) { helms = n; }

    public int getBalloons() { return balloons; }

    public void setBalloons(int n) { balloons = n; }

    public org.valkyrienskies.core.api.ServerShip getShip() { return ship; }

    @Override
    public void applyForces(ForcesApplier applier, PhysShip physShip) {
        double mass = physShip.getInertia().getShipMass();
        applier.applyInvariantForce(new Vector3d(0, Math.min(balloons * EurekaConfig.SERVER.getMassPerBalloon(), mass) * 10, 0));
        SeatedControllingPlayer pilot = ship.getAttachment(SeatedControllingPlayer.class);
        if (pilot == null || helms <= 0 && pilot.getForwardImpulse() == 0 && pilot.getLeftImpulse() == 0) return;
        double speed = Math.min(EurekaConfig.SERVER.getBaseSpeed(), EurekaConfig.SERVER.getMaxCasualSpeed());
        Vector3d wish = new Vector3d(pilot.getLeftImpulse(), 0, -pilot.getForwardImpulse()).mul(speed);
        physShip.getPoseVel().getRot().transform(wish);
        Vector3d vel = new Vector3d(physShip.getPoseVel().getVel());
        applier.applyInvariantForce(new Vector3d(wish.x - vel.x, 0, wish.z - vel.z).mul(mass + extraForce));
    }

    /** Eureka's tick: each helm past the first adds thrust while the pilot pushes; aligning ends once the ship sits square. */
    public void tick() {
        SeatedControllingPlayer pilot = ship.getAttachment(SeatedControllingPlayer.class);
        extraForce = pilot != null && pilot.getForwardImpulse() != 0 ? Math.max(0, helms - 1) * EXTRA_FORCE_PER_HELM : 0;
        if (aligning && Math.abs(ship.getShipTransform().getShipCoordinatesToWorldCoordinatesRotation().w()) > 0.99999) aligning = false;
    }

    public boolean getAligning() { return aligning; }

    public void setAligning(boolean a) { aligning = a; }
}
