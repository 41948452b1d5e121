package net.melvitro.valkyrienskiesbeyond.mixin.fix;

import java.util.Map;

import net.melvitro.valkyrienskiesbeyond.navios.AnimacaoNavio;
import net.minecraft.entity.LivingEntity;
import net.minecraft.world.World;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.valkyrienskies.core.api.Ship;
import org.valkyrienskies.mod.common.VSGameUtilsKt;
import org.valkyrienskies.mod.common.util.EntityDraggingInformation;
import org.valkyrienskies.mod.common.util.IEntityDraggingInformationProvider;

/**
 * No cliente, durante a animação das pernas de quem está no convés de um navio (e não está sendo
 * arrastado pelo VS), troca temporariamente a posição pela pose suavizada do navio, para que o
 * movimento do navio não conte como passo. As posições anteriores são restauradas no fim.
 */
@Mixin(LivingEntity.class)
public abstract class AndarNoNavioMixin {

    /**
     * Written at HEAD and read back at RETURN: the position, the previous-tick position and the
     * previous position from before the swap. vsb$trocou tells vsb$restaurar whether anything was
     * swapped in this call.
     */
    @Unique private double[] vsb$antes;
    @Unique private boolean vsb$trocou;

    @Unique private static final Logger VSB$LOG =
            LogManager.getLogger("VSB-Pernas");
    @Unique private static boolean vsb$avisou;
    @Unique private static long vsb$ultimoLog;

    @Inject(method = "func_233629_a_(Lnet/minecraft/entity/LivingEntity;Z)V",
            at = @At("HEAD"), require = 0, remap = false)
    private void vsb$descontarNavio(LivingEntity self, boolean canMove, CallbackInfo ci) {
        // Reset first, so an early return or exception can never leave a true from an earlier call
        // for vsb$restaurar to act on.
        vsb$trocou = false;
        try {
            if (!(self != null && self.field_70170_p != null && self.field_70170_p.field_72995_K)) return;
            if (self.func_184218_aH()) return;

            // Static flag: the activation message is logged once for the class, not once per
            // entity.
            if (!vsb$avisou) {
                vsb$avisou = true;
                VSB$LOG.info("[VSB-Pernas] suavizacao de quem esta no conv\u00e9s ativa");
            }

            if (self instanceof IEntityDraggingInformationProvider) {
                EntityDraggingInformation info =
                        ((IEntityDraggingInformationProvider) self).getDraggingInformation();
                // While VS is already dragging the entity with a ship, its own handling stands and
                // nothing is swapped.
                if (info != null && info.getLastShipStoodOn() != null && info.isEntityBeingDraggedByAShip()) return;
            }

            World mundo = self.field_70170_p;
            Map mapaNavios = VSGameUtilsKt.getShipObjectWorld(mundo).getShipObjects();
            // With no ships loaded there is nothing to measure against, so the vanilla animation
            // runs.
            if (mapaNavios.isEmpty()) return;

            double[] pose = null;
            // Via principal: navio informado pela rede para esta entidade.
            Long idServidor = AnimacaoNavio.navioInformado(self.func_145782_y());
            // The network path needs both an id reported for this entity and a Ship under that id
            // in the loaded map. Otherwise it falls back to the averaging path below.
            if (idServidor != null) {
                Object achado = mapaNavios.get(idServidor);
                if (achado instanceof Ship) {
                    pose = AnimacaoNavio.pelaRede(self.func_145782_y(),
                            mundo.func_82737_E(), (Ship) achado);
                    if (pose != null) AnimacaoNavio.viaRede++;
                }
            }
            // Via reserva: suavização pela média, usando o navio embaixo da entidade.
            if (pose == null) {
                Ship perto = AnimacaoNavio.navioEmbaixo(mundo, self, mapaNavios.values());
                if (perto == null) return;
                pose = AnimacaoNavio.suavizar(self.func_145782_y(), mundo.func_82737_E(), perto,
                        self.func_226277_ct_(), self.func_226278_cu_(), self.func_226281_cx_());
                if (pose != null) AnimacaoNavio.viaMedia++;
            }

            long agora = System.currentTimeMillis();
            // Logs at most once every 10 s, and only when some adjustment happened. The three
            // counters are reset only here, so pacotes keeps growing between summaries.
            if (agora - vsb$ultimoLog > 10_000L
                    && (AnimacaoNavio.viaRede > 0 || AnimacaoNavio.viaMedia > 0)) {
                vsb$ultimoLog = agora;
                VSB$LOG.info("[VSB-Pernas] ultimos 10 s: " + AnimacaoNavio.pacotes
                        + " pacotes do servidor, " + AnimacaoNavio.viaRede + " ajustes pela rede, "
                        + AnimacaoNavio.viaMedia + " pela media");
                AnimacaoNavio.pacotes = 0;
                AnimacaoNavio.viaRede = 0;
                AnimacaoNavio.viaMedia = 0;
            }
            // The summary above runs before this check, so it is logged even on calls where
            // neither path produced a pose.
            if (pose == null) return;

            vsb$antes = new double[]{self.func_226277_ct_(), self.func_226278_cu_(), self.func_226281_cx_(),
                    self.field_70142_S, self.field_70137_T, self.field_70136_U,
                    self.field_70169_q, self.field_70167_r, self.field_70166_s};
            // 0,1,2 = posição; 3,4,5 = posição do tique anterior; 6 = deslocamento para a animação.
            self.func_70107_b(pose[0], pose[1], pose[2]);
            self.field_70142_S = pose[3];
            self.field_70137_T = pose[4];
            self.field_70136_U = pose[5];
            // The previous x is the current x minus pose[6], so the animation sees exactly that
            // offset as movement. For example, pose[0] = 10.0 and pose[6] = 0.2 give 9.8.
            self.field_70169_q = pose[0] - pose[6];
            self.field_70167_r = pose[4];
            // Previous z equals current z, so z adds nothing to the step distance.
            self.field_70166_s = pose[2];
            // Set last, so an exception anywhere above leaves it false and nothing is restored.
            vsb$trocou = true;
        } catch (Throwable ignorado) {
            // em caso de falha, a animação vanilla segue
        }
    }

    @Inject(method = "func_233629_a_(Lnet/minecraft/entity/LivingEntity;Z)V",
            at = @At("RETURN"), require = 0, remap = false)
    private void vsb$restaurar(LivingEntity self, boolean canMove, CallbackInfo ci) {
        // Everything the swap changed gets its value from before the swap back.
        if (vsb$trocou && self != null) {
            double[] a = vsb$antes;
            self.func_70107_b(a[0], a[1], a[2]);
            self.field_70142_S = a[3];
            self.field_70137_T = a[4];
            self.field_70136_U = a[5];
            self.field_70169_q = a[6];
            self.field_70167_r = a[7];
            self.field_70166_s = a[8];
            vsb$trocou = false;
        }
    }
}
