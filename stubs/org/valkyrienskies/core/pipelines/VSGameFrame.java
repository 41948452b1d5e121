// Stand-in for Valkyrien Skies' VSGameFrame: what the game tells physics each tick: the loaded ships, and the poses the game itself set (teleports).
package org.valkyrienskies.core.pipelines;

import java.util.ArrayList;
import java.util.List;

import org.valkyrienskies.core.game.ships.ShipData;
import org.valkyrienskies.physics_api.PoseVel;

public class VSGameFrame {
    public final List<ShipData> ships = new ArrayList<>();
    /** Per ship in the same order: the pose the game set, or null when physics keeps its own. */
    public final List<PoseVel> setByGame = new ArrayList<>();
}
