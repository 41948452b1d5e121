// Stand-in for Valkyrien Skies' ChunkAllocator: the shipyard, far out in the world, where each ship claims 16x16 chunks for its blocks.
package org.valkyrienskies.core.game;

public class ChunkAllocator {
    public static final int START = 1_700_000, END = 1_800_000, CLAIM = 16;

    public static boolean isChunkInShipyard(int cx, int cz) { return cx >= START && cx < END && cz >= START && cz < END; }

    /** The claim index that holds this chunk (meaningful only inside the shipyard). */
    public static long claimIndex(int cx, int cz) { return (long) (cx - START) / CLAIM + (long) (cz - START) / CLAIM * ((END - START) / CLAIM); }

    /** The lowest chunk x and z of a claim. */
    public static int[] claimOrigin(long index) {
        int perRow = (END - START) / CLAIM;
        return new int[]{START + (int) (index % perRow) * CLAIM, START + (int) (index / perRow) * CLAIM};
    }
}
