// Stand-in for Minecraft's Property: a named block state property with a default value.
package net.minecraft.state;

public class Property<T extends Comparable<T>> {
    public final String name;
    public final T defaultValue;

    public Property(String name, T defaultValue) { this.name = name; this.defaultValue = defaultValue; }

    @Override
    public String toString() { return name; }
}
