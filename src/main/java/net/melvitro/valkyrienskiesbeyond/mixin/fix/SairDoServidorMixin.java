/*
 * Defers one step of the client method func_213231_b: the pack finder's func_195749_c call is
 * captured instead of made, then performed after ClientHooks.handleClientWorldClosing, with a
 * second attempt at the method's return. The captured finder is the only state the three
 * injections share.
 */
package net.melvitro.valkyrienskiesbeyond.mixin.fix;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.resources.DownloadingPackFinder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public abstract class SairDoServidorMixin {

    /**
     * Null when nothing is pending; if the redirect did not apply, it stays null and both later
     * injections do nothing.
     */
    @Unique
    private DownloadingPackFinder vsb$pacoteAdiado;

    /** Guarda o packFinder em vez de tirar o pacote neste ponto. */
    @Redirect(
            method = "func_213231_b(Lnet/minecraft/client/gui/screen/Screen;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/resources/DownloadingPackFinder;func_195749_c()V"),
            remap = false, require = 0)
    private void vsb$adiarTirarPacote(DownloadingPackFinder finder) {
        this.vsb$pacoteAdiado = finder;
    }

    /** Remove so depois do cleanup dos registros do mundo. */
    @Inject(
            method = "func_213231_b(Lnet/minecraft/client/gui/screen/Screen;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraftforge/fml/client/ClientHooks;handleClientWorldClosing(Lnet/minecraft/client/world/ClientWorld;)V", shift = At.Shift.AFTER),
            remap = false, require = 0)
    private void vsb$tirarPacoteDepoisDosRegistros(Screen nextScreen, CallbackInfo ci) {
        this.vsb$tirarAgora();
    }

    /** Rede de seguranca: nenhuma saida pode deixar o pacote instalado. */
    @Inject(
            method = "func_213231_b(Lnet/minecraft/client/gui/screen/Screen;)V",
            at = @At("RETURN"), remap = false, require = 0)
    private void vsb$garantir(Screen nextScreen, CallbackInfo ci) {
        // If the finder was handled after handleClientWorldClosing, the field is null and this
        // does nothing; if that injection did not apply, the call happens here.
        this.vsb$tirarAgora();
    }

    @Unique
    private void vsb$tirarAgora() {
        DownloadingPackFinder finder = this.vsb$pacoteAdiado;
        if (finder != null) {
            // Cleared before the call, so a second tirarAgora in the same exit cannot repeat it.
            this.vsb$pacoteAdiado = null;
            finder.func_195749_c();
        }
    }
}
