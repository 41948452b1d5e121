// Stand-in for Minecraft's Item: a registrable item type.
package net.minecraft.item;

public class Item {}
