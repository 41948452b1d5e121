// Stand-in for Minecraft's ITag: a named set of members.
package net.minecraft.tags;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ITag<T> {
    private final Set<T> members;

    @SafeVarargs
    public ITag(T... members) { this.members = new HashSet<>(Arrays.asList(members)); }

    /** contains */
    public boolean func_230235_a_(T t) { return members.contains(t); }
}
