// Stand-in for Valkyrien Skies' ShipObjectServer: a ship loaded on the server; its attachments live on its ship data.
package org.valkyrienskies.core.game.ships;

public class ShipObjectServer extends ShipObject {
    public ShipObjectServer(ShipData shipData) { super(shipData); }

    public <T> T getAttachment(Class<T> type) { return shipData.getAttachment(type); }

    public <T> void setAttachment(Class<T> type, T value) { shipData.setAttachment(type, value); }
}
