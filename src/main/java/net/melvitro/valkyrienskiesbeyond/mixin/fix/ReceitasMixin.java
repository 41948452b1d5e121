package net.melvitro.valkyrienskiesbeyond.mixin.fix;

import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;

import net.melvitro.valkyrienskiesbeyond.navios.ReceitasFiltro;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.item.crafting.IRecipeType;
import net.minecraft.item.crafting.RecipeManager;
import net.minecraft.util.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Filtra as receitas recem-carregadas pelo {@link ReceitasFiltro}.
 *
 * <p>Roda no RETURN de {@code func_212853_a_} ({@code apply}), quando o mapa ja esta pronto, e troca
 * o mapa por uma copia imutavel sem as receitas removidas.
 */
@Mixin(RecipeManager.class)
public abstract class ReceitasMixin {

    // Nome SRG do campo, sem remapeamento.
    @Shadow(remap = false)
    @SuppressWarnings("unchecked")
    private Map<IRecipeType<?>, Map<ResourceLocation, IRecipe<?>>> field_199522_d; // recipes

    /**
     * Injected at RETURN so the map built by the method already exists; at HEAD there would be
     * nothing to filter yet.
     */
    @Inject(method = "func_212853_a_(Ljava/util/Map;Lnet/minecraft/resources/IResourceManager;Lnet/minecraft/profiler/IProfiler;)V", at = @At("RETURN"), remap = false)
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void vsb$filtrarReceitas(CallbackInfo ci) {
        // inicio and fim bracket the pass over every recipe type.
        ReceitasFiltro.inicio();
        // The result is built into a new map and assigned once at the end, so the field never
        // holds a half-filtered map.
        Map novo = new HashMap<>();
        for (Map.Entry<IRecipeType<?>, Map<ResourceLocation, IRecipe<?>>> tipo : this.field_199522_d.entrySet()) {
            // The builder keeps the source order. Keys cannot repeat here, since they come from an
            // existing map.
            ImmutableMap.Builder b = ImmutableMap.builder();
            for (Map.Entry<ResourceLocation, IRecipe<?>> r : tipo.getValue().entrySet()) {
                if (!ReceitasFiltro.remover(r.getValue())) {
                    b.put(r.getKey(), r.getValue());
                }
            }
            // A type whose recipes are all removed stays in the map with an empty inner map.
            novo.put(tipo.getKey(), b.build());
        }
        // The field is replaced rather than mutated, and both the outer and inner maps are now
        // immutable.
        this.field_199522_d = ImmutableMap.copyOf(novo);
        ReceitasFiltro.fim();
    }
}
