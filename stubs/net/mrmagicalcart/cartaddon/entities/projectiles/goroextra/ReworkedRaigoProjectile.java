// Stand-in for the cart addon's ReworkedRaigoProjectile: the Raigo cloud projectile, with its visual size and charge.
package net.mrmagicalcart.cartaddon.entities.projectiles.goroextra;

import net.minecraft.entity.LivingEntity;
import net.minecraft.world.World;
import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.entities.projectiles.AbilityProjectileEntity;

public class ReworkedRaigoProjectile extends AbilityProjectileEntity {
    private final Ability ability;
    private float size = 1.0F;
    private float chargedAmount;

    public ReworkedRaigoProjectile(World world, LivingEntity thrower, Ability ability) {
        super(world, thrower);
        this.ability = ability;
    }

    public float getSize() { return size; }

    public void increaseSize(float amount) { size += amount; }

    public float getChargedAmount() { return chargedAmount; }

    public void setChargedAmount(float amount) { chargedAmount = amount; }

    /** The damage of the cloud's own impact. */
    public void setDmg(float damage) { setDamage(damage); }
}
