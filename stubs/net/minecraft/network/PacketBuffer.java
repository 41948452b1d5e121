// Stand-in for Minecraft's PacketBuffer: a growing byte buffer with the reads and writes packets use (big-endian, VarInt-prefixed UTF-8 strings).
package net.minecraft.network;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class PacketBuffer {
    private ByteBuffer data = ByteBuffer.allocate(256);
    private int readIndex;

    private ByteBuffer room(int n) {
        if (data.remaining() < n) {
            ByteBuffer bigger = ByteBuffer.allocate(Math.max(data.capacity() * 2, data.position() + n));
            data.flip();
            bigger.put(data);
            data = bigger;
        }
        return data;
    }

    private ByteBuffer take(int n) {
        if (readIndex + n > data.position()) throw new IndexOutOfBoundsException("readerIndex(" + readIndex + ") + length(" + n + ") exceeds writerIndex(" + data.position() + ")");
        ByteBuffer view = ByteBuffer.wrap(data.array(), readIndex, n);
        readIndex += n;
        return view;
    }

    public int readableBytes() { return data.position() - readIndex; }

    public PacketBuffer writeBoolean(boolean v) { room(1).put((byte) (v ? 1 : 0)); return this; }
    public PacketBuffer writeByte(int v) { room(1).put((byte) v); return this; }
    public PacketBuffer writeShort(int v) { room(2).putShort((short) v); return this; }
    public PacketBuffer writeInt(int v) { room(4).putInt(v); return this; }
    public PacketBuffer writeLong(long v) { room(8).putLong(v); return this; }
    public PacketBuffer writeFloat(float v) { room(4).putFloat(v); return this; }
    public PacketBuffer writeDouble(double v) { room(8).putDouble(v); return this; }
    public PacketBuffer writeBytes(byte[] v) { room(v.length).put(v); return this; }

    public boolean readBoolean() { return take(1).get() != 0; }
    public byte readByte() { return take(1).get(); }
    public short readShort() { return take(2).getShort(); }
    public int readInt() { return take(4).getInt(); }
    public long readLong() { return take(8).getLong(); }
    public float readFloat() { return take(4).getFloat(); }
    public double readDouble() { return take(8).getDouble(); }

    /** writeVarInt */
    public PacketBuffer func_150787_b(int value) {
        while ((value & -128) != 0) {
            writeByte(value & 127 | 128);
            value >>>= 7;
        }
        return writeByte(value);
    }

    /** readVarInt */
    public int func_150792_a() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = readByte();
            value |= (b & 127) << shift;
            shift += 7;
            if (shift > 35) throw new RuntimeException("VarInt too big");
        } while ((b & 128) != 0);
        return value;
    }

    /** writeString, at most 32767 characters */
    public PacketBuffer func_180714_a(String s) { return func_211400_a(s, Short.MAX_VALUE); }

    /** writeString with a maximum length */
    public PacketBuffer func_211400_a(String s, int maxLength) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        // A string over the limit throws IllegalArgumentException in this stub, whereas
        // Minecraft's PacketBuffer throws Netty's EncoderException, so a catch for that exception
        // type never sees this failure.
        if (bytes.length > maxLength * 3) throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        func_150787_b(bytes.length);
        return writeBytes(bytes);
    }

    /** readString with a maximum length */
    public String func_150789_c(int maxLength) {
        int length = func_150792_a();
        // A bad length throws IllegalStateException in this stub, as does the overlong string
        // below, whereas Minecraft's PacketBuffer throws Netty's DecoderException for these.
        if (length > maxLength * 3 || length < 0) throw new IllegalStateException("The received encoded string buffer length is not valid: " + length);
        ByteBuffer view = take(length);
        String s = new String(view.array(), view.position(), length, StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }
}
