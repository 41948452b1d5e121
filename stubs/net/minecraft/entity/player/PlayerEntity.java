// Stand-in for Minecraft's PlayerEntity: a living entity with a game profile.
package net.minecraft.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.entity.LivingEntity;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.World;

public class PlayerEntity extends LivingEntity {
    private final GameProfile profile;

    public PlayerEntity(World world, GameProfile profile) {
        super(world);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    /** getGameProfile */
    public GameProfile func_146103_bH() { return profile; }

    /** getScoreboardName */
    public String func_70005_c_() { return profile.getName(); }

    @Override
    public ITextComponent func_200200_C_() { return new StringTextComponent(profile.getName()); }
}
