// Stand-in for Minecraft's IRecipeType: a named kind of recipe.
package net.minecraft.item.crafting;

public interface IRecipeType<T extends IRecipe<?>> {
    /** CRAFTING */
    IRecipeType<IRecipe<net.minecraft.inventory.CraftingInventory>> field_222149_a = func_222147_a("crafting");

    /** register */
    static <T extends IRecipe<?>> IRecipeType<T> func_222147_a(String key) {
        return new IRecipeType<T>() {
            @Override
            public String toString() { return key; }
        };
    }
}
