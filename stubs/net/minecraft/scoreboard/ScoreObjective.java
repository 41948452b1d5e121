// Stand-in for Minecraft's ScoreObjective: a named objective with its criterion, display name and render type.
package net.minecraft.scoreboard;

import net.minecraft.util.text.ITextComponent;

public class ScoreObjective {
    private final String name;
    private final ScoreCriteria criteria;
    private final ITextComponent display;
    private final ScoreCriteria.RenderType renderType;

    public ScoreObjective(String name, ScoreCriteria criteria, ITextComponent display, ScoreCriteria.RenderType renderType) {
        this.name = name;
        this.criteria = criteria;
        this.display = display;
        this.renderType = renderType;
    }

    /** getName */
    public String func_96679_b() { return name; }
}
