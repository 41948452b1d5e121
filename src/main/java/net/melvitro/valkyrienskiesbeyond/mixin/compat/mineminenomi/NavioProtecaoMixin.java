package net.melvitro.valkyrienskiesbeyond.mixin.compat.mineminenomi;

import net.melvitro.valkyrienskiesbeyond.navios.Estaleiro;
import net.minecraft.block.BlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.valkyrienskies.core.game.ChunkAllocator;

import xyz.pixelatedw.mineminenomi.api.protection.BlockProtectionRule;

/**
 * No servidor, blocos de navio (chunks do estaleiro do VS) que o Estaleiro diz resistirem não
 * passam na regra de proteção de blocos do Mine Mine no Mi.
 */
@Mixin(value = BlockProtectionRule.class, remap = false)
public abstract class NavioProtecaoMixin {

    @Inject(method = "check", remap = false, at = @At("HEAD"), cancellable = true)
    private void vsb$madeiraDeAdao(World world, BlockPos pos, BlockState novoEstado,
            CallbackInfoReturnable<Boolean> cir) {
        if (world == null || pos == null || world.field_72995_K) return;
        // Shifting right by 4 turns block coordinates into chunk coordinates, e.g. x = 35 gives
        // chunk 2 and x = -1 gives chunk -1, since the shift floors negative values.
        if (!ChunkAllocator.isChunkInShipyard(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4)) return;
        // Any throwable from Estaleiro.resiste is swallowed, so the protection rule keeps its own
        // result.
        try {
            // Only a block that resists forces false. Every other block goes on to the rule's
            // normal check.
            if (Estaleiro.resiste(world, pos)) cir.setReturnValue(false);
        } catch (Throwable ignorado) {
        }
    }
}
