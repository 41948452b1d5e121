/*
 * Checks TerritoryCompatHooks.isOpenStructureAction, which decides whether a claimed territory
 * entry lets one of four actions through.
 */
package minelio.compat;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TerritoryCompatHooksTest {
    /** A territory entry as the claims plugin hands it to the hook. */
    public static class Entry {
        private final boolean faction;
        private final String key;

        Entry(boolean faction, String key) {
            this.faction = faction;
            this.key = key;
        }

        /**
         * The hook reads these two accessors; it needs both faction ownership and a non-empty key
         * before any of the four actions opens.
         */
        public boolean isFactionOwned() { return faction; }

        public String getStructureKey() { return key; }
    }

    @Test
    void factionStructuresAreOpenForTheFourActions() {
        Entry structure = new Entry(true, "marineford");
        for (String action : new String[] {"interact", "containers", "break", "build"}) {
            assertTrue(TerritoryCompatHooks.isOpenStructureAction(structure, action), action);
        }
        assertFalse(TerritoryCompatHooks.isOpenStructureAction(structure, "explode"));
        // Without faction ownership, or with an empty structure key, the entry opens nothing.
        assertFalse(TerritoryCompatHooks.isOpenStructureAction(new Entry(false, "marineford"), "build"));
        assertFalse(TerritoryCompatHooks.isOpenStructureAction(new Entry(true, ""), "interact"));
        // An entry without the accessors still allows the read-only actions.
        assertTrue(TerritoryCompatHooks.isOpenStructureAction("not an entry", "interact"));
        assertFalse(TerritoryCompatHooks.isOpenStructureAction("not an entry", "build"));
    }
}
