// Stand-in for Valkyrien Skies' VSPipeline: joins the game and physics stages; counts physics ticks for the physics TPS.
package org.valkyrienskies.core.pipelines;

import java.util.ArrayDeque;

import org.joml.Vector3dc;
import org.valkyrienskies.core.game.ships.MutableQueryableShipData;
import org.valkyrienskies.core.game.ships.ShipData;

public class VSPipeline {
    private final VSPhysicsPipelineStage physicsStage = new VSPhysicsPipelineStage();
    private final VSGamePipelineStage gameStage = new VSGamePipelineStage();
    private final ArrayDeque<VSPhysicsFrame> physicsFrames = new ArrayDeque<>();
    private final ArrayDeque<Long> tickTimes = new ArrayDeque<>();
    private boolean deleteResources;

    public void tickPhysics(Vector3dc gravity, double timeStep) {
        VSPhysicsFrame f = physicsStage.tickPhysics(gravity, timeStep, false);
        synchronized (physicsFrames) { physicsFrames.add(f); }
        long now = System.nanoTime();
        synchronized (tickTimes) {
            tickTimes.add(now);
            while (now - tickTimes.peekFirst() > 1_000_000_000L) tickTimes.removeFirst();
        }
    }

    /** Game tick, before physics: hands physics the loaded ships. */
    public void preTickGame(Iterable<ShipData> loaded) { physicsStage.pushGameFrame(gameStage.makeGameFrame(loaded)); }

    /** Game tick, after physics: applies the finished physics frames. */
    public void postTickGame(MutableQueryableShipData<ShipData> ships) {
        synchronized (physicsFrames) {
            for (VSPhysicsFrame f; (f = physicsFrames.poll()) != null;) gameStage.applyPhysicsFrame(f, ships);
        }
    }

    public boolean getDeleteResources() { return deleteResources; }

    public void setDeleteResources(boolean d) { deleteResources = d; }

    /** Physics ticks in the last second. */
    public double computePhysTps() { synchronized (tickTimes) { return tickTimes.size(); } }
}
