// Stand-in for Minecraft's Rarity: item rarity.
package net.minecraft.item;

public enum Rarity { COMMON, UNCOMMON, RARE, EPIC }
