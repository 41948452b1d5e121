// Stand-in for Minecraft's EntityArgument: a player argument, by name or @s, resolved against the server's players.
package net.minecraft.command.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.command.CommandSource;
import net.minecraft.entity.player.ServerPlayerEntity;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private static final SimpleCommandExceptionType NO_PLAYER = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));

    /** player */
    public static EntityArgument func_197096_c() { return new EntityArgument(); }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '@') reader.skip();
        String name = reader.readUnquotedString();
        return new EntitySelector(name.equals("s") ? "@s" : name);
    }

    /** getPlayer */
    public static ServerPlayerEntity func_197089_d(CommandContext<CommandSource> context, String name) throws CommandSyntaxException {
        String selector = context.getArgument(name, EntitySelector.class).selector;
        CommandSource source = context.getSource();
        if (selector.equals("@s")) return source.func_197035_h();
        ServerPlayerEntity player = source.func_197028_i().func_184103_al().func_152612_a(selector);
        if (player == null) throw NO_PLAYER.create();
        return player;
    }
}
