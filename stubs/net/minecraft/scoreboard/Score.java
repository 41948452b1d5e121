// Stand-in for Minecraft's Score: one player's points under one objective.
package net.minecraft.scoreboard;

public class Score {
    private int points;

    /** setScorePoints */
    public void func_96647_c(int points) { this.points = points; }

    /** getScorePoints */
    public int func_96652_c() { return points; }
}
