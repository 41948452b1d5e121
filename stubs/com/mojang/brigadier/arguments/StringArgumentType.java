// Stand-in for Brigadier's StringArgumentType: a single word, a quotable string, or the rest of the line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private static final int WORD = 0;
    private static final int QUOTABLE = 1;
    private static final int GREEDY = 2;

    private final int kind;

    private StringArgumentType(int kind) { this.kind = kind; }

    public static StringArgumentType word() { return new StringArgumentType(WORD); }
    public static StringArgumentType string() { return new StringArgumentType(QUOTABLE); }
    public static StringArgumentType greedyString() { return new StringArgumentType(GREEDY); }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        if (kind == GREEDY) {
            String text = reader.getRemaining();
            reader.setCursor(reader.getString().length());
            return text;
        }
        return kind == WORD ? reader.readUnquotedString() : reader.readString();
    }
}
