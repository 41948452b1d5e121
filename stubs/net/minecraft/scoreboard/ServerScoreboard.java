// Stand-in for Minecraft's ServerScoreboard: the server's scoreboard, with the objectives it keeps in step with clients.
package net.minecraft.scoreboard;

import java.util.HashSet;
import java.util.Set;

public class ServerScoreboard extends Scoreboard {
    /** trackedObjectives */
    private final Set<ScoreObjective> field_96553_b = new HashSet<>();

    public void startTrackingObjective(ScoreObjective objective) { field_96553_b.add(objective); }

    /** Host side: whether the objective is kept in step with clients. */
    public boolean isTracked(ScoreObjective objective) { return field_96553_b.contains(objective); }

    @Override
    public void removeObjective(ScoreObjective objective) {
        field_96553_b.remove(objective);
        super.removeObjective(objective);
    }
}
