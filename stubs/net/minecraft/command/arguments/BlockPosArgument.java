// Stand-in for Minecraft's BlockPosArgument: three coordinates, each a number or ~ (relative to the source's position).
package net.minecraft.command.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.command.CommandSource;
import net.minecraft.entity.Entity;
import net.minecraft.util.math.BlockPos;

/**
 * Unlike Minecraft's, it takes no ^ local coordinates and leaves text after ~ unchecked until it
 * is resolved. It measures ~ from the origin when the source has no entity, and never checks that
 * the position is loaded.
 */
public class BlockPosArgument implements ArgumentType<String[]> {
    /** blockPos */
    public static BlockPosArgument func_197276_a() { return new BlockPosArgument(); }

    @Override
    public String[] parse(StringReader reader) throws CommandSyntaxException {
        String[] c = new String[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) reader.expect(' ');
            int start = reader.getCursor();
            if (reader.canRead() && reader.peek() == '~') reader.skip();
            while (reader.canRead() && reader.peek() != ' ') reader.skip();
            c[i] = reader.getString().substring(start, reader.getCursor());
            if (!c[i].startsWith("~")) {
                StringReader number = new StringReader(c[i]);
                number.readInt();
            }
        }
        return c;
    }

    /** getLoadedBlockPos */
    public static BlockPos func_197274_b(CommandContext<CommandSource> context, String name) {
        String[] c = context.getArgument(name, String[].class);
        Entity e = context.getSource().func_197022_f();
        double[] base = e == null ? new double[3] : new double[]{e.func_226277_ct_(), e.func_226278_cu_(), e.func_226281_cx_()};
        double[] v = new double[3];
        for (int i = 0; i < 3; i++) {
            v[i] = c[i].startsWith("~") ? base[i] + (c[i].length() > 1 ? Double.parseDouble(c[i].substring(1)) : 0) : Integer.parseInt(c[i]);
        }
        return new BlockPos(v[0], v[1], v[2]);
    }
}
