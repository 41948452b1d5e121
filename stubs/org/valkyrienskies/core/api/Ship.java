// Stand-in for Valkyrien Skies' Ship: what every ship shows: id, transforms, velocity, boxes and dimension.
package org.valkyrienskies.core.api;

import org.joml.Vector3dc;
import org.joml.primitives.AABBdc;
import org.joml.primitives.AABBic;
import org.valkyrienskies.core.game.ships.ShipTransform;

public interface Ship {
    long getId();

    ShipTransform getShipTransform();

    ShipTransform getPrevTickShipTransform();

    Vector3dc getVelocity();

    AABBdc getShipAABB();

    AABBic getShipVoxelAABB();

    String getChunkClaimDimension();
}
