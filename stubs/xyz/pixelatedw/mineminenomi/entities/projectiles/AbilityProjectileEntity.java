// Stand-in for Mine Mine no Mi's AbilityProjectileEntity: a projectile in a world with its thrower, life, damage, collision settings and event hooks.
package xyz.pixelatedw.mineminenomi.entities.projectiles;

import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class AbilityProjectileEntity extends Entity {
    public interface IOnTick {
        void onTick();
    }

    public interface IOnBlockImpact {
        void onImpact(BlockPos pos);
    }

    /**
     * These hooks are only stored. Nothing in this stub calls onTick or onImpact or counts down
     * life, unlike the mod's projectile, which runs its hooks as it flies.
     */
    public IOnTick onTickEvent = () -> {};
    public IOnBlockImpact onBlockImpactEvent = pos -> {};
    private LivingEntity thrower;
    private int life, maxLife;
    private float damage;
    private boolean collideWithBlocks = true, collideWithEntities = true, passThroughBlocks, passThroughEntities;

    public AbilityProjectileEntity(World world, LivingEntity thrower) {
        super(world);
        this.thrower = thrower;
    }

    public LivingEntity getThrower() { return thrower; }

    public void setThrower(LivingEntity thrower) { this.thrower = thrower; }

    public int getLife() { return life; }

    public void setLife(int life) { this.life = life; }

    public int getMaxLife() { return maxLife; }

    public void setMaxLife(int maxLife) { this.maxLife = maxLife; }

    public float getDamage() { return damage; }

    public void setDamage(float damage) { this.damage = damage; }

    public void setCollideWithBlocks(boolean value) { collideWithBlocks = value; }

    public void setCollideWithEntities(boolean value) { collideWithEntities = value; }

    public void setPassThroughBlocks() { passThroughBlocks = true; }

    public void setPassThroughEntities() { passThroughEntities = true; }
}
