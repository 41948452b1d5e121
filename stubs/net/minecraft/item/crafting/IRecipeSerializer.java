// Stand-in for Minecraft's IRecipeSerializer: reads a recipe from JSON and to and from the network.
package net.minecraft.item.crafting;

import com.google.gson.JsonObject;

import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;

public interface IRecipeSerializer<T extends IRecipe<?>> extends net.minecraftforge.registries.IForgeRegistryEntry<IRecipeSerializer<?>> {
    /** read from JSON */
    T func_199425_a_(ResourceLocation id, JsonObject json);

    /** read from the network */
    T func_199426_a_(ResourceLocation id, PacketBuffer buffer);

    /** write to the network */
    void func_199427_a_(PacketBuffer buffer, T recipe);

}
