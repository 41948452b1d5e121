// Stand-in for Mine Mine no Mi's LightningEntity: a lightning bolt from a point at an angle, with its look (size, colour, branches, segments) and explosion settings.
package xyz.pixelatedw.mineminenomi.entities.projectiles.goro;

import java.awt.Color;

import net.minecraft.entity.LivingEntity;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.entities.projectiles.AbilityProjectileEntity;

/**
 * This stub only stores the bolt's settings and has no tick of its own, so it never grows, moves,
 * hits or explodes, whereas the mod's lightning acts on these settings in the world.
 */
public class LightningEntity extends AbilityProjectileEntity {
    public long seed = System.nanoTime();
    private final AbilityCore<?> ability;
    private final float length;
    private float size;
    private Color color = Color.WHITE;
    private int angle, branches, segments, explosionPower, blocksAffectedLimit, targetTimeToReset;
    private boolean explosionFire, lightningMimic, lightningMovement = true;
    private float explosionSize;
    private double boxSizeDivision;

    public LightningEntity(LivingEntity thrower, double x, double y, double z, float xRot, float yRot, float length, float size, AbilityCore<?> ability) {
        super(thrower.field_70170_p, thrower);
        this.func_70012_b(x, y, z, xRot, yRot);
        this.length = length;
        this.size = size;
        this.ability = ability;
    }

    public AbilityCore<?> getAbility() { return ability; }

    public float getLength() { return length; }

    public void setSize(float size) { this.size = size; }

    public void setColor(Color color) { this.color = color; }

    public Color getColor() { return color; }

    public void setAngle(int angle) { this.angle = angle; }

    public void setBranches(int branches) { this.branches = branches; }

    public void setSegments(int segments) { this.segments = segments; }

    public void setExplosion(int power, boolean fire) { setExplosion(power, fire, 1F); }

    public void setExplosion(int power, boolean fire, float size) {
        explosionPower = power;
        explosionFire = fire;
        explosionSize = size;
    }

    public void setLightningMimic(boolean value) { lightningMimic = value; }

    public void setLightningMovement(boolean value) { lightningMovement = value; }

    public void setBlocksAffectedLimit(int limit) { blocksAffectedLimit = limit; }

    public void setBoxSizeDivision(double division) { boxSizeDivision = division; }

    public void setTargetTimeToReset(int ticks) { targetTimeToReset = ticks; }
}
