// Stand-in for Minecraft's Ingredient: the stacks that fit one recipe slot.
package net.minecraft.item.crafting;

import net.minecraft.item.ItemStack;

public class Ingredient implements java.util.function.Predicate<ItemStack> {
    private final ItemStack[] stacks;

    public Ingredient(ItemStack... stacks) { this.stacks = stacks; }

    /** getMatchingStacks */
    public ItemStack[] func_193365_a() { return stacks; }

    @Override
    public boolean test(ItemStack s) {
        for (ItemStack m : stacks) if (!s.func_190926_b() && m.func_77973_b() == s.func_77973_b()) return true;
        return false;
    }
}
