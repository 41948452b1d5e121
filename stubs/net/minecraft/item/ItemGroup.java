// Stand-in for Minecraft's ItemGroup: creative tabs.
package net.minecraft.item;

public class ItemGroup {
    /** TRANSPORTATION */
    public static final ItemGroup field_78029_e = new ItemGroup();
}
