// Stand-in for Minecraft's ShapelessRecipe: a crafting table recipe whose ingredients go in any slots.
package net.minecraft.item.crafting;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.inventory.CraftingInventory;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistryEntry;

public class ShapelessRecipe implements IRecipe<CraftingInventory> {
    public static final Serializer SERIALIZER = new Serializer();
    private final ResourceLocation id;
    private final ItemStack result;
    private final List<Ingredient> ingredients;

    public ShapelessRecipe(ResourceLocation id, ItemStack result, List<Ingredient> ingredients) {
        this.id = id;
        this.result = result;
        this.ingredients = ingredients;
    }

    /** Each ingredient in a different slot, and no slot more. */
    @Override
    public boolean func_77569_a(CraftingInventory inv, World world) {
        // Minecraft matches ingredients to stacks as a whole; this greedy first-fit scan can miss
        // a match when ingredients overlap.
        List<Ingredient> left = new ArrayList<>(ingredients);
        for (int i = 0; i < inv.func_70302_i_(); i++) {
            ItemStack s = inv.func_70301_a(i);
            if (s.func_190926_b()) continue;
            int j = 0;
            while (j < left.size() && !left.get(j).test(s)) j++;
            if (j == left.size()) return false;
            left.remove(j);
        }
        return left.isEmpty();
    }

    @Override
    public ItemStack func_77572_b(CraftingInventory inv) { return result.func_77946_l(); }

    @Override
    public boolean func_194133_a(int width, int height) { return width * height >= ingredients.size(); }

    @Override
    public ItemStack func_77571_b() { return result; }

    @Override
    public List<Ingredient> func_192400_c() { return ingredients; }

    @Override
    public ResourceLocation func_199560_c() { return id; }

    @Override
    public IRecipeSerializer<?> func_199559_b() { return SERIALIZER; }

    @Override
    public IRecipeType<?> func_222127_g() { return IRecipeType.field_222149_a; }

    /** JSON: {"ingredients": [{"item": id}, ...], "result": {"item": id, "count": n}}. */
    public static class Serializer extends ForgeRegistryEntry<IRecipeSerializer<?>> implements IRecipeSerializer<ShapelessRecipe> {
        @Override
        public ShapelessRecipe func_199425_a_(ResourceLocation id, JsonObject json) {
            List<Ingredient> ingredients = new ArrayList<>();
            // Minecraft also accepts tags and lists for an ingredient and rejects zero or more
            // than nine ingredients; this stub reads single items and checks no count.
            for (JsonElement e : json.getAsJsonArray("ingredients")) ingredients.add(new Ingredient(new ItemStack(item(e.getAsJsonObject().get("item").getAsString()))));
            JsonObject r = json.getAsJsonObject("result");
            return new ShapelessRecipe(id, new ItemStack(item(r.get("item").getAsString()), r.has("count") ? r.get("count").getAsInt() : 1), ingredients);
        }

        /**
         * Minecraft reads and writes these recipes over the network; this stub throws instead.
         */
        @Override
        public ShapelessRecipe func_199426_a_(ResourceLocation id, PacketBuffer buffer) { throw new UnsupportedOperationException("not sent here"); }

        @Override
        public void func_199427_a_(PacketBuffer buffer, ShapelessRecipe recipe) { throw new UnsupportedOperationException("not sent here"); }

        private static Item item(String id) {
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
            if (item == null) throw new IllegalArgumentException("Unknown item '" + id + "'");
            return item;
        }
    }
}
