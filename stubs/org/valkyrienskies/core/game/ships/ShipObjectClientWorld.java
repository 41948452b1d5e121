// Stand-in for Valkyrien Skies' ShipObjectClientWorld: the ships a client has loaded.
package org.valkyrienskies.core.game.ships;

public class ShipObjectClientWorld extends ShipObjectWorld<ShipObjectClient> {
    public Iterable<ShipObjectClient> getLoadedShips() { return objects.values(); }

    /** Host side: takes in the server's loaded ships, drops the ones it unloaded. */
    public void receive(ShipObjectServerWorld server) {
        objects.keySet().retainAll(server.getShipObjects().keySet());
        for (ShipObjectServer s : server.getShipObjects().values()) {
            if (!objects.containsKey(s.getId())) objects.put(s.getId(), new ShipObjectClient(s.getShipData()));
        }
    }
}
