// Stand-in for Minecraft's AbstractClientPlayerEntity: a player as a client sees it.
package net.minecraft.client.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.world.World;

public class AbstractClientPlayerEntity extends PlayerEntity {
    public AbstractClientPlayerEntity(World world, GameProfile profile) { super(world, profile); }
}
