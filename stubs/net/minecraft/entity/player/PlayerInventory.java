// Stand-in for Minecraft's PlayerInventory: 36 main slots, 4 armour, the off hand and the cursor stack.
package net.minecraft.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;

public class PlayerInventory implements IInventory {
    /** mainInventory */
    public final List<ItemStack> field_70462_a = new ArrayList<>(Collections.nCopies(36, ItemStack.field_190927_a));
    /** armorInventory */
    public final List<ItemStack> field_70460_b = new ArrayList<>(Collections.nCopies(4, ItemStack.field_190927_a));
    /** offHandInventory */
    public final List<ItemStack> field_184439_c = new ArrayList<>(Collections.nCopies(1, ItemStack.field_190927_a));
    /** currentItem */
    public int field_70461_c;
    private ItemStack cursor = ItemStack.field_190927_a;
    public final PlayerEntity player;

    public PlayerInventory(PlayerEntity player) { this.player = player; }

    /** getItemStack: the cursor stack */
    public ItemStack func_70445_o() { return cursor; }

    /** setItemStack */
    public void func_70437_b(ItemStack s) { cursor = s; }

    /** getCurrentItem */
    public ItemStack func_70448_g() { return field_70462_a.get(field_70461_c); }

    /** addItemStackToInventory: into the first empty main slot */
    public boolean func_70441_a(ItemStack s) {
        // Vanilla first merges into matching partial stacks and shrinks the given stack; this stub
        // just stores that stack in the first empty main slot.
        for (int i = 0; i < field_70462_a.size(); i++) {
            if (field_70462_a.get(i).func_190926_b()) {
                field_70462_a.set(i, s);
                return true;
            }
        }
        return false;
    }

    /**
     * Counts only the 36 main slots; vanilla counts armour and off hand too, 41 in all.
     */
    @Override
    public int func_70302_i_() { return field_70462_a.size(); }

    @Override
    public boolean func_191420_l() {
        for (ItemStack s : field_70462_a) if (!s.func_190926_b()) return false;
        return true;
    }

    @Override
    public ItemStack func_70301_a(int slot) { return field_70462_a.get(slot); }

    @Override
    public ItemStack func_70298_a(int slot, int count) { return field_70462_a.get(slot).func_77979_a(count); }

    @Override
    public ItemStack func_70304_b(int slot) { return field_70462_a.set(slot, ItemStack.field_190927_a); }

    @Override
    public void func_70299_a(int slot, ItemStack stack) { field_70462_a.set(slot, stack); }

    @Override
    public boolean func_70300_a(PlayerEntity p) { return p == player; }

    @Override
    public void func_174888_l() { Collections.fill(field_70462_a, ItemStack.field_190927_a); }
}
