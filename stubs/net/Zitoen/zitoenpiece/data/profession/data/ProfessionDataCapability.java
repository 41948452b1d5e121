// Stand-in for zitoenpiece's ProfessionDataCapability: each entity's profession data, found by getNow.
package net.Zitoen.zitoenpiece.data.profession.data;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.Entity;

public class ProfessionDataCapability {
    private static final Map<Entity, Data> DATA = new WeakHashMap<>();

    public static synchronized IProfessionData getNow(Entity entity) { return DATA.computeIfAbsent(entity, e -> new Data()); }

    /** Host side: sets the entity's profession (shipwright, scientist, helmsman or none) and level. */
    public static synchronized void set(Entity entity, String profession, int level) {
        Data d = (Data) getNow(entity);
        d.profession = profession;
        d.level = level;
    }

    public static class Data implements IProfessionData {
        String profession = "";
        int level;

        @Override
        public boolean isShipwright() { return profession.equals("shipwright"); }

        @Override
        public boolean isScientist() { return profession.equals("scientist"); }

        @Override
        public boolean isHelmsman() { return profession.equals("helmsman"); }

        @Override
        public int getProfessionLevel() { return level; }
    }
}
