// Stand-in for Minecraft's DimensionSavedDataManager: loads saved data from <dir>/<name>.dat on first use, and writes dirty data back on save.
package net.minecraft.world.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundNBT;

public class DimensionSavedDataManager {
    private final File dir;
    private final Map<String, WorldSavedData> loaded = new HashMap<>();

    public DimensionSavedDataManager(File dir) { this.dir = dir; }

    /** getOrCreate */
    @SuppressWarnings("unchecked")
    public synchronized <T extends WorldSavedData> T func_215752_a(Supplier<T> factory, String name) {
        WorldSavedData d = loaded.get(name);
        if (d != null) return (T) d;
        T data = factory.get();
        File f = new File(dir, name + ".dat");
        if (f.exists()) {
            try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
                data.func_76184_a(CompoundNBT.readFrom(in).func_74775_l("data"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        loaded.put(name, data);
        return data;
    }

    /** save: writes every dirty data */
    public synchronized void func_212775_b() {
        dir.mkdirs();
        for (Map.Entry<String, WorldSavedData> e : loaded.entrySet()) {
            if (!e.getValue().func_76188_b()) continue;
            CompoundNBT root = new CompoundNBT();
            root.func_218657_a("data", e.getValue().func_189551_b(new CompoundNBT()));
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, e.getKey() + ".dat")))) {
                root.writeTo(out);
            } catch (IOException x) {
                throw new UncheckedIOException(x);
            }
            e.getValue().func_76186_a(false);
        }
    }

    /** Host side: forgets what is loaded, as a restart does, so the next use reads the files. */
    public synchronized void unloadAll() { loaded.clear(); }
}
