// Stand-in for Minecraft's CompoundNBT: named tags; typed getters give 0, "" or false when missing; whole compounds go to and from streams; Mojang-named twins of the getters that reflection tries first.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundNBT extends INBT {
    private final Map<String, INBT> tags = new LinkedHashMap<>();

    /**
     * Minecraft's numeric getters read any number type and convert it; here a getter sees only a
     * tag of its exact id, so an int read with getLong gives 0.
     */
    private Object value(String key, int id) {
        INBT t = tags.get(key);
        return t instanceof Value && ((Value) t).id == id ? ((Value) t).value : null;
    }

    /** put */
    public INBT func_218657_a(String key, INBT tag) { return tags.put(key, tag); }

    /** putLong */
    public void func_74772_a(String key, long v) { tags.put(key, new Value((byte) 4, v)); }

    /** putInt */
    public void func_74768_a(String key, int v) { tags.put(key, new Value((byte) 3, v)); }

    /** putBoolean */
    public void func_74757_a(String key, boolean v) { tags.put(key, new Value((byte) 1, (byte) (v ? 1 : 0))); }

    /** putString */
    public void func_74778_a(String key, String v) { tags.put(key, StringNBT.func_229705_a_(v)); }

    /** putUniqueId: four ints */
    public void func_186854_a(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        tags.put(key, new Value((byte) 11, new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l}));
    }

    /** hasUniqueId */
    public boolean func_186855_b(String key) {
        Object v = value(key, 11);
        return v instanceof int[] && ((int[]) v).length == 4;
    }

    /** getUniqueId */
    public UUID func_186857_a(String key) {
        int[] a = (int[]) value(key, 11);
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    /** getLong */
    public long func_74763_f(String key) { Object v = value(key, 4); return v == null ? 0L : (Long) v; }

    /** getInt */
    public int func_74762_e(String key) { Object v = value(key, 3); return v == null ? 0 : (Integer) v; }

    /** getBoolean */
    public boolean func_74767_n(String key) { Object v = value(key, 1); return v != null && (Byte) v != 0; }

    /** getString */
    public String func_74779_i(String key) {
        INBT t = tags.get(key);
        return t instanceof StringNBT ? ((StringNBT) t).func_150285_a_() : "";
    }

    /** getCompound */
    public CompoundNBT func_74775_l(String key) {
        INBT t = tags.get(key);
        return t instanceof CompoundNBT ? (CompoundNBT) t : new CompoundNBT();
    }

    /** getList of the given entry type */
    public ListNBT func_150295_c(String key, int type) {
        INBT t = tags.get(key);
        if (t instanceof ListNBT && (((ListNBT) t).size() == 0 || ((ListNBT) t).elementType() == type)) return (ListNBT) t;
        return new ListNBT();
    }

    /** contains */
    public boolean func_74764_b(String key) { return tags.containsKey(key); }

    /** get */
    public INBT func_74781_a(String key) { return tags.get(key); }

    @Override
    public byte getId() { return 10; }

    /**
     * Files the game writes also start with a type byte and an empty name and are gzipped; this
     * body alone, as writeTo gives it, is not such a file.
     */
    @Override
    void write(DataOutput out) throws IOException {
        for (Map.Entry<String, INBT> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    static CompoundNBT readCompound(DataInput in) throws IOException {
        CompoundNBT c = new CompoundNBT();
        // Minecraft tracks nesting depth and size while reading and fails past 512 levels; this
        // stub has no such limit.
        for (byte id; (id = in.readByte()) != 0;) {
            String key = in.readUTF();
            c.tags.put(key, INBT.read(id, in));
        }
        return c;
    }

    /** Host side: writes this compound to a stream (as the game writes .dat files). */
    public void writeTo(DataOutput out) throws IOException { write(out); }

    /** Host side: reads a compound written by writeTo. */
    public static CompoundNBT readFrom(DataInput in) throws IOException { return readCompound(in); }

    @Override
    public CompoundNBT copy() {
        CompoundNBT c = new CompoundNBT();
        for (Map.Entry<String, INBT> e : tags.entrySet()) c.tags.put(e.getKey(), e.getValue().copy());
        return c;
    }

    @Override
    public String toString() { return tags.toString(); }

    public boolean contains(String key) { return func_74764_b(key); }

    public boolean getBoolean(String key) { return func_74767_n(key); }

    public void putBoolean(String key, boolean value) { func_74757_a(key, value); }

    public CompoundNBT getCompound(String key) { return func_74775_l(key); }

    public INBT put(String key, INBT value) { return func_218657_a(key, value); }
}
