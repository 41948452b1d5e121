/*
 * Mixin accessor: a VSPipeline cast to this interface returns the value of its physicsStage field.
 */
package net.melvitro.valkyrienskiesbeyond.mixin.accessors;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.valkyrienskies.core.pipelines.VSPhysicsPipelineStage;
import org.valkyrienskies.core.pipelines.VSPipeline;

/** O estagio de fisica do pipeline do VS. */
@Mixin(value = VSPipeline.class, remap = false)
public interface VSPipelineAccessor {
    /**
     * With remap off, the name is used as written and must match VSPipeline's own field exactly.
     */
    @Accessor(value = "physicsStage", remap = false)
    VSPhysicsPipelineStage vsb$getPhysicsStage();
}
