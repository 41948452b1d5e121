/*
 * Holds the client ship world handed to setClientShipWorld in a volatile field, so readers on
 * other threads see the latest reference. Until a world is set, getLoadedShips yields an empty
 * list, so the snapshot code can loop without a null check.
 */
package net.melvitro.valkyrienskiesbeyond.ship;

import java.util.Collections;

import net.melvitro.valkyrienskiesbeyond.fix.BeyondLog;

import org.valkyrienskies.core.game.ships.ShipObjectClient;
import org.valkyrienskies.core.game.ships.ShipObjectClientWorld;

public final class VSClientShipAccess {

    private VSClientShipAccess() {}

    private static volatile ShipObjectClientWorld clientShipWorld;

    public static void setClientShipWorld(ShipObjectClientWorld world) {
        clientShipWorld = world;
        BeyondLog.LOG.debug("[Beyond] ShipObjectClientWorld capturado.");
    }

    public static ShipObjectClientWorld getClientShipWorld() {
        return clientShipWorld;
    }

    public static boolean isAvailable()           { return clientShipWorld != null; }

    public static Iterable<ShipObjectClient> getLoadedShips() {
        // Reads the field once, so a concurrent set cannot change the world between the null check
        // and the call.
        ShipObjectClientWorld w = clientShipWorld;
        return w == null ? Collections.emptyList() : w.getLoadedShips();
    }
}
