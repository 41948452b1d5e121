// Stand-in for Minecraft's ScoreCriteria: what an objective counts (a dummy criterion is set by commands only).
package net.minecraft.scoreboard;

public class ScoreCriteria {
    public static final ScoreCriteria DUMMY = new ScoreCriteria("dummy");

    private final String name;

    public ScoreCriteria(String name) { this.name = name; }

    public enum RenderType { INTEGER, HEARTS }
}
