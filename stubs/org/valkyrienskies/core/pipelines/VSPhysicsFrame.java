// Stand-in for Valkyrien Skies' VSPhysicsFrame: each ship's pose after a physics step.
package org.valkyrienskies.core.pipelines;

import java.util.LinkedHashMap;
import java.util.Map;

import org.valkyrienskies.physics_api.PoseVel;

public class VSPhysicsFrame {
    public final Map<Long, PoseVel> poses = new LinkedHashMap<>();
}
