// Stand-in for Valkyrien Skies' ShipObjectWorld: a world's ships and the ones loaded as objects.
package org.valkyrienskies.core.game.ships;

import java.util.LinkedHashMap;
import java.util.Map;

public class ShipObjectWorld<T extends ShipObject> {
    protected final MutableQueryableShipData<ShipData> ships = new MutableQueryableShipData<>();
    protected final Map<Long, T> objects = new LinkedHashMap<>();

    public MutableQueryableShipData<ShipData> getQueryableShipData() { return ships; }

    public Map<Long, T> getShipObjects() { return objects; }
}
