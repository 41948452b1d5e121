// Stand-in for Valkyrien Skies' ShipForcesInducer: a ship attachment asked for its forces every physics step.
package org.valkyrienskies.core.api;

import org.valkyrienskies.core.game.ships.PhysShip;

public interface ShipForcesInducer {
    void applyForces(ForcesApplier applier, PhysShip physShip);
}
