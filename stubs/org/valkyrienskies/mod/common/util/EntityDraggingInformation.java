// Stand-in for Valkyrien Skies' EntityDraggingInformation: which ship last carried an entity and how it moved it.
package org.valkyrienskies.mod.common.util;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public class EntityDraggingInformation {
    private Long lastShipStoodOn;
    private Vector3dc addedMovementLastTick = new Vector3d();
    private double addedYawRotLastTick;
    private boolean restoreCachedLastPosition;
    public int ticksSinceStoodOnShip = Integer.MAX_VALUE / 2;

    public Long getLastShipStoodOn() { return lastShipStoodOn; }

    public void setLastShipStoodOn(Long id) { lastShipStoodOn = id; }

    public Vector3dc getAddedMovementLastTick() { return addedMovementLastTick; }

    public void setAddedMovementLastTick(Vector3dc v) { addedMovementLastTick = v; }

    public double getAddedYawRotLastTick() { return addedYawRotLastTick; }

    public void setAddedYawRotLastTick(double v) { addedYawRotLastTick = v; }

    public boolean getRestoreCachedLastPosition() { return restoreCachedLastPosition; }

    public void setRestoreCachedLastPosition(boolean v) { restoreCachedLastPosition = v; }

    /** Carried by a ship within the last few ticks. */
    public boolean isEntityBeingDraggedByAShip() { return lastShipStoodOn != null && ticksSinceStoodOnShip < 10; }
}
