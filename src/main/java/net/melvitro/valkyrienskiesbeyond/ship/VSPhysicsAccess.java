/*
 * Keeps the VSPipeline given to setPipeline and finds a ship's PhysShip by id through two accessor
 * casts: from the pipeline to its physics stage, then from that stage to its map keyed by ship id.
 * A null answer can mean no pipeline, stage, map or entry for that id.
 */
package net.melvitro.valkyrienskiesbeyond.ship;

import java.util.Map;

import net.melvitro.valkyrienskiesbeyond.fix.BeyondLog;
import net.melvitro.valkyrienskiesbeyond.mixin.accessors.VSPhysicsPipelineStageAccessor;
import net.melvitro.valkyrienskiesbeyond.mixin.accessors.VSPipelineAccessor;

import org.valkyrienskies.core.game.ships.PhysShip;
import org.valkyrienskies.core.pipelines.VSPhysicsPipelineStage;
import org.valkyrienskies.core.pipelines.VSPipeline;

public final class VSPhysicsAccess {

    private VSPhysicsAccess() {}

    private static volatile VSPipeline pipeline;

    public static void setPipeline(VSPipeline p) {
        pipeline = p;
        BeyondLog.LOG.info("[Beyond] VSPipeline capturado.");
    }

    public static VSPipeline getPipeline()               { return pipeline; }
    public static boolean isAvailable()                  { return pipeline != null; }

    public static PhysShip getPhysShip(long shipId) {
        // A local copy keeps the null check and the use on the same pipeline even if setPipeline
        // runs concurrently.
        VSPipeline p = pipeline;
        if (p == null) return null;
        try {
            VSPhysicsPipelineStage stage =
                    ((VSPipelineAccessor) (Object) p).vsb$getPhysicsStage();
            if (stage == null) return null;
            Map<Long, PhysShip> map =
                    ((VSPhysicsPipelineStageAccessor) (Object) stage).vsb$getPhysShips();
            return map == null ? null : map.get(shipId);
        } catch (Throwable ex) {
            return null;
        }
    }
}
