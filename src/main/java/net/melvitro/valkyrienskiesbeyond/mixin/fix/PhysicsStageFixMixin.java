/*
 * Hooks the physics pipeline stage twice. Before each physics tick it hands the stage's own ship
 * id to PhysShip map to PhysicsBridge. When a game frame is pushed while 100 or more are already
 * queued, PhysicsBridge decides whether it is queued; below that, the stage's own pushGameFrame
 * runs unchanged.
 */
package net.melvitro.valkyrienskiesbeyond.mixin.fix;

import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.melvitro.valkyrienskiesbeyond.fix.PhysicsBridge;

import org.joml.Vector3dc;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.valkyrienskies.core.game.ships.PhysShip;
import org.valkyrienskies.core.pipelines.VSGameFrame;
import org.valkyrienskies.core.pipelines.VSPhysicsFrame;
import org.valkyrienskies.core.pipelines.VSPhysicsPipelineStage;

@Mixin(value = VSPhysicsPipelineStage.class, remap = false)
public abstract class PhysicsStageFixMixin {
    @Shadow
    @Final
    private ConcurrentLinkedQueue<VSGameFrame> gameFramesQueue;

    @Shadow @Final private Map<Long, PhysShip> shipIdToPhysShip;

    /** Entrega os corpos de fisica ao {@link PhysicsBridge} ANTES do tick. */
    @Inject(method = "tickPhysics", at = @At("HEAD"), remap = false)
    private void vsb$beforePhysicsTick(Vector3dc gravity, double deltaNanos, boolean isPaused, CallbackInfoReturnable<VSPhysicsFrame> cir) {
        // Not cancellable, so the original tickPhysics still runs afterwards with the same
        // arguments.
        PhysicsBridge.onPhysicsTickStart(shipIdToPhysShip);
    }

    /** Com 100 ou mais frames na fila, o {@link PhysicsBridge} decide o que fazer com o novo frame. */
    @Inject(method = "pushGameFrame", at = @At("HEAD"), cancellable = true, remap = false)
    private void vsb$pushGameFrame(VSGameFrame frame, CallbackInfo ci) {
        int backlog = gameFramesQueue.size();
        if (backlog < 100) {
            return;
        }

        // False queues the frame directly and true leaves it out of the queue here; either way the
        // original method is cancelled, so from a backlog of 100 on its own push logic never runs.
        if (!PhysicsBridge.handleBacklog(backlog)) {
            gameFramesQueue.add(frame);
        }
        ci.cancel();
    }
}
