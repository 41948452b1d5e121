// Stand-in for Minecraft's PlayerAbilities: whether a player is flying.
package net.minecraft.entity.player;

public class PlayerAbilities {
    /** isFlying */
    public boolean field_75100_b;
}
