/*
 * Filters recipes with a shared counter: inicio resets it, remover is called for each recipe and
 * counts removals, and fim logs the total if any were removed. remover drops vs_eureka outputs
 * named "engine", and outputs ending in "balloon" unless an ingredient is itself a vs_eureka
 * balloon.
 */
package net.melvitro.valkyrienskiesbeyond.navios;

import net.melvitro.valkyrienskiesbeyond.fix.BeyondLog;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.item.crafting.Ingredient;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class ReceitasFiltro {

    private static int removidas;

    private ReceitasFiltro() {}

    public static void inicio() {
        removidas = 0;
    }

    public static void fim() {
        if (removidas > 0) {
            BeyondLog.LOG.info("[Navios] " + removidas + " receita(s) do Eureka removidas (motor e baloes baratos).");
        }
    }

    /**
     * Returns false for null, CarpinteiroRecipe, empty outputs, other namespaces and any
     * throwable. Example: an output vs_eureka:engine is removed, while a "...balloon" output made
     * from a vs_eureka balloon ingredient is kept.
     */
    public static boolean remover(IRecipe<?> r) {
        try {
            if (r == null) return false;
            if (r instanceof CarpinteiroRecipe) return false;
            ItemStack saida = r.func_77571_b();
            if (saida == null || saida.func_190926_b()) return false;
            ResourceLocation id = saida.func_77973_b().getRegistryName();
            if (id == null || !"vs_eureka".equals(id.func_110624_b())) return false;
            String nome = id.func_110623_a();
            boolean barato = "engine".equals(nome)
                    || (nome.endsWith("balloon") && !usaBalao(r));
            if (barato) removidas++;
            return barato;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Checks every item stack that any ingredient can match, stopping at the first vs_eureka item
     * whose path ends in "balloon".
     */
    private static boolean usaBalao(IRecipe<?> r) {
        for (Ingredient i : r.func_192400_c()) {
            for (ItemStack s : i.func_193365_a()) {
                ResourceLocation id = s.func_77973_b().getRegistryName();
                if (id != null && "vs_eureka".equals(id.func_110624_b())
                        && id.func_110623_a().endsWith("balloon")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks up the item registered under the given id string.
     */
    static Item item(String id) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
    }
}
