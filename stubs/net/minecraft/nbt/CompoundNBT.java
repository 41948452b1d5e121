// Stand-in for Minecraft's CompoundNBT: named values (booleans, nested compounds).
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundNBT {
    private final Map<String, Object> values = new HashMap<>();

    public boolean contains(String key) { return values.containsKey(key); }

    public boolean getBoolean(String key) { return Boolean.TRUE.equals(values.get(key)); }

    public void putBoolean(String key, boolean value) { values.put(key, value); }

    /** An absent key gives a new empty compound that is not stored. */
    public CompoundNBT getCompound(String key) {
        Object value = values.get(key);
        return value instanceof CompoundNBT ? (CompoundNBT) value : new CompoundNBT();
    }

    public void put(String key, CompoundNBT value) { values.put(key, value); }
}
