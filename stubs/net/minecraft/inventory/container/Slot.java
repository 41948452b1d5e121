// Stand-in for Minecraft's Slot: one slot of an inventory shown in a container.
package net.minecraft.inventory.container;

import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;

public class Slot {
    /** inventory */
    public final IInventory field_75224_c;
    private final int index;
    /** xPos, yPos */
    public final int field_75223_e, field_75221_f;
    /** slotNumber: its place in the container */
    public int field_75222_d;

    public Slot(IInventory inventory, int index) { this(inventory, index, 0, 0); }

    public Slot(IInventory inventory, int index, int x, int y) { this.field_75224_c = inventory; this.index = index; this.field_75223_e = x; this.field_75221_f = y; }

    /** isItemValid */
    public boolean func_75214_a(ItemStack stack) { return true; }

    public int getSlotIndex() { return index; }

    /** getStack */
    public ItemStack func_75211_c() { return field_75224_c.func_70301_a(index); }

    /** putStack */
    public void func_75215_d(ItemStack s) { field_75224_c.func_70299_a(index, s); }
}
