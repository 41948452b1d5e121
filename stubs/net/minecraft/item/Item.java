// Stand-in for Minecraft's Item: a registrable item type.
package net.minecraft.item;

import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Item {
    /** The name this item is registered under, or null. */
    public ResourceLocation getRegistryName() { return ForgeRegistries.ITEMS.getKey(this); }
}
