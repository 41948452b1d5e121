// Stand-in for Minecraft's PlayerEntity: a living entity with a game profile.
package net.minecraft.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.entity.LivingEntity;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.World;

public class PlayerEntity extends LivingEntity {
    private final GameProfile profile;
    /** inventory */
    public final PlayerInventory field_71071_by = new PlayerInventory(this);
    /** container: the player's own inventory screen */
    public net.minecraft.inventory.container.Container field_71069_bz = new net.minecraft.inventory.container.ChestContainer(
            net.minecraft.inventory.container.ContainerType.field_221509_c, 0, field_71071_by, new net.minecraft.inventory.Inventory(0), 0);
    /** openContainer */
    public net.minecraft.inventory.container.Container field_71070_bA = field_71069_bz;
    /** Host side: whether the player is a spectator. */
    public boolean spectator;
    /** Host side: the action-bar lines this player was shown, in order. */
    public final java.util.List<String> statusMessages = new java.util.ArrayList<>();

    public PlayerEntity(World world, GameProfile profile) {
        super(world);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    /** getGameProfile */
    public GameProfile func_146103_bH() { return profile; }

    @Override
    public ITextComponent func_200200_C_() { return new StringTextComponent(profile.getName()); }

    /** isSpectator */
    public boolean func_175149_v() { return spectator; }

    /** sendStatusMessage: the action bar when true, else chat */
    public void func_146105_b(ITextComponent message, boolean actionBar) {
        if (actionBar) statusMessages.add(message.getString()); else func_145747_a(message, func_110124_au());
    }

    /** getHeldItem */
    public net.minecraft.item.ItemStack func_184586_b(net.minecraft.util.Hand hand) {
        return hand == net.minecraft.util.Hand.MAIN_HAND ? field_71071_by.func_70448_g() : field_71071_by.field_184439_c.get(0);
    }

    /** dropItem: thrown into the world as an item entity */
    public net.minecraft.entity.item.ItemEntity func_71019_a(net.minecraft.item.ItemStack stack, boolean traceItem) {
        if (stack.func_190926_b()) return null;
        net.minecraft.entity.item.ItemEntity e = new net.minecraft.entity.item.ItemEntity(field_70170_p, func_226277_ct_(), func_226278_cu_(), func_226281_cx_(), stack);
        if (!net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityJoinWorldEvent(e, field_70170_p))) {
            field_70170_p.entities().add(e);
        }
        return e;
    }
    /** getScoreboardName */
    public String func_70005_c_() { return profile.getName(); }

    public String getScoreboardName() { return func_70005_c_(); }

    /** abilities */
    public final PlayerAbilities field_71075_bZ = new PlayerAbilities();
}
