// Stand-in for Minecraft's RecipeManager: the loaded recipes by type and id; a reload reads each recipe's JSON through the serializer its "type" names.
package net.minecraft.item.crafting;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.inventory.IInventory;
import net.minecraft.profiler.IProfiler;
import net.minecraft.resources.IResourceManager;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;
import net.minecraftforge.registries.ForgeRegistries;

public class RecipeManager {
    static {
        ForgeRegistries.RECIPE_SERIALIZERS.register(new ResourceLocation("minecraft", "crafting_shapeless"), ShapelessRecipe.SERIALIZER);
    }

    /** recipes */
    private Map<IRecipeType<?>, Map<ResourceLocation, IRecipe<?>>> field_199522_d = ImmutableMap.of();

    /** apply: replaces the recipes with those read from the given JSON files (one that fails to read is skipped) */
    public void func_212853_a_(Map<ResourceLocation, JsonElement> files, IResourceManager resources, IProfiler profiler) {
        Map<IRecipeType<?>, Map<ResourceLocation, IRecipe<?>>> byType = new HashMap<>();
        for (Map.Entry<ResourceLocation, JsonElement> e : files.entrySet()) {
            try {
                JsonObject json = e.getValue().getAsJsonObject();
                IRecipeSerializer<?> serializer = ForgeRegistries.RECIPE_SERIALIZERS.getValue(new ResourceLocation(json.get("type").getAsString()));
                if (serializer == null) throw new IllegalArgumentException("Invalid or unsupported recipe type " + json.get("type"));
                IRecipe<?> recipe = serializer.func_199425_a_(e.getKey(), json);
                byType.computeIfAbsent(recipe.func_222127_g(), t -> new LinkedHashMap<>()).put(e.getKey(), recipe);
            } catch (RuntimeException ex) {
                System.err.println("Parsing error loading recipe " + e.getKey() + ": " + ex);
            }
        }
        ImmutableMap.Builder<IRecipeType<?>, Map<ResourceLocation, IRecipe<?>>> b = ImmutableMap.builder();
        for (Map.Entry<IRecipeType<?>, Map<ResourceLocation, IRecipe<?>>> e : byType.entrySet()) b.put(e.getKey(), ImmutableMap.copyOf(e.getValue()));
        field_199522_d = b.build();
    }

    /** getRecipe: the first recipe of that type that matches the inventory */
    @SuppressWarnings("unchecked")
    public <C extends IInventory, T extends IRecipe<C>> Optional<T> func_215371_a(IRecipeType<T> type, C inv, World world) {
        for (IRecipe<?> r : field_199522_d.getOrDefault(type, ImmutableMap.of()).values()) {
            if (((T) r).func_77569_a(inv, world)) return Optional.of((T) r);
        }
        return Optional.empty();
    }
}
