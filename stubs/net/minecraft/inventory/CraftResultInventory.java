// Stand-in for Minecraft's CraftResultInventory: the one result slot of a crafting grid.
package net.minecraft.inventory;

public class CraftResultInventory extends Inventory {
    public CraftResultInventory() { super(1); }
}
