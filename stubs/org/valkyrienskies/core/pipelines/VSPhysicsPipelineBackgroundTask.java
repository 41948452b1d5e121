// Stand-in for Valkyrien Skies' VSPhysicsPipelineBackgroundTask: runs one physics tick of the pipeline (here on the server thread, once per game tick).
package org.valkyrienskies.core.pipelines;

import org.joml.Vector3d;

public class VSPhysicsPipelineBackgroundTask implements Runnable {
    public static final double STEP = 0.05;
    private final VSPipeline pipeline;

    public VSPhysicsPipelineBackgroundTask(VSPipeline pipeline) { this.pipeline = pipeline; }

    @Override
    public void run() { pipeline.tickPhysics(new Vector3d(0, -10, 0), STEP); }
}
