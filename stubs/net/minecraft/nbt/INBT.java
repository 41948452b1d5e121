// Stand-in for Minecraft's INBT: one NBT value with its type id, written to and read from a data stream.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class INBT {
    public abstract byte getId();

    abstract void write(DataOutput out) throws IOException;

    public abstract INBT copy();

    /**
     * Reads only ids 1, 3, 4, 8, 9, 10 and 11; Minecraft also reads short, float, double,
     * byte-array and long-array tags, which throw IOException here.
     */
    static INBT read(byte id, DataInput in) throws IOException {
        switch (id) {
            case 1: return new Value(id, in.readByte());
            case 3: return new Value(id, in.readInt());
            case 4: return new Value(id, in.readLong());
            case 8: return StringNBT.func_229705_a_(in.readUTF());
            case 9: return ListNBT.readList(in);
            case 10: return CompoundNBT.readCompound(in);
            case 11: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new Value(id, a);
            }
            default: throw new IOException("Unknown NBT type " + id);
        }
    }

    /** A number, a byte or an int array. */
    static final class Value extends INBT {
        final byte id;
        final Object value;

        Value(byte id, Object value) { this.id = id; this.value = value; }

        @Override
        public byte getId() { return id; }

        @Override
        void write(DataOutput out) throws IOException {
            switch (id) {
                case 1: out.writeByte((Byte) value); break;
                case 3: out.writeInt((Integer) value); break;
                case 4: out.writeLong((Long) value); break;
                default:
                    int[] a = (int[]) value;
                    out.writeInt(a.length);
                    for (int v : a) out.writeInt(v);
            }
        }

        @Override
        public INBT copy() { return new Value(id, value instanceof int[] ? ((int[]) value).clone() : value); }

        @Override
        public String toString() { return value instanceof int[] ? java.util.Arrays.toString((int[]) value) : String.valueOf(value); }
    }
}
