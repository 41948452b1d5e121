// Stand-in for Minecraft's IRecipe: a recipe over an inventory, its output and ingredients.
package net.minecraft.item.crafting;

import java.util.List;

import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;

public interface IRecipe<C extends IInventory> {
    /** matches */
    boolean func_77569_a(C inv, World world);

    /** getCraftingResult */
    ItemStack func_77572_b(C inv);

    /** canFit */
    boolean func_194133_a(int width, int height);

    /** getRecipeOutput */
    ItemStack func_77571_b();

    /** getIngredients */
    default List<Ingredient> func_192400_c() { return java.util.Collections.emptyList(); }

    /** getId */
    ResourceLocation func_199560_c();

    /** getSerializer */
    IRecipeSerializer<?> func_199559_b();

    /** getType */
    IRecipeType<?> func_222127_g();
}
