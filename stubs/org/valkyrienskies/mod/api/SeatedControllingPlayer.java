// Stand-in for Valkyrien Skies' SeatedControllingPlayer: a helm's input: forward and sideways impulse, and the seat's facing.
package org.valkyrienskies.mod.api;

import net.minecraft.util.Direction;

public class SeatedControllingPlayer {
    private final Direction seatInDirection;
    private float forwardImpulse, leftImpulse;

    public SeatedControllingPlayer(Direction seatInDirection) { this.seatInDirection = seatInDirection; }

    public Direction getSeatInDirection() { return seatInDirection; }

    public float getForwardImpulse() { return forwardImpulse; }

    public void setForwardImpulse(float v) { forwardImpulse = v; }

    public float getLeftImpulse() { return leftImpulse; }

    public void setLeftImpulse(float v) { leftImpulse = v; }
}
