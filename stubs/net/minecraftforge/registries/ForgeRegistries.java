// Stand-in for Forge's ForgeRegistries: the item and recipe serializer registries.
package net.minecraftforge.registries;

import net.minecraft.item.Item;
import net.minecraft.item.crafting.IRecipeSerializer;

public class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS = new IForgeRegistry<>();
    public static final IForgeRegistry<IRecipeSerializer<?>> RECIPE_SERIALIZERS = new IForgeRegistry<>();
}
