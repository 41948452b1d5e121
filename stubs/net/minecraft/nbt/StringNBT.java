// Stand-in for Minecraft's StringNBT: a string tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class StringNBT extends INBT {
    private final String value;

    private StringNBT(String value) { this.value = value; }

    /** valueOf */
    public static StringNBT func_229705_a_(String value) { return new StringNBT(value); }

    /** getString */
    public String func_150285_a_() { return value; }

    @Override
    public byte getId() { return 8; }

    @Override
    void write(DataOutput out) throws IOException { out.writeUTF(value); }

    @Override
    public INBT copy() { return this; }

    /**
     * Quotes the value without escaping, unlike Minecraft, which also escapes quotes and
     * backslashes inside it.
     */
    @Override
    public String toString() { return "\"" + value + "\""; }
}
