// Stand-in for Minecraft's CraftingInventory: the crafting grid of a container.
package net.minecraft.inventory;

import net.minecraft.inventory.container.Container;

public class CraftingInventory extends Inventory {
    public CraftingInventory(Container container, int width, int height) { super(width * height); }
}
