// Stand-in for Minecraft's Inventory: a plain slot array.
package net.minecraft.inventory;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.ItemStack;

public class Inventory implements IInventory {
    private final ItemStack[] items;

    public Inventory(int size) {
        items = new ItemStack[size];
        java.util.Arrays.fill(items, ItemStack.field_190927_a);
    }

    @Override
    public int func_70302_i_() { return items.length; }

    @Override
    public boolean func_191420_l() {
        for (ItemStack s : items) if (!s.func_190926_b()) return false;
        return true;
    }

    /**
     * An out-of-range slot throws here, while Minecraft's Inventory returns the empty stack for
     * it.
     */
    @Override
    public ItemStack func_70301_a(int slot) { return items[slot]; }

    @Override
    public ItemStack func_70298_a(int slot, int count) { return items[slot].func_77979_a(count); }

    @Override
    public ItemStack func_70304_b(int slot) {
        ItemStack s = items[slot];
        items[slot] = ItemStack.field_190927_a;
        return s;
    }

    @Override
    public void func_70299_a(int slot, ItemStack stack) { items[slot] = stack; }

    @Override
    public boolean func_70300_a(PlayerEntity player) { return true; }

    @Override
    public void func_174888_l() { java.util.Arrays.fill(items, ItemStack.field_190927_a); }
}
