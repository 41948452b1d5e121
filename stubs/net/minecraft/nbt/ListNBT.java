// Stand-in for Minecraft's ListNBT: a list of tags of one type.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ListNBT extends INBT {
    private final List<INBT> items = new ArrayList<>();

    /**
     * Takes a tag of any type here, unlike Minecraft, which rejects a tag whose type differs from
     * the list's element type.
     */
    public boolean add(INBT tag) { return items.add(tag); }

    public int size() { return items.size(); }

    public INBT get(int i) { return items.get(i); }

    /** getCompound: an empty compound when the entry is not one */
    public CompoundNBT func_150305_b(int i) {
        INBT t = i >= 0 && i < items.size() ? items.get(i) : null;
        return t instanceof CompoundNBT ? (CompoundNBT) t : new CompoundNBT();
    }

    @Override
    public byte getId() { return 9; }

    @Override
    void write(DataOutput out) throws IOException {
        out.writeByte(items.isEmpty() ? 0 : items.get(0).getId());
        out.writeInt(items.size());
        for (INBT t : items) t.write(out);
    }

    static ListNBT readList(DataInput in) throws IOException {
        byte type = in.readByte();
        int n = in.readInt();
        ListNBT l = new ListNBT();
        for (int i = 0; i < n; i++) l.add(INBT.read(type, in));
        return l;
    }

    /** The type of the entries (0 when empty). */
    public byte elementType() { return items.isEmpty() ? 0 : items.get(0).getId(); }

    @Override
    public INBT copy() {
        ListNBT l = new ListNBT();
        for (INBT t : items) l.add(t.copy());
        return l;
    }

    @Override
    public String toString() { return items.toString(); }
}
