// Stand-in for Minecraft's ClickType: the kinds of container clicks.
package net.minecraft.inventory.container;

public enum ClickType { PICKUP, QUICK_MOVE, SWAP, CLONE, THROW, QUICK_CRAFT, PICKUP_ALL }
