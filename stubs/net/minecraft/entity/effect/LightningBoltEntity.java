// Stand-in for Minecraft's LightningBoltEntity: a bolt at a position; a visual-only bolt harms nothing (a real one is not needed here).
package net.minecraft.entity.effect;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;

public class LightningBoltEntity extends Entity {
    private boolean effectOnly;

    public LightningBoltEntity(World world) { super(world); }

    /** setEffectOnly */
    public void func_233623_a_(boolean effectOnly) { this.effectOnly = effectOnly; }

    /** Host side: whether the bolt is only seen. */
    public boolean effectOnly() { return effectOnly; }
}
