// Stand-in for Valkyrien Skies' ShipObject: a loaded ship, seen through its ship data.
package org.valkyrienskies.core.game.ships;

import org.joml.Matrix4dc;
import org.joml.Vector3dc;
import org.joml.primitives.AABBdc;
import org.joml.primitives.AABBic;
import org.valkyrienskies.core.api.Ship;

public class ShipObject implements Ship {
    protected final ShipData shipData;

    public ShipObject(ShipData shipData) { this.shipData = shipData; }

    public ShipData getShipData() { return shipData; }

    @Override
    public long getId() { return shipData.getId(); }

    @Override
    public ShipTransform getShipTransform() { return shipData.getShipTransform(); }

    @Override
    public ShipTransform getPrevTickShipTransform() { return shipData.getPrevTickShipTransform(); }

    @Override
    public Vector3dc getVelocity() { return shipData.getVelocity(); }

    @Override
    public AABBdc getShipAABB() { return shipData.getShipAABB(); }

    @Override
    public AABBic getShipVoxelAABB() { return shipData.getShipVoxelAABB(); }

    @Override
    public String getChunkClaimDimension() { return shipData.getChunkClaimDimension(); }

    public Matrix4dc getWorldToShip() { return getShipTransform().getWorldToShipMatrix(); }

    public Matrix4dc getShipToWorld() { return getShipTransform().getShipToWorldMatrix(); }
}
