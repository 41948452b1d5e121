// Stand-in for Minecraft's ServerPlayerEntity: a connected player; keeps the chat it is sent, and its Bukkit side.
package net.minecraft.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.network.play.ServerPlayNetHandler;

public class ServerPlayerEntity extends PlayerEntity {
    /** server */
    public final MinecraftServer field_71133_b;
    private final org.bukkit.entity.Player bukkit;
    /** Host side: the chat lines this player was sent, in order, until the host takes them. */
    public final List<String> received = new ArrayList<>();

    public ServerPlayerEntity(MinecraftServer server, ServerWorld world, GameProfile profile) {
        super(world, profile);
        this.field_71133_b = server;
        this.bukkit = new org.bukkit.entity.Player(profile.getId(), profile.getName());
    }

    @Override
    public void func_145747_a(ITextComponent message, UUID sender) { received.add(message.getString()); }

    /** The hybrid server's Bukkit view of this player. */
    public org.bukkit.entity.Player getBukkitEntity() { return bukkit; }

    /** connection */
    public final ServerPlayNetHandler field_71135_a = new ServerPlayNetHandler();

    /** sendStatusMessage: to chat, or to the action bar (kept with an "[action bar] " prefix) */
    public void func_146105_b(ITextComponent message, boolean actionBar) {
        received.add(actionBar ? "[action bar] " + message.getString() : message.getString());
    }
}
