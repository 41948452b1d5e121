// Stand-in for Minecraft's CommandSource: who runs a command (a player or the console), its permission level and where feedback goes.
package net.minecraft.command;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.server.ServerWorld;

/**
 * Feedback ignores allowLogging, which in Minecraft also echoes the message to operators. An error
 * here becomes a plain string with a § red code instead of a red-styled component. The world comes
 * from the entity, or else from the server, rather than one the source holds itself as in
 * Minecraft.
 */
public class CommandSource {
    private static final SimpleCommandExceptionType REQUIRES_PLAYER = new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    private final MinecraftServer server;
    private final Entity entity;
    private final int permissionLevel;
    private final String name;

    public CommandSource(MinecraftServer server, Entity entity, int permissionLevel, String name) {
        this.server = server;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.name = name;
    }

    /** The source of a player typing in chat. */
    public static CommandSource of(ServerPlayerEntity player) {
        return new CommandSource(player.field_71133_b, player, player.field_71133_b.func_211833_a(player.func_146103_bH()), player.func_146103_bH().getName());
    }

    /** asPlayer */
    public ServerPlayerEntity func_197035_h() throws CommandSyntaxException {
        if (entity instanceof ServerPlayerEntity) return (ServerPlayerEntity) entity;
        throw REQUIRES_PLAYER.create();
    }

    /** getEntity */
    public Entity func_197022_f() { return entity; }

    /** getServer */
    public MinecraftServer func_197028_i() { return server; }

    /** getWorld */
    public ServerWorld func_197023_e() {
        return entity != null && entity.field_70170_p instanceof ServerWorld ? (ServerWorld) entity.field_70170_p : server.func_241755_D_();
    }

    /** getName */
    public String func_197037_c() { return name; }

    /** hasPermissionLevel */
    public boolean func_197034_c(int level) { return permissionLevel >= level; }

    /** sendFeedback */
    public void func_197030_a(ITextComponent message, boolean allowLogging) { send(message); }

    /** sendErrorMessage: shown in red */
    public void func_197021_a(ITextComponent message) { send(new StringTextComponent("§c" + message.getString())); }

    private void send(ITextComponent message) {
        if (entity != null) entity.func_145747_a(message, null);
        else server.func_145747_a(message, null);
    }

    public ServerPlayerEntity getPlayerOrException() throws CommandSyntaxException { return func_197035_h(); }

    public boolean hasPermissionLevel(int level) { return func_197034_c(level); }
}
