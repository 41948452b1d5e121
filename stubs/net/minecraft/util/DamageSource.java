// Stand-in for Minecraft's DamageSource: the kind of damage and who dealt it.
package net.minecraft.util;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.PlayerEntity;

public class DamageSource {
    /** damageType */
    public final String field_76373_n;

    public DamageSource(String damageType) { this.field_76373_n = damageType; }

    /** getDamageType */
    public String func_76355_l() { return field_76373_n; }

    /** getImmediateSource */
    public Entity func_76364_f() { return null; }

    /** getTrueSource */
    public Entity func_76346_g() { return null; }

    /** causePlayerDamage: a melee hit by the player */
    public static DamageSource func_76365_a(PlayerEntity player) {
        return new DamageSource("player") {
            @Override
            public Entity func_76364_f() { return player; }

            @Override
            public Entity func_76346_g() { return player; }
        };
    }
}
