/*
 * Around WorldRenderer's per-entity render call, moves the entity to the pose from
 * AnimacaoNavio.posDesenho so it is drawn there, then puts the saved coordinates back when the
 * call returns. Both hooks share vsb$guardado and vsb$quem on the renderer instance: the HEAD hook
 * fills them only once a pose exists, and the RETURN hook restores only for that same entity. A
 * null pose or an exception leaves the entity untouched and owes no restore.
 */
package net.melvitro.valkyrienskiesbeyond.mixin.fix;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.melvitro.valkyrienskiesbeyond.navios.AnimacaoNavio;
import net.minecraft.client.renderer.IRenderTypeBuffer;
import net.minecraft.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Só durante o desenho da entidade, troca a posição (atual e do último tique) pela posição de
 * desenho dada por AnimacaoNavio; ao terminar, restaura as posições guardadas.
 */
@Mixin(targets = "net.minecraft.client.renderer.WorldRenderer")
public abstract class DesenhoNoNavioMixin {

    /**
     * Snapshot from before the swap; meaningful only while vsb$quem is set.
     */
    @Unique private double[] vsb$guardado;
    /**
     * Entity whose coordinates are currently swapped; null means there is nothing to restore.
     */
    @Unique private Entity vsb$quem;

    @Inject(method = "func_228418_a_(Lnet/minecraft/entity/Entity;DDDFLcom/mojang/blaze3d/matrix/MatrixStack;"
                    + "Lnet/minecraft/client/renderer/IRenderTypeBuffer;)V",
            at = @At("HEAD"), require = 0, remap = false)
    private void vsb$antes(Entity entidade, double cx, double cy, double cz, float partial,
                           MatrixStack stack, IRenderTypeBuffer buffers, CallbackInfo ci) {
        // Cleared first so a value left by an earlier call cannot trigger a restore for this one.
        vsb$quem = null;
        try {
            double[] pose = AnimacaoNavio.posDesenho(entidade, partial);
            if (pose == null) return;

            // 0,1,2 = posição do último tique; 3,4,5 = posição atual.
            vsb$guardado = new double[]{
                    entidade.field_70142_S, entidade.field_70137_T, entidade.field_70136_U,       // 0,1,2
                    entidade.func_226277_ct_(), entidade.func_226278_cu_(), entidade.func_226281_cx_()}; // 3,4,5
            // Set only after the snapshot exists, so an exception earlier in the block leaves no
            // pending restore.
            vsb$quem = entidade;

            // Last-tick and current position both get the same pose, so interpolating between them
            // with any partial tick lands on that pose.
            entidade.field_70142_S = pose[0];
            entidade.field_70137_T = pose[1];
            entidade.field_70136_U = pose[2];
            entidade.func_226288_n_(pose[0], pose[1], pose[2]);
        } catch (Throwable ignorado) {
            vsb$quem = null; // nunca derruba frame de render
        }
    }

    @Inject(method = "func_228418_a_(Lnet/minecraft/entity/Entity;DDDFLcom/mojang/blaze3d/matrix/MatrixStack;"
                    + "Lnet/minecraft/client/renderer/IRenderTypeBuffer;)V",
            at = @At("RETURN"), require = 0, remap = false)
    private void vsb$depois(Entity entidade, double cx, double cy, double cz, float partial,
                            MatrixStack stack, IRenderTypeBuffer buffers, CallbackInfo ci) {
        // Checking the entity by reference stops one call from restoring coordinates that were
        // saved for a different entity.
        if (vsb$quem == entidade && entidade != null && vsb$guardado != null) {
            double[] g = vsb$guardado;
            entidade.field_70142_S = g[0];
            entidade.field_70137_T = g[1];
            entidade.field_70136_U = g[2];
            entidade.func_226288_n_(g[3], g[4], g[5]);
        }
        // Cleared even when nothing was restored, so the next call starts with no pending swap.
        vsb$quem = null;
    }
}
