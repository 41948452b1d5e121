package net.melvitro.valkyrienskiesbeyond.navios;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.inventory.IInventory;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.item.crafting.IRecipeSerializer;
import net.minecraft.item.crafting.IRecipeType;
import net.minecraft.item.crafting.Ingredient;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;
import net.minecraftforge.registries.ForgeRegistryEntry;

/**
 * Receita do carpinteiro (tipo valkyrienskiesbeyond:carpinteiro): sem forma, os ingredientes em
 * qualquer ordem dao o resultado.
 */
public final class CarpinteiroRecipe implements IRecipe<IInventory> {

    public static final IRecipeType<CarpinteiroRecipe> TIPO = IRecipeType.func_222147_a("valkyrienskiesbeyond:carpinteiro");

    private final ResourceLocation id;
    private final List<Ingredient> ingredientes;
    private final ItemStack resultado;

    public CarpinteiroRecipe(ResourceLocation id, List<Ingredient> ingredientes, ItemStack resultado) {
        this.id = id;
        this.ingredientes = ingredientes;
        this.resultado = resultado;
    }

    /** Cada ingrediente num slot diferente, e nenhum slot a mais. */
    @Override
    public boolean func_77569_a(IInventory inv, World world) {
        List<Ingredient> faltam = new ArrayList<>(ingredientes);
        for (int i = 0; i < inv.func_70302_i_(); i++) {
            ItemStack s = inv.func_70301_a(i);
            if (s.func_190926_b()) continue;
            boolean usado = false;
            for (int j = 0; j < faltam.size() && !usado; j++) {
                if (faltam.get(j).test(s)) {
                    faltam.remove(j);
                    usado = true;
                }
            }
            if (!usado) return false;
        }
        return faltam.isEmpty();
    }

    @Override
    public ItemStack func_77572_b(IInventory inv) {
        return resultado.func_77946_l();
    }

    @Override
    public boolean func_194133_a(int largura, int altura) {
        return largura * altura >= ingredientes.size();
    }

    @Override
    public ItemStack func_77571_b() {
        return resultado;
    }

    @Override
    public List<Ingredient> func_192400_c() {
        return ingredientes;
    }

    @Override
    public ResourceLocation func_199560_c() {
        return id;
    }

    @Override
    public IRecipeSerializer<?> func_199559_b() {
        return Registro.SERIALIZER;
    }

    @Override
    public IRecipeType<?> func_222127_g() {
        return TIPO;
    }

    /** JSON: {"ingredients": [{"item": id}, ...], "result": {"item": id, "count": n}}. */
    public static final class Serializer extends ForgeRegistryEntry<IRecipeSerializer<?>>
            implements IRecipeSerializer<CarpinteiroRecipe> {

        @Override
        public CarpinteiroRecipe func_199425_a_(ResourceLocation id, JsonObject json) {
            List<Ingredient> ingredientes = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray("ingredients")) {
                ingredientes.add(new Ingredient(new ItemStack(item(e.getAsJsonObject().get("item").getAsString()))));
            }
            JsonObject r = json.getAsJsonObject("result");
            int n = r.has("count") ? r.get("count").getAsInt() : 1;
            return new CarpinteiroRecipe(id, ingredientes, new ItemStack(item(r.get("item").getAsString()), n));
        }

        @Override
        public CarpinteiroRecipe func_199426_a_(ResourceLocation id, PacketBuffer buf) {
            int n = buf.func_150792_a();
            List<Ingredient> ingredientes = new ArrayList<>();
            for (int i = 0; i < n; i++) ingredientes.add(new Ingredient(new ItemStack(item(buf.func_150789_c(256)))));
            Item saida = item(buf.func_150789_c(256));
            return new CarpinteiroRecipe(id, ingredientes, new ItemStack(saida, buf.func_150792_a()));
        }

        @Override
        public void func_199427_a_(PacketBuffer buf, CarpinteiroRecipe receita) {
            buf.func_150787_b(receita.ingredientes.size());
            for (Ingredient i : receita.ingredientes) {
                buf.func_180714_a(String.valueOf(i.func_193365_a()[0].func_77973_b().getRegistryName()));
            }
            buf.func_180714_a(String.valueOf(receita.resultado.func_77973_b().getRegistryName()));
            buf.func_150787_b(receita.resultado.func_190916_E());
        }

        private static Item item(String id) {
            Item item = ReceitasFiltro.item(id);
            if (item == null) throw new IllegalArgumentException("Item desconhecido na receita do carpinteiro: " + id);
            return item;
        }
    }
}
