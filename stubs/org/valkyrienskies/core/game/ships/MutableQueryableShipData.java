// Stand-in for Valkyrien Skies' MutableQueryableShipData: every ship of a world, by id and by the world box it touches.
package org.valkyrienskies.core.game.ships;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joml.primitives.AABBdc;

public class MutableQueryableShipData<T extends ShipData> implements Iterable<T> {
    private final Map<Long, T> byId = new LinkedHashMap<>();

    public T getById(long id) { return byId.get(id); }

    public void addShipData(T ship) { byId.put(ship.getId(), ship); }

    public void removeShipData(T ship) { byId.remove(ship.getId()); }

    public List<T> getShipDataIntersecting(AABBdc box) {
        List<T> out = new ArrayList<>();
        for (T s : byId.values()) {
            AABBdc b = s.getShipAABB();
            if (b != null && b.intersectsAABB(new org.joml.primitives.AABBd(box))) out.add(s);
        }
        return out;
    }

    @Override
    public Iterator<T> iterator() { return new ArrayList<>(byId.values()).iterator(); }
}
