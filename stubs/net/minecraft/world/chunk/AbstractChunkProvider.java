// Stand-in for Minecraft's AbstractChunkProvider: the world's loaded chunks.
package net.minecraft.world.chunk;

import java.util.HashMap;
import java.util.Map;

public class AbstractChunkProvider {
    final Map<Long, Chunk> loaded = new HashMap<>();

    private static long key(int cx, int cz) { return (long) cx << 32 | (cz & 0xFFFFFFFFL); }

    /** getChunkNow: the chunk if loaded, else null */
    public Chunk func_225313_a(int cx, int cz) { return loaded.get(key(cx, cz)); }

    /** Host side: the chunk, loading it (empty) if needed. */
    public Chunk load(int cx, int cz) { return loaded.computeIfAbsent(key(cx, cz), k -> new Chunk(cx, cz)); }

    public Iterable<Chunk> chunks() { return loaded.values(); }

    /** getChunk(x, z, load): the loaded chunk, loading it when asked, else null */
    public Chunk func_217205_a(int cx, int cz, boolean load) { return load ? load(cx, cz) : func_225313_a(cx, cz); }
}
