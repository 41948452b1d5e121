// Stand-in for Valkyrien Skies' ShipObjectClient: a ship as a client shows it, with its render and network transforms.
package org.valkyrienskies.core.game.ships;

public class ShipObjectClient extends ShipObject {
    private ShipTransform network;

    public ShipObjectClient(ShipData shipData) { super(shipData); }

    public ShipTransform getRenderTransform() { return shipData.getShipTransform(); }

    public ShipTransform getLatestNetworkTransform$vs_core() { return network; }

    public void setLatestNetworkTransform(ShipTransform t) { network = t; }
}
