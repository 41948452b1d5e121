/*
 * Decides whether an action on a territory entry is allowed as an open-structure action, reading
 * the entry through two public no-arg methods found by reflection. The `Method` handles are cached
 * in volatile statics together with the class they came from, and are resolved again when an entry
 * of a different class arrives.
 */
package minelio.compat;

import java.lang.reflect.Method;

public final class TerritoryCompatHooks {

    private static volatile Class<?> cachedEntryClass;
    private static volatile Method cachedIsFactionOwned;
    private static volatile Method cachedGetStructureKey;

    private TerritoryCompatHooks() {}

    /**
     * True only for faction-owned entries with a non-empty structure key and an action of
     * "interact", "containers", "break" or "build"; for example, "build" on such an entry gives
     * true, and "build" on an entry that is not faction-owned gives false. A null entry or action
     * gives false.
     */
    public static boolean isOpenStructureAction(Object entry, String action) {
        boolean readOnlyAction = "interact".equals(action) || "containers".equals(action);
        if (entry == null || action == null) {
            return false;
        }
        try {
            Class<?> type = entry.getClass();
            Method isFactionOwned = cachedIsFactionOwned;
            Method getStructureKey = cachedGetStructureKey;
            // Re-resolve the reflective accessors when the entry class changes.
            if (cachedEntryClass != type || isFactionOwned == null || getStructureKey == null) {
                isFactionOwned = type.getMethod("isFactionOwned");
                getStructureKey = type.getMethod("getStructureKey");
                isFactionOwned.setAccessible(true);
                getStructureKey.setAccessible(true);
                cachedEntryClass = type;
                cachedIsFactionOwned = isFactionOwned;
                cachedGetStructureKey = getStructureKey;
            }
            Object faction = isFactionOwned.invoke(entry);
            if (!(faction instanceof Boolean) || !((Boolean) faction).booleanValue()) {
                return false;
            }
            Object key = getStructureKey.invoke(entry);
            if (!(key instanceof String) || ((String) key).isEmpty()) {
                return false;
            }
            return readOnlyAction || "break".equals(action) || "build".equals(action);
        } catch (Throwable ignored) {
            return readOnlyAction;
        }
    }
}
