/*
 * Post-processes the water colour BiomeColors computes for a position: the vanilla result and the
 * position go to AguaTempestade.cor, and whatever it returns replaces the vanilla colour only when
 * it differs.
 */
package net.melvitro.valkyrienskiesbeyond.mixin.clima;

import net.melvitro.valkyrienskiesbeyond.clima.cliente.AguaTempestade;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockDisplayReader;
import net.minecraft.world.biome.BiomeColors;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BiomeColors.class)
public abstract class AguaTempestadeMixin {

    /** Depois de calcular a cor da água: troca-a pela cor de tempestade, se esta for diferente. */
    @Inject(method = "func_228363_c_", at = @At("RETURN"), cancellable = true, remap = false)
    private static void vsb$aguaEscura(IBlockDisplayReader reader, BlockPos pos,
                                       CallbackInfoReturnable<Integer> cir) {
        // At RETURN the vanilla colour is already computed; getReturnValueI reads it as a
        // primitive int.
        int normal = cir.getReturnValueI();
        int escura = AguaTempestade.cor(normal, pos);
        // When cor hands back the same int it received, setReturnValue is never called and the
        // vanilla return stays exactly as it was.
        if (escura != normal) {
            cir.setReturnValue(escura);
        }
    }
}
