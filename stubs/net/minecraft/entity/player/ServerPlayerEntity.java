// Stand-in for Minecraft's ServerPlayerEntity: a connected player; keeps the chat it is sent, and its Bukkit side.
package net.minecraft.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.server.ServerWorld;

public class ServerPlayerEntity extends PlayerEntity {
    /** server */
    public final MinecraftServer field_71133_b;
    private final org.bukkit.entity.Player bukkit;
    /** Host side: the chat lines this player was sent, in order, until the host takes them. */
    public final List<String> received = new ArrayList<>();
    /** connection */
    public final net.minecraft.network.play.ServerPlayNetHandler field_71135_a = new net.minecraft.network.play.ServerPlayNetHandler(this);
    private int windowId;

    public ServerPlayerEntity(MinecraftServer server, ServerWorld world, GameProfile profile) {
        super(world, profile);
        this.field_71133_b = server;
        this.bukkit = new org.bukkit.entity.Player(profile.getId(), profile.getName());
    }

    @Override
    public void func_145747_a(ITextComponent message, UUID sender) { received.add(message.getString()); }

    /** The hybrid server's Bukkit view of this player. */
    public org.bukkit.entity.Player getBukkitEntity() { return bukkit; }

    /** sendStatusMessage: to chat, or to the action bar (kept in statusMessages too, and with an "[action bar] " prefix) */
    public void func_146105_b(ITextComponent message, boolean actionBar) {
        if (actionBar) statusMessages.add(message.getString());
        received.add(actionBar ? "[action bar] " + message.getString() : message.getString());
    }

    /** getServerWorld */
    public ServerWorld func_71121_q() { return (ServerWorld) field_70170_p; }

    /** openContainer: the provider makes the menu, which becomes the open container */
    public java.util.OptionalInt func_213829_a(net.minecraft.inventory.container.INamedContainerProvider provider) {
        if (field_71070_bA != field_71069_bz) func_71053_j();
        windowId = windowId % 100 + 1;
        net.minecraft.inventory.container.Container menu = provider.createMenu(windowId, field_71071_by, this);
        if (menu == null) return java.util.OptionalInt.empty();
        field_71070_bA = menu;
        return java.util.OptionalInt.of(windowId);
    }

    /** closeScreen: posts the close event, then back to the inventory screen */
    public void func_71053_j() {
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerContainerEvent.Close(this, field_71070_bA));
        field_71070_bA = field_71069_bz;
    }

    /** sendContainerToPlayer */
    public void func_71120_a(net.minecraft.inventory.container.Container c) { c.sends++; }

    /** updateHeldItem: resends the cursor stack */
    public void func_71113_k() {}
}
