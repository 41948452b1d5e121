// Stand-in for Minecraft's Scoreboard: objectives by name and each objective's scores by player name.
package net.minecraft.scoreboard;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.text.ITextComponent;

public class Scoreboard {
    private final Map<String, ScoreObjective> objectives = new HashMap<>();
    private final Map<ScoreObjective, Map<String, Score>> scores = new HashMap<>();

    /** getObjective */
    public ScoreObjective func_96518_b(String name) { return objectives.get(name); }

    public ScoreObjective getObjective(String name) { return func_96518_b(name); }

    /** addObjective */
    public ScoreObjective func_96535_a(String name, ScoreCriteria criteria, ITextComponent display, ScoreCriteria.RenderType type) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        ScoreObjective objective = new ScoreObjective(name, criteria, display, type);
        objectives.put(name, objective);
        return objective;
    }

    /** getOrCreateScore */
    public Score func_96529_a(String player, ScoreObjective objective) {
        return scores.computeIfAbsent(objective, o -> new HashMap<>()).computeIfAbsent(player, p -> new Score());
    }

    /**
     * Drops only the objective and its scores; Minecraft also clears any display slot showing it.
     */
    public void removeObjective(ScoreObjective objective) {
        objectives.remove(objective.func_96679_b());
        scores.remove(objective);
    }
}
