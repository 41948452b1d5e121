/*
 * Redirects the pipeline's tickPhysics call inside the background task's run to
 * PhysicsBridge.safeTick with the same gravity and delta, so each physics tick this task starts
 * passes through that method.
 */
package net.melvitro.valkyrienskiesbeyond.mixin.fix;

import net.melvitro.valkyrienskiesbeyond.fix.PhysicsBridge;

import org.joml.Vector3dc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.valkyrienskies.core.pipelines.VSPhysicsPipelineBackgroundTask;
import org.valkyrienskies.core.pipelines.VSPipeline;

/**
 * Substitui o tick da fisica na thread de background pelo {@link PhysicsBridge#safeTick}.
 */
@Mixin(value = VSPhysicsPipelineBackgroundTask.class, remap = false)
public abstract class PhysicsTaskGuardMixin {

    /**
     * With require = 1 the mixin fails to apply if run contains no such call.
     */
    @Redirect(
            method = "run",
            remap = false,
            require = 1,
            at = @At(value = "INVOKE", remap = false,
                    target = "Lorg/valkyrienskies/core/pipelines/VSPipeline;tickPhysics(Lorg/joml/Vector3dc;D)V"))
    private void vsb$safeTick(VSPipeline pipeline, Vector3dc gravity, double deltaNanos) {
        PhysicsBridge.safeTick(pipeline, gravity, deltaNanos);
    }
}
