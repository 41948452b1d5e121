// Stand-in for Minecraft's ChestContainer: rows of 9 slots over an inventory, then the player's 36.
package net.minecraft.inventory.container;

import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.inventory.IInventory;

public class ChestContainer extends Container {
    public ChestContainer(ContainerType<?> type, int id, PlayerInventory playerInventory, IInventory inventory, int rows) {
        super(type, id);
        for (int i = 0; i < rows * 9; i++) func_75146_a(new Slot(inventory, i));
        for (int i = 0; i < 36; i++) func_75146_a(new Slot(playerInventory, i));
    }
}
