/*
 * Replaces the container-opening call in the helm block's func_225533_a_ with a message to the
 * player, so the helm screen is never opened from this block.
 */
package net.melvitro.valkyrienskiesbeyond.mixin.fix;

import java.util.OptionalInt;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.inventory.container.INamedContainerProvider;
import net.minecraft.util.text.StringTextComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.valkyrienskies.eureka.block.ShipHelmBlock;

/**
 * Nao abre a tela do timao; em vez disso avisa o jogador na barra de acao.
 */
@Mixin(value = ShipHelmBlock.class, remap = false)
public abstract class HelmSemTelaMixin {

    /**
     * With require = 0 a missing call is skipped without error, and the block then opens its
     * screen as before.
     */
    @Redirect(method = "func_225533_a_", remap = false, require = 0,
            at = @At(value = "INVOKE", remap = false,
                    target = "Lnet/minecraft/entity/player/PlayerEntity;func_213829_a(Lnet/minecraft/inventory/container/INamedContainerProvider;)Ljava/util/OptionalInt;"))
    private OptionalInt vsb$semTela(PlayerEntity jogador, INamedContainerProvider menu) {
        jogador.func_146105_b(new StringTextComponent(
                "§7O timão não tem menu. Use §fR → Navio§7 (ou §f/navio menu§7)."), true);
        // An empty OptionalInt tells the caller that no window was opened.
        return OptionalInt.empty();
    }
}
