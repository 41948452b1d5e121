// Stand-in for Forge's Capability: a key for optional behaviour attached to objects.
package net.minecraftforge.common.capabilities;

public class Capability<T> {
    public final String name;

    public Capability(String name) { this.name = name; }
}
