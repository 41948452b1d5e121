// Stand-in for Valkyrien Skies' ShipObjectClientWorld: the ships a client has loaded.
package org.valkyrienskies.core.game.ships;

public class ShipObjectClientWorld extends ShipObjectWorld<ShipObjectClient> {
    public Iterable<ShipObjectClient> getLoadedShips() { return objects.values(); }
}
