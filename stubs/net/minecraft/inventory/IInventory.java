// Stand-in for Minecraft's IInventory: numbered item slots.
package net.minecraft.inventory;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.ItemStack;

public interface IInventory extends IClearable {
    /** getSizeInventory */
    int func_70302_i_();

    /** isEmpty */
    boolean func_191420_l();

    /** getStackInSlot */
    ItemStack func_70301_a(int slot);

    /** decrStackSize */
    ItemStack func_70298_a(int slot, int count);

    /** removeStackFromSlot */
    ItemStack func_70304_b(int slot);

    /** setInventorySlotContents */
    void func_70299_a(int slot, ItemStack stack);

    /** markDirty */
    default void func_70296_d() {}

    /** isUsableByPlayer */
    boolean func_70300_a(PlayerEntity player);

    /** isItemValidForSlot */
    default boolean func_94041_b(int slot, ItemStack stack) { return true; }
}
