// Stand-in for Minecraft's Items: the air item (empty stacks).
package net.minecraft.item;

public class Items {
    /** AIR */
    public static final Item field_190931_a = new Item(new Item.Properties()).setRegistryName("minecraft", "air");
}
